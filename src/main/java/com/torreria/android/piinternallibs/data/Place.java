/*
 * Represents an item of type place, built from a library service or product, from a Builder, or
 * from a Parcel, and otherwise relying on PointInsideItem for its data and parceling. getType
 * always reports place, whatever the type field holds.
 */
package com.torreria.android.piinternallibs.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.torreria.PIMapDataType;
import com.torreria.maps.PILocation;
import com.torreria.products.ImageInfo;

import java.util.List;

public class Place extends PointInsideItem {

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Copies only the shared fields, by reference, and marks the result as a place even though the
     * source is a service.
     */
    public static Place fromPILibService(Service serviceLib) {
        Place place = new Place();
        place.description = serviceLib.description;
        place.images = serviceLib.images;
        place.id = serviceLib.id;
        place.locations = serviceLib.locations;
        place.type = PIMapDataType.place;
        place.setTitle(serviceLib.title);
        return place;
    }

    public static Place fromPILibProduct(Product productLib) {
        Place place = new Place();
        place.description = productLib.description;
        place.images = productLib.images;
        place.id = productLib.id;
        place.locations = productLib.locations;
        place.type = PIMapDataType.place;
        place.setTitle(productLib.title);
        return place;
    }

    /**
     * Overrides the type field so that a Place built by the Builder with another type, or read
     * back with a null type, still reports place here; getWaypoint reads the field directly, not
     * this method.
     */
    @Override
    public PIMapDataType getType() {
        return PIMapDataType.place;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Place has no fields of its own, so the parent's layout is the whole parcel and the
        // Parcel constructor only needs super(in).
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder {

        private List<ImageInfo> images;
        private List<PILocation> locations;
        private PIMapDataType type;
        private String description;
        private String id;
        private String title;

        public Place build() {
            return new Place(this);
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

        public Builder() {
        }

        /**
         * Starts from an existing Place so a copy can change a few fields; department is not
         * carried over since this builder has no such field.
         */
        public Builder(Place baseInfo) {
            this.title = baseInfo.title;
            this.description = baseInfo.description;
            this.images = baseInfo.images;
            this.locations = baseInfo.locations;
            this.type = baseInfo.type;
            this.id = baseInfo.id;
        }
    }

    public Place() {
        super();
        this.type = PIMapDataType.place;
    }

    /**
     * Copies the builder fields as given, including its type, which stays null if type was never
     * set; department is left null.
     */
    private Place(Builder builder) {
        this.title = builder.title;
        this.description = builder.description;
        this.images = builder.images;
        this.locations = builder.locations;
        this.type = builder.type;
        this.id = builder.id;
    }

    protected Place(Parcel in) {
        super(in);
    }
}
