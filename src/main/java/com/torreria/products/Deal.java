/*
 * Holds one deal in public fields, with no logic of its own: text and id fields, an
 * automatic-application flag, two pairs of Date bounds, a ProductPrice, and lists of images,
 * locations and string ids.
 */
package com.torreria.products;

import com.torreria.maps.PILocation;

import java.util.Date;
import java.util.List;

/** A deal as the products service returns it. */
public class Deal {
    public String dealId;
    public String title;
    public String description;
    public String value;
    public boolean automaticallyApplied;
    public String barcode;
    public String eventLocation;
    public String externalId;
    public String htmlContent;
    public String link;
    public String termsAndExclusions;
    /**
     * Nothing here checks that a start date comes before its end date.
     */
    public Date startDate;
    public Date endDate;
    public Date displayStartDate;
    public Date displayEndDate;
    public ProductPrice price;
    public List<ImageInfo> images;
    public List<PILocation> locations;
    public List<String> brands;
    public List<String> categories;
    public List<String> dealProductIds;
    public List<String> dealType;
    public List<String> secondaryIds;
}
