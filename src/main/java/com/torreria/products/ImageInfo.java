package com.torreria.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.torreria.search.Image;

/** An image of a product, deal or place: its URL and kind. */
public class ImageInfo implements Parcelable {

    public enum PIProductsImageInfoType {
        thumbnail,
        full
    }

    public PIProductsImageInfoType type;
    public String url;

    /** Takes the search image's URL, and its kind when it names one of {@link PIProductsImageInfoType}. */
    public ImageInfo(Image image) {
        url = image.url;
        for (PIProductsImageInfoType t : PIProductsImageInfoType.values()) {
            if (t.name().equals(image.type)) {
                type = t;
            }
        }
    }

    protected ImageInfo(Parcel in) {
        int t = in.readInt();
        type = t == -1 ? null : PIProductsImageInfoType.values()[t];
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(url);
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
