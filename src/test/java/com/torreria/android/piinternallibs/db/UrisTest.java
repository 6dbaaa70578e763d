/*
 * Tests how Uris builds content URIs, matches them to routes and dispatches them to a
 * Uris.Visitor, under an authority registered before each test. Each test builds URIs with the
 * factory methods, passes them to Uris.match with a visitor that appends one string per callback
 * to calls, and compares the list. The visitor overrides some routes only, so others, such as
 * deals, reach onUnhandledUri. Unknown paths and malformed pager URIs are expected to throw before
 * any callback runs.
 */
package com.torreria.android.piinternallibs.db;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.torreria.PIMapDataType;
import com.torreria.android.piinternallibs.data.Deal;
import com.torreria.android.piinternallibs.data.Place;
import com.torreria.android.piinternallibs.data.PointInsideItem;
import com.torreria.android.piinternallibs.data.Product;
import com.torreria.maps.PILocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Content URIs built, matched and dispatched as a library caller does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrisTest {

    /**
     * Must use the authority registered in registerAuthority, since the expected URI strings are
     * compared against it.
     */
    private static final String BASE = "content://com.example.app.provider/";

    /**
     * JUnit creates a new instance for each test, so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    /** A caller's visitor: handles some routes, leaves the rest to onUnhandledUri. */
    private final Uris.Visitor visitor = new Uris.Visitor() {
        @Override
        public void onVenueDepartment(Uri uri, String venueId, String departmentId) {
            calls.add("department " + venueId + " " + departmentId);
        }

        @Override
        public void onVenueSearchResults(Uri uri, String venueId, String query) {
            calls.add("results " + venueId + " " + query);
        }

        @Override
        public void onProduct(Uri uri) {
            // For a URI such as products/p1/zone/z1?x=3.0&y=4.0, segment 1 is the product id and x
            // is the query coordinate.
            calls.add("product " + uri.getPathSegments().get(1) + " " + uri.getQueryParameter("x"));
        }

        @Override
        public void onNearBy(Uri uri, String zone) {
            calls.add("nearby " + zone);
        }

        @Override
        public void onPointInsideItemsPager(Uri uri, int channel) {
            calls.add("pager " + channel);
        }

        @Override
        public void onUnhandledUri(Uri uri) {
            // getPath keeps the leading slash, as in "/deals/d1".
            calls.add("unhandled " + uri.getPath());
        }
    };

    @Before
    public void registerAuthority() {
        // Registers the authority so that match and the builders use it.
        Uris.addMatcherUris("com.example.app.provider");
    }

    @Test
    public void builtUrisAreDispatchedToTheVisitor() {
        for (Uri uri : asList(Uris.venueDepartment("v1", "d1"), Uris.venueSearchResults("v1", "milk"),
                Uris.product("p1", "z1", "3.0", "4.0"), Uris.productsNearby("3.0", "4.0", "z1"),
                Uris.pointInsideItemPager("2"), Uris.deal("d1"))) {
            // Each URI yields one entry in input order, so the expected list lines up with the
            // factory calls.
            Uris.match(uri, visitor);
        }
        assertEquals(asList("department v1 d1", "results v1 milk", "product p1 3.0", "nearby z1", "pager 2",
                "unhandled /deals/d1"), calls);
    }

    @Test
    public void itemUrisFollowTheItemType() {
        // The integer coordinates 3 and 4 show up as "3.0" and "4.0" in product URIs.
        PILocation location = new PILocation.Builder().venue("v1").zone("z1").x(3).y(4).build();
        com.torreria.products.Product libProduct = new com.torreria.products.Product();
        libProduct.productId = "p1";
        libProduct.locations = singletonList(location);
        com.torreria.products.Deal libDeal = new com.torreria.products.Deal();
        libDeal.dealId = "d1";

        // A product URI holds the id, its location's zone and x/y; library and search products
        // give the same shape.
        assertEquals(BASE + "products/p1/zone/z1?x=3.0&y=4.0",
                Uris.pointInsideItem(Product.fromLibraryProduct(libProduct)).toString());
        com.torreria.search.Product searchProduct = new com.torreria.search.Product();
        searchProduct.productId = "p2";
        searchProduct.locations = singletonList(location);
        assertEquals(BASE + "products/p2/zone/z1?x=3.0&y=4.0",
                Uris.pointInsideItem(new PointInsideItem(searchProduct)).toString());
        // A Place of type place uses the products route with its own id.
        assertEquals(BASE + "products/u1/zone/z1?x=3.0&y=4.0", Uris.pointInsideItem(new Place.Builder()
                .id("u1").type(PIMapDataType.place).locations(singletonList(location)).build()).toString());
        assertEquals(BASE + "deals/d1", Uris.pointInsideItem(Deal.fromLibraryDeal(libDeal)).toString());
        // A department is addressed by its location's venue and its title, and a service by its
        // id.
        assertEquals(BASE + "venues/v1/directory/Dairy", Uris.pointInsideItem(new PointInsideItem.Builder()
                .type(PIMapDataType.department).title("Dairy").locations(singletonList(location)).build()).toString());
        PointInsideItem.Builder service = new PointInsideItem.Builder().type(PIMapDataType.service).id("s1");
        assertEquals(BASE + "services/s1",
                Uris.pointInsideItem(service.locations(singletonList(location)).build()).toString());
        // The same builder, now with no locations, makes the service unaddressable, so
        // pointInsideItem throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> Uris.pointInsideItem(service.locations(emptyList()).build()));
    }

    @Test
    public void matchersTellRoutesApartAndRejectUnknownUris() {
        Uri venue = Uris.venue("v1");
        // matchesAny is true if any listed route matches; VENUES does not match a single venue's
        // URI.
        assertTrue(Uris.matches(venue, Uris.VENUE));
        assertTrue(Uris.matchesAny(venue, Uris.DEAL, Uris.VENUE));
        assertFalse(Uris.matchesAny(venue, Uris.DEAL, Uris.VENUES));

        // A path that no route matches throws instead of reaching onUnhandledUri.
        assertThrows(IllegalArgumentException.class, () -> Uris.match(Uri.parse(BASE + "venues/v1/unknown"), visitor));
        // The pager route needs its integer index.
        assertThrows(NumberFormatException.class, () -> Uris.match(Uri.parse(BASE + "deals"), visitor));
        // Neither failing call reached the visitor.
        assertTrue(calls.isEmpty());
    }
}
