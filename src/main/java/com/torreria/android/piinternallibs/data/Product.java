/*
 * Models a product as a PointInsideItem with an added price, UPC, product id, boosted flag and
 * deal list. Instances come from one of two factories, which convert either a library product or a
 * Place, or from a Parcel through CREATOR. Identity goes through productId: getId returns it, and
 * equals and hashCode combine it with the superclass's equality. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.torreria.android.piinternallibs.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torreria.PIMapDataType;
import com.torreria.products.ProductPrice;

import java.util.ArrayList;
import java.util.List;

public class Product extends PointInsideItem {

    @Nullable
    private ProductPrice price;

    @Nullable
    private String upc;

    @Nullable
    private String productId;

    private boolean isBoosted;

    @Nullable
    private List<Deal> deals;

    public Product() {}

    /**
     * Copies each field from the library product. The deal list is always non-null: it stays empty
     * when the source has no deals, and otherwise holds each deal converted by
     * Deal.fromLibraryDeal. Both id and productId take the source productId.
     */
    public static Product fromLibraryProduct(com.torreria.products.Product pinsProduct) {
        final Product product = new Product();

        product.deals = new ArrayList<>();

        if (null != pinsProduct.deals) {
            for (com.torreria.products.Deal d : pinsProduct.deals) {
                product.deals.add(Deal.fromLibraryDeal(d));
            }
        }

        product.description = pinsProduct.description;
        product.images = pinsProduct.images;
        product.id = pinsProduct.productId;
        product.isBoosted = pinsProduct.isBoosted;
        product.locations = pinsProduct.locations;
        product.price = pinsProduct.price;
        product.type = PIMapDataType.product;
        product.title = pinsProduct.title;
        product.upc = pinsProduct.upc;
        product.productId = pinsProduct.productId;

        return product;
    }

    /**
     * Takes the description from the first location, so the place must have at least one location
     * or get(0) throws. The place id fills both id and productId, and the deal list starts empty.
     */
    public static Product fromPILibPlace(@NonNull final Place place) {
        final Product product = new Product();

        product.deals = new ArrayList<>();
        product.description = place.locations.get(0).description;
        product.images = place.images;
        product.id = place.id;
        product.isBoosted = false; // Place doesn't have is boosted.
        product.locations = place.locations;
        product.price = null; // Place doesn't have a price, not every product has a price.
        product.type = PIMapDataType.product;
        product.title = place.title;
        product.upc = null; // Place doesn't have a UPC, not every product has a UPC.
        product.productId = place.id;

        return product;
    }

    @Nullable
    public List<Deal> getDeals() {
        return this.deals;
    }

    /**
     * Returns productId rather than the inherited id. Both factories set the two to the same
     * value, but only productId is written to the Parcel by this class.
     */
    @Override
    @Nullable
    public String getId() {
        return productId;
    }

    @Nullable
    public ProductPrice getPrice() {
        return price;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getUpc() {
        return upc;
    }

    public boolean isBoosted() {
        return isBoosted;
    }

    /**
     * The class must match exactly, so a subclass instance never equals a Product. After
     * superclass equality passes, productIds are compared null-safely: two null ids count as
     * equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || Product.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Product product = (Product) o;

        return productId != null ? productId.equals(product.productId) : product.productId == null;
    }

    /**
     * Kept consistent with equals by folding productId into the superclass hash with the usual 31
     * multiplier. A null productId contributes 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here (superclass fields, price, upc, boosted byte, deals, productId) is the
     * exact read order of the Parcel constructor. Reordering one side corrupts every field after
     * the change.
     */
    @Override
    public void writeToParcel(@NonNull android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.price, flags);
        dest.writeString(this.upc);
        dest.writeByte(isBoosted ? (byte) 1 : (byte) 0);
        dest.writeTypedList(deals);
        dest.writeString(this.productId);
    }

    /**
     * A null deal list written by writeTypedList reads back as null, so deals can be null after a
     * round trip even though both factories set it.
     */
    protected Product(@NonNull android.os.Parcel in) {
        super(in);
        this.price = in.readParcelable(ProductPrice.class.getClassLoader());
        this.upc = in.readString();
        this.isBoosted = in.readByte() != 0;
        this.deals = in.createTypedArrayList(Deal.CREATOR);
        this.productId = in.readString();
    }

    /**
     * Parcelable needs this static field to rebuild Product instances and arrays from a Parcel.
     */
    public static final android.os.Parcelable.Creator<Product> CREATOR = new android.os.Parcelable.Creator<Product>() {
        @Override
        @NonNull
        public Product createFromParcel(@NonNull Parcel source) {
            return new Product(source);
        }

        @Override
        @NonNull
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
