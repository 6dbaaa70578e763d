/*
 * Static helpers that turn product and store-location data into display values: an image URL, a
 * formatted price, a dashed phone number, and strings built from a location's ancestry list. The
 * ancestry helpers work together. findLocationWithMostDefinedAncestry counts the levels whose
 * title is not "N/A" and picks the location with the most. getDepartmentAndAncestry then pairs
 * that location's last ancestor title with the bulleted string built by createAisleBayString.
 */
package com.torreria.android.piinternallibs.util;

import android.content.Context;
import android.util.Pair;

import com.torreria.android.piinternallibs.R;
import com.torreria.maps.Ancestor;
import com.torreria.maps.PILocation;
import com.torreria.products.ImageInfo;
import com.torreria.products.ProductPrice;

import java.util.List;

/**
 * Helpers for product images, prices, phone numbers and location ancestry.
 */
public class ProductUtils {

    private static final String NOT_AVAILABLE = "N/A";


    public static final String ANCESTRY_TYPE_FOR_PHONE_NUMBER = "Aisle";
    /**
     * Get product image URL based on type, falling back to the first image.
     */
    public static String getImageUrl(List<ImageInfo> productImages, ImageInfo.PIProductsImageInfoType type) {
        if (!Utils.isNullorEmpty(productImages)) {
            for (ImageInfo image : productImages) {
                if (image.type == type) {
                    return image.url;
                }
            }
            // No match falls back to the first image, whatever its type; the list is known to be
            // non-empty at this point.
            return productImages.get(0).url;
        }
        return null;
    }

    public static final String ANCESTRY_TYPE_FOR_HOURS = "Bay";
    public static String getAncestryByType(PILocation location, String ancestryType) {
        String ancestryValue = null;

        List<Ancestor> ancestry = location.ancestry;

        // Returns the title of the first ancestor whose name equals ancestryType, or null when
        // none does; location.ancestry must not be null for this loop.
        for (Ancestor ancestor : ancestry) {
            if (ancestryType.equals(ancestor.name)) {
                ancestryValue = ancestor.title;
                break;
            }
        }

        return ancestryValue;
    }

    /**
     * Takes the ten characters after the first six and formats them as a dashed phone number.
     *
     * @param jsonString string holding the phone number
     * @return Phone Number. Example amount: 555-555-0100, or an empty string
     */
    public static String getPhoneNumber(String jsonString) {
        String sub;
        int phoneNumberLength;
        String phoneNumber = "";
        // Strings of 15 characters or fewer return the empty string. The ten characters taken are
        // not checked for digits, so any ten characters get dashed.
        if (jsonString.length() > 15) {
            sub = jsonString.substring(6, 16);
            phoneNumberLength = sub.length();
            if (phoneNumberLength == 10) {
                char[] phoneCharArray = new char[phoneNumberLength + 2];
                char[] num = sub.toCharArray();
                int pos = 0;
                // Positions 3 and 7 of the 12-character output get dashes, and the other ten
                // positions take the characters in order, so "5555550100" becomes "555-555-0100".
                for (int i = 0; i < (phoneNumberLength + 2); i++) {
                    if (i == 3 || i == 7) {
                        phoneCharArray[i] = '-';
                    } else {
                        phoneCharArray[i] = num[pos];
                        pos++;
                    }
                }
                phoneNumber = new String(phoneCharArray);
            }
        }
        return phoneNumber;
    }

    public static String getFormattedPrice(Context context, ProductPrice price) {
        if (price.currency.equals("USD")) {
            // USD amounts go through the pdp_dollar_price string resource; other currencies get
            // the amount followed by the currency code with no space between them.
            return context.getString(R.string.pdp_dollar_price, price.amount);
        } else {
            return price.amount + price.currency;
        }
    }

    public static String createAisleBayString(List<Ancestor> ancestry) {
        StringBuilder builder = new StringBuilder();
        String title;
        int size = ancestry.size();

        // Walks from the second-to-last ancestor down to the first. This leaves out the last one,
        // which getDepartmentAndAncestry uses as the department, and reverses the order. Lists of
        // size 0 or 1 give an empty string.
        for (int i = 2; i <= size; i++) {
            Ancestor ancestor = ancestry.get(size - i);
            title = ancestor.title;

            if (!NOT_AVAILABLE.equals(title)) {

                builder.append(" ");
                builder.append(ancestor.name);
                builder.append(" ");
                builder.append(title);
                builder.append(" \u2022");
            }
        }
        // Delete space before word and delete the last bullet eg. "Aisle 1 Bay 1 \u2022"
        if (builder.length() > 0) {
            builder.deleteCharAt(0);
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    private static int getAncestryCountIgnoreNotAvailable(List<Ancestor> ancestry) {
        int count = 0;
        if (!Utils.isNullorEmpty(ancestry)) {
            for (Ancestor ancestor : ancestry) {
                if (!ancestor.title.equals(NOT_AVAILABLE)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static PILocation findLocationWithMostDefinedAncestry(List<PILocation> locations) {
        if (!Utils.isNullorEmpty(locations)) {
            PILocation mostDefined = locations.get(0);
            int mostDefinedAncestryCount = getAncestryCountIgnoreNotAvailable(mostDefined.ancestry);

            for (PILocation location : locations) {
                int tempAncestryCount = getAncestryCountIgnoreNotAvailable(location.ancestry);
                // A strict comparison keeps the earliest location on ties; the first location is
                // counted again in the loop but cannot replace itself.
                if (tempAncestryCount > mostDefinedAncestryCount) {
                    mostDefined = location;
                    mostDefinedAncestryCount = tempAncestryCount;
                }
            }
            return mostDefined;
        }
        return null;
    }

    public static Pair<String, String> getDepartmentAndAncestry(List<PILocation> locations) {
        PILocation mostAncestry = findLocationWithMostDefinedAncestry(locations);

        if (mostAncestry != null && !Utils.isNullorEmpty(mostAncestry.ancestry)) {
            // The department is the last ancestor's title even when it is "N/A", because only
            // createAisleBayString filters out that value.
            List<Ancestor> ancestry = mostAncestry.ancestry;
            // Pairing dept and AisleBayString
            return Pair.create(ancestry.get(ancestry.size() - 1).title, ProductUtils.createAisleBayString(ancestry));
        }
        // Null or empty locations, or a chosen location without ancestry, give two empty strings.
        return new Pair<>("", "");
    }
}
