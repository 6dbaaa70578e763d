/*
 * Keeps a price as two strings and lets it travel through an Android Parcel, writing and reading
 * amount then currency in that same order.
 */
package com.torreria.products;

import android.os.Parcel;
import android.os.Parcelable;

/** A price: the amount as the service writes it (e.g. "4.99") and its currency code. */
public class ProductPrice implements Parcelable {
    public String amount;
    public String currency;

    public ProductPrice() {
    }

    /**
     * Must read in the order writeToParcel writes; swapping the two reads would swap amount and
     * currency.
     */
    protected ProductPrice(Parcel in) {
        amount = in.readString();
        currency = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(currency);
    }

    /**
     * Android rebuilds parcelled prices through this static CREATOR.
     */
    public static final Creator<ProductPrice> CREATOR = new Creator<ProductPrice>() {
        @Override
        public ProductPrice createFromParcel(Parcel source) {
            return new ProductPrice(source);
        }

        @Override
        public ProductPrice[] newArray(int size) {
            return new ProductPrice[size];
        }
    };
}
