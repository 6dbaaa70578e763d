/*
 * Holds a deal item, adding prices, dates, ids and deal text to the shared data of
 * PointInsideItem. A deal is built by copying a product library deal in fromLibraryDeal or by
 * reading a Parcel through CREATOR, and writeToParcel must write fields in exactly the order the
 * Parcel constructor reads them. The end date is kept as a formatted string and parsed on demand,
 * which is why getEndDate and the end-date comparator handle ParseException.
 */
package com.torreria.android.piinternallibs.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.torreria.PIMapDataType;
import com.torreria.android.piinternallibs.data.location.json.JSONUtils;
import com.torreria.android.piinternallibs.util.Utils;
import com.torreria.products.ProductPrice;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Deal extends PointInsideItem {

    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel source) {
            return new Deal(source);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };

    /**
     * Orders deals by end date, then title, then deal id, moving to the next key only when the
     * previous one ties.
     */
    public static Comparator<Deal> COMPARE_BY_END_DATE = new Comparator<Deal>() {
        @Override
        public int compare(Deal lhs, Deal rhs) {
            // A nonzero result from Utils.compareNull settles the order before any field is read,
            // so the handling of null deals lives there.
            int compareNull = Utils.compareNull(lhs, rhs);
            if (compareNull != 0) {
                return compareNull;
            }
            Date lhsEndDate = null;
            Date rhsEndDate = null;
            // An end date that fails to parse is treated like a missing one, leaving the variable
            // null, so a bad string never aborts a sort.
            try {
                lhsEndDate = lhs.getEndDate();
            } catch (ParseException ignored) {

            }

            try {
                rhsEndDate = rhs.getEndDate();
            } catch (ParseException ignored) {

            }
            int result = Utils.compareTo(lhsEndDate, rhsEndDate);
            if (result != 0) {
                return result;
            }
            result = Utils.compareTo(lhs.getTitle(), rhs.getTitle());
            if (result != 0) {
                return result;
            }
            return Utils.compareTo(lhs.getDealId(), rhs.getDealId());
        }
    };

    private String value;
    private boolean automaticallyApplied;
    private String barcode;
    private List<String> brands;
    private List<String> categories;
    private String dealId;
    @SerializedName("productIds")
    private List<String> dealProductIds;
    private List<String> dealType;
    private Date displayEndDate;
    private Date displayStartDate;
    private String endDate;
    private String eventLocation;
    private String externalId;
    private String htmlContent;
    private ProductPrice price;
    private List<String> secondaryIds;
    private Date startDate;
    private String termsAndExclusions;
    private String link;

    public Deal() {
        super();
    }

    /**
     * Utility method to wrap a product lib deal into this deal class
     * @param dealLib the dealLib to wrap
     * @return the wrapped deal
     */
    public static Deal fromLibraryDeal(com.torreria.products.Deal dealLib) {

        // Each field is assigned by reference from the library deal, so its lists and dates are
        // shared, not duplicated.
        Deal deal = new Deal();
        deal.value = dealLib.value;
        deal.automaticallyApplied = dealLib.automaticallyApplied;
        deal.barcode = dealLib.barcode;
        deal.locations = dealLib.locations;
        deal.brands = dealLib.brands;
        deal.categories = dealLib.categories;
        deal.dealProductIds = dealLib.dealProductIds;
        deal.dealType = dealLib.dealType;
        deal.displayEndDate = dealLib.displayEndDate;
        deal.displayStartDate = dealLib.displayStartDate;
        deal.description = dealLib.description;
        // The library keeps the end date as a Date while this class keeps a string, so it is
        // formatted with JSONUtils.DATE_FORMAT, the same format getEndDate parses; a null date
        // leaves endDate null.
        Date dealEndDate = dealLib.endDate;
        if (dealEndDate != null) {
            deal.endDate = JSONUtils.DATE_FORMAT.format(dealEndDate);
        }
        deal.eventLocation = dealLib.eventLocation;
        deal.externalId = dealLib.externalId;
        deal.htmlContent = dealLib.htmlContent;
        // Both the inherited id and dealId get the library deal id, so equality, hashing and getId
        // agree whichever field they read.
        deal.id = dealLib.dealId;
        deal.images = dealLib.images;
        deal.link = dealLib.link;
        deal.price = dealLib.price;
        deal.secondaryIds = dealLib.secondaryIds;
        deal.startDate = dealLib.startDate;
        deal.termsAndExclusions = dealLib.termsAndExclusions;
        deal.setTitle(dealLib.title);
        deal.type = PIMapDataType.deal;
        deal.dealId = dealLib.dealId;

        return deal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class equality, not instanceof, means a Deal never equals a subclass instance or a
        // plain PointInsideItem with the same id.
        if (o == null || Deal.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        Deal deal = (Deal) o;

        // On top of the class and id check in super.equals, two deals must also have equal dealId
        // values, with two nulls counting as equal.
        return !(dealId != null ? !dealId.equals(deal.dealId) : deal.dealId != null);
    }

    public List<String> getBrands() {
        return brands;
    }

    public String getBarcode() {
        return barcode;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getDealId() {
        return dealId;
    }

    public List<String> getDealProductIds() {
        return dealProductIds;
    }

    public List<String> getDealType() {
        return dealType;
    }

    public Date getDisplayEndDate() {
        return displayEndDate;
    }

    public Date getDisplayStartDate() {
        return displayStartDate;
    }

    /**
     * Parses the stored string on every call, so each call returns a new Date; it returns null
     * when no end date is set and throws ParseException when the string does not match
     * JSONUtils.DATE_FORMAT.
     */
    public Date getEndDate() throws ParseException {
        if (endDate != null) {
            return JSONUtils.DATE_FORMAT.parse(endDate);
        }
        return null;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    @Override
    public String getId() {
        return dealId;
    }

    public String getLink() {
        return link;
    }

    public ProductPrice getPrice() {
        return price;
    }

    public List<String> getSecondaryIds() {
        return secondaryIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTermsAndExclusions() {
        return termsAndExclusions;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes dealId into the parent hash with the usual multiply-by-31 step, matching equals,
        // which also compares both id and dealId.
        result = 31 * result + (dealId != null ? dealId.hashCode() : 0);
        return result;
    }

    public boolean isAutomaticallyApplied() {
        return automaticallyApplied;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent fields go first because the Parcel constructor calls super(in) first; every
        // later write must stay in step with the reads there.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(price, flags);
        dest.writeByte(automaticallyApplied ? (byte) 1 : (byte) 0);
        dest.writeStringList(dealType);
        // A null date is written as -1 and read back as null; the end date is written as its
        // formatted string instead, since that is how it is stored.
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeString(endDate);
        dest.writeLong(displayStartDate != null ? displayStartDate.getTime() : -1);
        dest.writeLong(displayEndDate != null ? displayEndDate.getTime() : -1);
        dest.writeStringList(dealProductIds);
        dest.writeStringList(categories);
        dest.writeStringList(brands);
        dest.writeString(barcode);
        dest.writeString(externalId);
        dest.writeStringList(secondaryIds);
        dest.writeString(value);
        dest.writeString(link);
        dest.writeString(htmlContent);
        dest.writeString(termsAndExclusions);
        dest.writeString(eventLocation);
        dest.writeString(dealId);
    }

    /**
     * Rebuilds a deal from a Parcel written by writeToParcel, reading each value in the same
     * order; a new field must be added at the same spot on both sides.
     */
    protected Deal(Parcel in) {
        super(in);
        price = in.readParcelable(ProductPrice.class.getClassLoader());
        automaticallyApplied = in.readByte() != 0;
        dealType = in.createStringArrayList();
        long tmpStartDate = in.readLong();
        startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        endDate = in.readString();
        long tmpDisplayStartDate = in.readLong();
        displayStartDate = tmpDisplayStartDate == -1 ? null : new Date(tmpDisplayStartDate);
        long tmpDisplayEndDate = in.readLong();
        displayEndDate = tmpDisplayEndDate == -1 ? null : new Date(tmpDisplayEndDate);
        dealProductIds = in.createStringArrayList();
        categories = in.createStringArrayList();
        brands = in.createStringArrayList();
        barcode = in.readString();
        externalId = in.readString();
        secondaryIds = in.createStringArrayList();
        value = in.readString();
        link = in.readString();
        htmlContent = in.readString();
        termsAndExclusions = in.readString();
        eventLocation = in.readString();
        dealId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
