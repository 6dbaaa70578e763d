/*
 * Holds the common data of a map item (title, description, images, locations, id, department and
 * type) and turns it into a route waypoint for navigation. Items come from search library
 * services, products, deals, places and gates, from a Builder, or from a Parcel; each search
 * constructor wraps the images as ImageInfo and fixes the type to match its source. Getters decode
 * the apostrophe entity for display, and equality and hashing depend only on the id and the exact
 * class.
 */
package com.torreria.android.piinternallibs.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.torreria.PIMapDataType;
import com.torreria.android.piinternallibs.util.Utils;
import com.torreria.maps.IRouteWaypoint;
import com.torreria.maps.PILocation;
import com.torreria.nav.BaseRouteWaypoint;
import com.torreria.nav.RouteException;
import com.torreria.nav.RouteWaypoint;
import com.torreria.products.ImageInfo;
import com.torreria.search.Gate;
import com.torreria.search.Image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PointInsideItem implements IRouteWaypoint {

    protected String description;
    public String id;
    public List<ImageInfo> images;
    public List<PILocation> locations;
    public String title;
    public PIMapDataType type;

    private String department;

    public static final Parcelable.Creator<PointInsideItem> CREATOR = new Parcelable.Creator<PointInsideItem>() {
        @Override
        public PointInsideItem createFromParcel(Parcel source) {
            return new PointInsideItem(source);
        }

        @Override
        public PointInsideItem[] newArray(int size) {
            return new PointInsideItem[size];
        }
    };

    /**
     * Orders items by display title, then by id to break ties; a nonzero result from
     * Utils.compareNull settles the order before any field is read.
     */
    public static Comparator<PointInsideItem> COMPARE_BY_TITLE = new Comparator<PointInsideItem>() {
        @Override
        public int compare(PointInsideItem lhs, PointInsideItem rhs) {
            int compareNull = Utils.compareNull(lhs, rhs);
            if (compareNull != 0) {
                return compareNull;
            }
            int result = Utils.compareTo(lhs.getTitle(), rhs.getTitle());
            if (result != 0) {
                return result;
            }
            return Utils.compareTo(lhs.getId(), rhs.getId());
        }
    };

    public static final class Builder {
        private List<ImageInfo> images;
        private List<PILocation> locations;
        private PIMapDataType type;
        private String description;
        private String id;
        private String title;

        private String department;

        public PointInsideItem build() {
            return new PointInsideItem(this);
        }

        public Builder images(List<ImageInfo> images) {
            this.images = images;
            return this;
        }

        public Builder locations(List<PILocation> locations) {
            this.locations = locations;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder type(PIMapDataType type) {
            this.type = type;
            return this;
        }

        public Builder department(String value) {
            this.department = value;
            return this;
        }

        public Builder() {

        }

        /**
         * Copies every field, department included, from an existing item so a modified copy can be
         * built; lists are shared, not copied.
         */
        public Builder(PointInsideItem baseInfo) {
            this.title = baseInfo.title;
            this.description = baseInfo.description;
            this.images = baseInfo.images;
            this.locations = baseInfo.locations;
            this.type = baseInfo.type;
            this.id = baseInfo.id;
            this.department = baseInfo.department;
        }
    }

    protected PointInsideItem() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison keeps a Deal or Place from equaling a PointInsideItem with the
        // same id; two items of the same class with null ids are equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PointInsideItem that = (PointInsideItem) o;

        return !(id != null ? !id.equals(that.id) : that.id != null);
    }

    public String getDepartment() {
        if (department != null) {
            // "&#39;" is the HTML entity for an apostrophe; it is turned back into ' for display.
            return department.replaceAll("&#39;", "'");
        }

        // With no department set, a service item falls back to its own title as the department and
        // every other type gets an empty string; for a service the title must not be null, or
        // replaceAll throws NullPointerException.
        return (type == PIMapDataType.service) ? title.replaceAll("&#39;", "'") : "";
    }

    public String getDescription() {
        if (description != null) {
            // Same entity decoding as getDepartment; a missing description reads as an empty
            // string, never null.
            return description.replaceAll("&#39;", "'");
        }
        return "";
    }

    public String getId() {
        return id;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public List<PILocation> getLocations() {
        return locations;
    }

    public String getTitle() {
        if (title != null) {
            return title.replaceAll("&#39;", "'");
        }
        return "";
    }

    public PIMapDataType getType() {
        return type;
    }

    /**
     * Picks the waypoint kind from type: a product routes by its id through getId, a deal by its
     * raw undecoded title as a search term, and places, services and gates by id through
     * buildWithPlaceUuid; any other type also searches by title. A null type makes the switch
     * throw NullPointerException.
     */
    @Override
    public BaseRouteWaypoint getWaypoint() throws RouteException {
        switch (type) {
            case product:
                return RouteWaypoint.buildWithProductId(getId());
            case deal:
                return RouteWaypoint.buildWithTerm(title);
            case place:
            case service:
            case gate:
                return RouteWaypoint.buildWithPlaceUuid(id);
            default:
                return RouteWaypoint.buildWithTerm(title);
        }
    }

    @Override
    public int hashCode() {
        // Uses only id, matching equals, so equal items always hash alike; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them; subclasses append their
     * own fields after this call. The type is sent as its enum ordinal, or -1 for null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.locations);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.id);
        dest.writeString(this.department);
    }

    public PointInsideItem(com.torreria.search.Service serviceLib) {
        // Each search Image is wrapped in a new ImageInfo; a null image list becomes an empty one,
        // so images is never null for items built this way.
        List<ImageInfo> imageList = new ArrayList<>();
        List<Image> imageInfoLibs = serviceLib.images;
        if (imageInfoLibs != null) {
            for (Image imageInfoLib : imageInfoLibs) {
                imageList.add(new ImageInfo(imageInfoLib));
            }
        }
        // The service id becomes the item id, which getWaypoint later passes to
        // buildWithPlaceUuid.
        id = serviceLib.serviceId;
        locations = serviceLib.locations;
        title = serviceLib.title;
        description = serviceLib.description;
        images = imageList;
        type = PIMapDataType.service;
    }

    public PointInsideItem(com.torreria.search.Product productLib) {
        List<ImageInfo> imageList = new ArrayList<>();
        List<Image> imageInfoLibs = productLib.images;
        if (imageInfoLibs != null) {
            for (Image imageInfoLib : imageInfoLibs) {
                imageList.add(new ImageInfo(imageInfoLib));
            }
        }
        // A product item keeps its product id, which getWaypoint passes to buildWithProductId.
        id = productLib.productId;
        locations = productLib.locations;
        title = productLib.title;
        description = productLib.description;
        images = imageList;
        type = PIMapDataType.product;
    }

    public PointInsideItem(com.torreria.search.Deal dealLib) {
        List<ImageInfo> imageList = new ArrayList<>();
        List<Image> imageInfoLibs = dealLib.images;
        if (imageInfoLibs != null) {
            for (Image imageInfoLib : imageInfoLibs) {
                imageList.add(new ImageInfo(imageInfoLib));
            }
        }
        id = dealLib.dealId;
        locations = dealLib.locations;
        title = dealLib.title;
        description = dealLib.description;
        images = imageList;
        type = PIMapDataType.deal;
    }

    public PointInsideItem(com.torreria.search.Place placeLib) {
        List<ImageInfo> imageList = new ArrayList<>();
        List<Image> imageInfoLibs = placeLib.images;
        if (imageInfoLibs != null) {
            for (Image imageInfoLib : imageInfoLibs) {
                imageList.add(new ImageInfo(imageInfoLib));
            }
        }
        id = placeLib.placeId;
        locations = placeLib.locations;
        title = placeLib.title;
        description = placeLib.description;
        images = imageList;
        type = PIMapDataType.place;
    }

    public PointInsideItem(Gate gate) {
        List<ImageInfo> imageList = new ArrayList<>();
        List<Image> imageInfoLibs = gate.images;
        if (imageInfoLibs != null) {
            for (Image imageInfoLib : imageInfoLibs) {
                imageList.add(new ImageInfo(imageInfoLib));
            }
        }
        id = gate.gateId;
        locations = gate.locations;
        title = gate.title;
        // Gates carry no description from the source, so an empty string is stored in its place.
        description = "";
        images = imageList;
        type = PIMapDataType.gate;
    }

    /**
     * Copies builder values as set; unset fields stay null, including type, which getWaypoint
     * needs to be non-null.
     */
    private PointInsideItem(Builder builder) {
        this.title = builder.title;
        this.description = builder.description;
        this.images = builder.images;
        this.locations = builder.locations;
        this.type = builder.type;
        this.id = builder.id;
        this.department = builder.department;
    }

    protected PointInsideItem(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.images = in.createTypedArrayList(ImageInfo.CREATOR);
        this.locations = in.createTypedArrayList(PILocation.CREATOR);
        int tmpType = in.readInt();
        // The stored ordinal indexes PIMapDataType.values(), so the enum's constant order must
        // stay the same between writing and reading; -1 restores a null type.
        this.type = tmpType == -1 ? null : PIMapDataType.values()[tmpType];
        this.id = in.readString();
        this.department = in.readString();
    }
}
