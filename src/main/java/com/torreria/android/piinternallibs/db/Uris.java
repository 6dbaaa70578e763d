/*
 * Builds and parses the content URIs of this data layer. addMatcherUris must run first: it sets
 * BASE, which every builder reads, and registers each builder's path with "*" wildcards in the
 * shared URI_MATCHER under an int code. match resolves a URI to its code and calls the matching
 * Visitor method with the ids pulled from the path, while matches and matchesAny only test codes.
 * pointInsideItem picks the builder for an item from its type.
 */
package com.torreria.android.piinternallibs.db;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.torreria.android.piinternallibs.data.Deal;
import com.torreria.android.piinternallibs.data.PointInsideItem;
import com.torreria.maps.PILocation;

import java.util.List;

public class Uris {

    /**
     * Query key that carries the title filter added by venueItems(venueId, titleFilter).
     */
    public static final String ARG_VENUE_ITEMS_TITLE_FILTER = "title";

    /**
     * Null until addMatcherUris runs. Any builder called before that throws NullPointerException.
     */
    public static Uri BASE;

    /**
     * Codes registered with URI_MATCHER and switched on in match. They must stay distinct and must
     * not equal UriMatcher.NO_MATCH.
     */
    public static final int VENUES                 = 0;
    public static final int VENUE                  = 1;
    public static final int VENUE_DEPARTMENTS      = 2;
    public static final int VENUE_DEPARTMENT       = 3;
    public static final int VENUE_SEARCH           = 4;
    public static final int VENUE_SEARCH_RESULTS   = 5;
    public static final int VENUE_DEALS            = 6;
    public static final int VENUE_ITEMS            = 7;
    public static final int PRODUCT                = 8;
    public static final int DEAL                   = 9;
    public static final int SERVICE                = 10;
    public static final int NEARBY                 = 11;
    public static final int POINTINSIDE_ITEMS_PAGER= 12;
    public static final int SHOPPING_LIST          = 13;

    /**
     * The NO_MATCH root makes an unregistered URI return NO_MATCH, which falls to the default
     * branch of match.
     */
    protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static void addMatcherUris(String authority) {
        BASE = Uri.parse("content://" + authority);


        URI_MATCHER.addURI(authority, venues().getPath().substring(1), VENUES);
        URI_MATCHER.addURI(authority, venue("*").getPath().substring(1), VENUE);
        URI_MATCHER.addURI(authority, venueDepartments("*").getPath().substring(1), VENUE_DEPARTMENTS);
        URI_MATCHER.addURI(authority, venueDepartment("*", "*").getPath().substring(1), VENUE_DEPARTMENT);
        URI_MATCHER.addURI(authority, venueSearch("*").getPath().substring(1), VENUE_SEARCH);
        URI_MATCHER.addURI(authority, venueSearchResults("*", "*").getPath().substring(1), VENUE_SEARCH_RESULTS);
        URI_MATCHER.addURI(authority, venueDeals("*").getPath().substring(1), VENUE_DEALS);
        URI_MATCHER.addURI(authority, venueItems("*").getPath().substring(1), VENUE_ITEMS);
        URI_MATCHER.addURI(authority, product("*", "*", "*", "*").getPath().substring(1), PRODUCT);
        URI_MATCHER.addURI(authority, deal("*").getPath().substring(1), DEAL);
        URI_MATCHER.addURI(authority, service("*").getPath().substring(1), SERVICE);
        URI_MATCHER.addURI(authority, pointInsideItemPager("*").getPath().substring(1), POINTINSIDE_ITEMS_PAGER);
        URI_MATCHER.addURI(authority, productsNearby("*", "*", "*").getPath().substring(1), NEARBY);
        URI_MATCHER.addURI(authority, shoppingList().getPath().substring(1), SHOPPING_LIST);
    }

    public static Uri deal(@NonNull String dealId) {
        return BASE.buildUpon()
                .appendPath("deals")
                .appendPath(dealId)
                .build();
    }

    /**
     * Segment indices follow the builders' layouts. For example, venues/v1/directory/d2 splits
     * into [venues, v1, directory, d2], so the venue id is at index 1 and the department at index
     * 3.
     */
    public static void match(@NonNull Uri uri, Visitor visitor) {
        final int matchUri = URI_MATCHER.match(uri);
        final List<String> segments = uri.getPathSegments();
        switch (matchUri) {
            case Uris.VENUES: {
                visitor.onVenues(uri);
                break;
            }

            case Uris.VENUE: {
                visitor.onVenue(uri, segments.get(1));
                break;
            }

            case Uris.VENUE_DEPARTMENTS: {
                visitor.onVenueDepartments(uri, segments.get(1));
                break;
            }

            case Uris.VENUE_DEPARTMENT: {
                visitor.onVenueDepartment(uri, segments.get(1), segments.get(3));
                break;
            }

            case Uris.VENUE_SEARCH: {
                visitor.onVenueSearch(uri, segments.get(1));
                break;
            }

            case Uris.VENUE_SEARCH_RESULTS: {
                // The query text comes from the "q" parameter, since the "results" segment is
                // fixed.
                visitor.onVenueSearchResults(uri, segments.get(1), uri.getQueryParameter("q"));
                break;
            }

            case Uris.VENUE_DEALS: {
                visitor.onVenueDeals(uri, segments.get(1));
                break;
            }

            case Uris.VENUE_ITEMS: {
                visitor.onVenueItems(uri, segments.get(1));
                break;
            }

            case Uris.PRODUCT: {
                // Only the URI is passed; the visitor reads the product id, zone, x and y from it
                // itself.
                visitor.onProduct(uri);
                break;
            }

            case Uris.DEAL: {
                visitor.onDeal(uri, segments.get(1));
                break;
            }

            case Uris.SERVICE: {
                visitor.onService(uri, segments.get(1));
                break;
            }

            case Uris.NEARBY: {
                // For nearBy/zone/<zone>, the zone sits at index 2. x and y remain in the URI's
                // query.
                visitor.onNearBy(uri, segments.get(2));
                break;
            }

            case Uris.POINTINSIDE_ITEMS_PAGER: {
                // Integer.valueOf throws NumberFormatException when "index" is absent or not an
                // integer.
                visitor.onPointInsideItemsPager(uri, Integer.valueOf(uri.getQueryParameter("index")));
                break;
            }

            case Uris.SHOPPING_LIST: {
                visitor.shoppingList(uri);
                break;
            }

            default: {
                // Unmatched URIs throw here; they never reach Visitor.onUnhandledUri.
                throw new IllegalArgumentException(String.format("Unknown Uri: \"%s\"", uri));
            }
        }
    }

    /**
     * Checks whether or not a {@link Uri} matches a table URI.
     */
    public static boolean matches(@NonNull Uri uri, int table) {
        // An unknown URI matches as NO_MATCH, so this returns false for every table code.
        return table == URI_MATCHER.match(uri);
    }

    /**
     * Checks whether or not a {@link Uri} matches any of the passed URIs
     */
    public static boolean matchesAny(@NonNull Uri uri, @NonNull int ... tables) {
        // Returns true on the first code that matches. An empty argument list gives false.
        for (final int table : tables) {
            if (matches(uri, table)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Base for productsNearby. It is never registered on its own, only with a zone appended.
     */
    public static Uri nearBy() {
        return BASE.buildUpon()
                .appendPath("nearBy")
                .build();
    }

    @NonNull
    public static Uri pointInsideItem(@NonNull PointInsideItem item) {
        switch (item.type) {
            case department:
                if (item.getLocations().isEmpty()) {
                    throw new IllegalArgumentException("Department needs locations to make sense");
                } else {
                    // Uses the venue of the first location, and the item's title rather than its
                    // id as the department segment.
                    return venueDepartment(item.getLocations().get(0).venue, item.getTitle());
                }

            case service:
                if (item.getLocations().isEmpty()) {
                    throw new IllegalArgumentException("Service needs locations to make sense");
                } else {
                    // At least one location is required, but the URI is built from the id alone.
                    return service(item.getId());
                }

            // Products and places both map to product URIs built from the first location's zone
            // and its x and y as text. An empty location list makes get(0) throw.
            case product: {
                final PILocation location = item.locations.get(0);
                return product(item.getId(), location.zone,
                        String.valueOf(location.x), String.valueOf(location.y));
            }

            case place: {
                final PILocation location = item.locations.get(0);
                return product(item.getId(), location.zone, String.valueOf(location.x), String.valueOf(location.y));
            }

            case deal:
                // The cast needs the item to be a Deal instance; any other class with type deal
                // throws ClassCastException.
                return deal(((Deal) item).getDealId());

            default:
                throw new IllegalArgumentException("unknown pointinsideitem");
        }
    }

    /**
     * The channel must be integer text, because match parses the "index" parameter with
     * Integer.valueOf.
     */
    public static Uri pointInsideItemPager(String channel) {
        return BASE.buildUpon()
                .appendPath("deals")
                .appendQueryParameter("index", channel)
                .build();
    }

    public static Uri product(@NonNull String productId,
                              @NonNull String zone, @NonNull String x, @NonNull String y) {
        return BASE.buildUpon()
                .appendPath("products")
                .appendPath(productId)
                .appendPath("zone")
                .appendPath(zone)
                .appendQueryParameter("x", x)
                .appendQueryParameter("y", y)
                .build();
    }

    /**
     * The argument order is x, y, zone, not zone first as in product.
     */
    public static Uri productsNearby(@NonNull String x, @NonNull String y,
                                     @NonNull String zone) {
        return nearBy().buildUpon().appendPath("zone").appendPath(zone)
                .appendQueryParameter("x", x).appendQueryParameter("y", y).build();
    }

    public static Uri service(@NonNull String serviceId) {
        return BASE.buildUpon()
                .appendPath("services")
                .appendPath(serviceId)
                .build();
    }

	public static Uri shoppingList() {
		return BASE.buildUpon()
				.appendPath("shoppingList")
				.build();
	}

    /**
     * The venue builders chain on each other: venueDepartment("v", "d") yields
     * /venues/v/directory/d.
     */
    public static Uri venue(@NonNull String venueId) {
        return venues().buildUpon()
                .appendPath(venueId)
                .build();
    }

    public static Uri venueDeals(@NonNull String venueId) {
        return venue(venueId).buildUpon()
                .appendPath("deals")
                .build();
    }

    public static Uri venueDealsPager(@NonNull String venueId) {
    	return venue(venueId).buildUpon()
    			.appendPath("dealsPager")
    			.build();
    }

    public static Uri venueDepartment(@NonNull String venueId,
                                      @NonNull String departmentId) {
        return venueDepartments(venueId).buildUpon()
                .appendPath(departmentId)
                .build();
    }

    public static Uri venueDepartments(@NonNull String venueId) {
        return venue(venueId).buildUpon()
                .appendPath("directory")
                .build();
    }

    public static Uri venueItems(@NonNull String venueId) {
        return venue(venueId).buildUpon()
                .appendPath("items")
                .build();
    }

    /**
     * The filter is a query parameter, so the URI still matches VENUE_ITEMS.
     */
    public static Uri venueItems(@NonNull String venueId, @NonNull String titleFilter) {
        return venueItems(venueId).buildUpon()
                .appendQueryParameter(ARG_VENUE_ITEMS_TITLE_FILTER, titleFilter)
                .build();
    }

    public static Uri venueSearch(@NonNull String venueId) {
        return venue(venueId).buildUpon()
                .appendPath("search")
                .build();
    }

    /**
     * Produces /venues/<id>/search/results?q=<query>; match hands q to onVenueSearchResults.
     */
    public static Uri venueSearchResults(@NonNull String venueId,
                                         @NonNull String query) {
        return venueSearch(venueId).buildUpon()
                .appendPath("results")
                .appendQueryParameter("q", query)
                .build();
    }

    public static Uri venues() {
        return BASE.buildUpon()
                .appendPath("venues")
                .build();
    }

    /**
     * Receives the callbacks from match. Every callback defaults to onUnhandledUri, so a subclass
     * overrides only the routes it serves.
     */
    public static abstract class Visitor {

        public void onDeal(@NonNull Uri uri, @NonNull String dealId) {
            onUnhandledUri(uri);
        }

        public void onNearBy(@NonNull Uri uri, @NonNull String zone) {
            onUnhandledUri(uri);
        }

        public void onPointInsideItemsPager(@NonNull Uri uri, int channel) {
            onUnhandledUri(uri);
        }

        public void onProduct(@NonNull Uri uri) {
            onUnhandledUri(uri);
        }

        public void onService(@NonNull Uri uri, @NonNull String serviceId) {
            onUnhandledUri(uri);
        }

        public void onVenue(@NonNull Uri uri, @NonNull String venueId) {
            onUnhandledUri(uri);
        }

        public void onVenueDeals(@NonNull Uri uri, @NonNull String venueId) {
            onUnhandledUri(uri);
        }

        public void onVenueDepartment(@NonNull Uri uri, @NonNull String venueId, @NonNull String departmentId) {
            onUnhandledUri(uri);
        }

        public void onVenueDepartments(@NonNull Uri uri, @NonNull String venueId) {
            onUnhandledUri(uri);
        }

        public void onVenueItems(@NonNull Uri uri, @NonNull String venueId) {
            onUnhandledUri(uri);
        }

        public void onVenueSearch(@NonNull Uri uri, @NonNull String venueId) {
            onUnhandledUri(uri);
        }

        public void onVenueSearchResults(@NonNull Uri uri, @NonNull String venueId, @NonNull String query) {
            onUnhandledUri(uri);
        }

        public void onVenues(@NonNull Uri uri) {
            onUnhandledUri(uri);
        }

        public void shoppingList(@NonNull Uri uri) {
            onUnhandledUri(uri);
        }

        /**
         * Does nothing by default; override it to log or reject URIs the subclass does not handle.
         */
        public void onUnhandledUri(@NonNull Uri uri) {}
    }
}
