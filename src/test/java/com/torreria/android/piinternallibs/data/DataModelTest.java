/*
 * Tests conversion of library Deal and Product objects and search results into the app's item
 * types, their routing waypoints and comparators, and the parsing of search JSON. reparcel writes
 * an item to a Parcel and reads it back through its CREATOR, so asserts on the copy check both the
 * conversion and the parceling. SEARCH_JSON uses org.json's lenient syntax (unquoted keys, single
 * quotes). It is shaped to show places and services expanded per location, image fallback, a place
 * without an id, and date fields with and without a zone.
 */
package com.torreria.android.piinternallibs.data;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.torreria.android.piinternallibs.data.location.json.JSONUtils;
import com.torreria.android.piinternallibs.response.SearchResponse;
import com.torreria.maps.PILocation;
import com.torreria.nav.BaseRouteWaypoint.WaypointType;
import com.torreria.nav.RouteException;
import com.torreria.products.ProductPrice;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data model and search parsing, as a library caller uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataModelTest {

    /**
     * Expected per the tests: places u1 and u2 from P's two locations, u3 from the id-less result,
     * services u4 and u5, product p1 once, and deal dates with a zone, without one, and
     * unparseable.
     */
    private static final String SEARCH_JSON = "{status:true,"
            + " place:{results:[{id:'P', locations:[{place:'u1', images:[{url:'http://img.example/u1.png'}]},"
            + "   {place:'u2'}]},"
            + "  {images:[{url:'http://img.example/cafe.png'}], locations:[{place:'u3', images:[{url:'x'}]}]}]},"
            + " service:{results:[{id:'s1', locations:[{place:'u4'}, {place:'u5'}]}]},"
            + " department:{results:[{id:'dep1'}]},"
            + " deal:{results:[{dealId:'d1', startDate:'2019-11-29T10:10:15.250Z',"
            + "   displayEndDate:'2019-11-30T00:00:00', displayStartDate:'soon'}]},"
            + " product:{results:[{productId:'p1', locations:[{place:'u6'}, {place:'u7'}]}]}}";

    private static <T extends Parcelable> T reparcel(T item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start so the creator reads what was just written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The copy has already been read, so the parcel can go back to the pool.
        parcel.recycle();
        return copy;
    }

    /**
     * getWaypoint is declared to throw RouteException, which a place without an id does.
     */
    private static void assertWaypoint(WaypointType type, String value, PointInsideItem item) throws RouteException {
        assertEquals(type, item.getWaypoint().getType());
        assertEquals(value, item.getWaypoint().getValue());
    }

    /**
     * Fully qualified because this package has its own Deal. A null endMillis leaves endDate null.
     */
    private static com.torreria.products.Deal libDeal(String id, String title, Long endMillis) {
        com.torreria.products.Deal lib = new com.torreria.products.Deal();
        lib.dealId = id;
        lib.title = title;
        lib.endDate = endMillis == null ? null : new Date(endMillis);
        return lib;
    }

    private static Deal deal(String id, String title, Long endMillis) {
        return Deal.fromLibraryDeal(libDeal(id, title, endMillis));
    }

    @Test
    public void sdkObjectsBecomeItemsThatSurviveAParcelAndRoute() throws Exception {
        com.torreria.products.Deal libDeal = libDeal("d1", "Two for one", 1575022215000L);
        com.torreria.products.Product libProduct = new com.torreria.products.Product();
        libProduct.productId = "p1";
        libProduct.price = new ProductPrice();
        libProduct.price.amount = "4.99";
        libProduct.locations = singletonList(new PILocation.Builder().zone("z1").build());
        libProduct.deals = singletonList(libDeal);

        // Converted and then parceled, so id, price, deals and the deal's end date must all
        // survive both steps.
        Product product = reparcel(Product.fromLibraryProduct(libProduct), Product.CREATOR);
        assertEquals("p1", product.getProductId());
        assertEquals("4.99", product.getPrice().amount);
        Deal productDeal = product.getDeals().get(0);
        assertEquals(libDeal.endDate, productDeal.getEndDate());
        // Products route as Product waypoints by id, whether they come from the products or the
        // search library; a deal routes as a Term waypoint carrying its title.
        assertWaypoint(WaypointType.Product, "p1", product);
        com.torreria.search.Product searchProduct = new com.torreria.search.Product();
        searchProduct.productId = "p2";
        assertWaypoint(WaypointType.Product, "p2", new PointInsideItem(searchProduct));
        assertWaypoint(WaypointType.Term, "Two for one", productDeal);

        // A Place built from a product routes as a Place waypoint with the product's id, and it
        // still does after parceling.
        assertWaypoint(WaypointType.Place, "p1", reparcel(Place.fromPILibProduct(product), Place.CREATOR));
        // A place without an id cannot be routed to.
        assertThrows(RouteException.class, () -> new Place().getWaypoint());
    }

    @Test
    public void comparatorsOrderNullsFirstThenFieldByField() {
        // The title comparator puts null first, then the untitled "9", then "a&#39;s", then the
        // two "b" items ordered by id, 1 before 2.
        List<PointInsideItem> items = new ArrayList<>(asList(
                new PointInsideItem.Builder().title("b").id("2").build(),
                null,
                new PointInsideItem.Builder().id("9").build(),
                new PointInsideItem.Builder().title("b").id("1").build(),
                new PointInsideItem.Builder().title("a&#39;s").id("3").build()));
        Collections.sort(items, PointInsideItem.COMPARE_BY_TITLE);
        assertNull(items.get(0));
        assertEquals(asList("9", "3", "1", "2"), ids(items.subList(1, items.size())));

        // The end-date comparator puts the null date (d0) first and then the earlier date (d1)
        // despite its title "z". Equal dates go by title ("a" before "b"), then by id, d2 before
        // d3.
        List<Deal> deals = new ArrayList<>(asList(
                deal("d4", "b", 1575022215000L),
                deal("d3", "a", 1575022215000L),
                deal("d1", "z", 1574022215000L),
                deal("d0", "a", null),
                deal("d2", "a", 1575022215000L)));
        Collections.sort(deals, Deal.COMPARE_BY_END_DATE);
        assertEquals(asList("d0", "d1", "d2", "d3", "d4"), ids(deals));
    }

    /**
     * Takes items of any PointInsideItem subtype, so places, services, products and deals share
     * it.
     */
    private static List<String> ids(List<? extends PointInsideItem> items) {
        List<String> ids = new ArrayList<>();
        for (PointInsideItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void searchJsonParsesPerLocationAndDatesAsUtc() throws Exception {
        // A default zone other than UTC makes a date parsed in local time differ from the expected
        // UTC instants. finally restores it for other tests.
        TimeZone defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            JSONObject json = new JSONObject(SEARCH_JSON);

            List<Place> places = JSONUtils.getPlaces(json);
            assertEquals(asList("u1", "u2", "u3"), ids(places));
            // Each location becomes its own place, so u2 carries only its single location.
            assertEquals(1, places.get(1).getLocations().size());
            // No place images: the location's own are used; otherwise the place's win.
            assertEquals("http://img.example/u1.png", places.get(0).getImages().get(0).url);
            assertEquals("http://img.example/cafe.png", places.get(2).getImages().get(0).url);
            // getServices also yields one item per location, while getProducts keeps p1 as a
            // single item.
            assertEquals(asList("u4", "u5"), ids(JSONUtils.getServices(json)));
            assertEquals(singletonList("p1"), ids(JSONUtils.getProducts(json)));

            // getAllItems lists services, departments, deals and products in that order; places do
            // not appear.
            List<PointInsideItem> all = SearchResponse.parse(json).getAllItems();
            assertEquals(asList("s1", "dep1", "d1", "p1"), ids(all));
            assertTrue(all.get(0) instanceof Service && all.get(1) instanceof Department
                    && all.get(3) instanceof Product);
            Deal deal = (Deal) all.get(2);
            assertEquals(Instant.parse("2019-11-29T10:10:15.250Z").toEpochMilli(), deal.getStartDate().getTime());
            // A date without a zone is read as UTC, and an unparseable one becomes null.
            assertEquals(Instant.parse("2019-11-30T00:00:00Z").toEpochMilli(), deal.getDisplayEndDate().getTime());
            assertNull(deal.getDisplayStartDate());
        } finally {
            TimeZone.setDefault(defaultZone);
        }
    }

    @Test
    public void missingSearchSectionsGiveAnErrorOrNothing() throws Exception {
        // A place with no locations yields no places. getProducts throws JSONException when the
        // product section is absent, while SearchResponse.parse returns an empty list.
        JSONObject json = new JSONObject("{status:true, place:{results:[{title:'Nowhere', locations:[]}]}}");
        assertTrue(JSONUtils.getPlaces(json).isEmpty());
        assertThrows(JSONException.class, () -> JSONUtils.getProducts(json));
        assertTrue(SearchResponse.parse(json).getAllItems().isEmpty());
    }
}
