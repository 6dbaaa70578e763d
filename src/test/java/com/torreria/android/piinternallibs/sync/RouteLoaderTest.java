/*
 * Tests RouteLoader against the stub server: the route it builds through places, products and
 * search terms, the request it sends, and the null results it gives with or without a request.
 * load() drives the loader through registerListener and startLoading and pumps the main looper
 * until the single result arrives. The other tests call loadInBackground directly on the test
 * thread. Product waypoints are converted from library Product objects that carry only a product
 * id.
 */
package com.torreria.android.piinternallibs.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.torreria.PIContext;
import com.torreria.PIMapDataType;
import com.torreria.android.piinternallibs.data.Place;
import com.torreria.android.piinternallibs.data.PointInsideItem;
import com.torreria.android.piinternallibs.data.Product;
import com.torreria.maps.IRouteWaypoint;
import com.torreria.nav.Route;
import com.torreria.nav.RouteException;
import com.torreria.nav.RouteLeg;
import com.torreria.net2.PICallFailedException;
import com.torreria.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Routes through waypoints, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private PIContext piContext;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/data/venues.json"));
        piContext = new PIContext.Builder().baseURL(server.baseUrl()).apiKey("k").build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Converts a library product with only its id set; passing null gives a product that cannot be
     * sent in a route request.
     */
    private static Product product(String productId) {
        com.torreria.products.Product library = new com.torreria.products.Product();
        library.productId = productId;
        return Product.fromLibraryProduct(library);
    }

    private final IRouteWaypoint book = product("prd-2002");

    /** Runs the loader as a LoaderManager does. */
    private static Route load(RouteLoader loader) throws InterruptedException {
        List<Route> delivered = new ArrayList<>();
        loader.registerListener(0, (l, route) -> delivered.add(route));
        loader.startLoading();
        for (int i = 0; i < 1000 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, delivered.size());
        return delivered.get(0);
    }

    @Test
    public void loadsRouteThroughWaypoints() throws Exception {
        IRouteWaypoint shoes = new Place.Builder().id("place-mall-shoes").type(PIMapDataType.place).build();
        IRouteWaypoint food = new PointInsideItem.Builder().title("food court").type(PIMapDataType.deal).build();

        Route route = load(new RouteLoader(context, piContext, "venue-mall", shoes, book, food));

        // start shoes, waypoints [shoes, book, food], end food: one leg per consecutive pair
        assertSame(shoes, route.getStartWaypoint());
        assertSame(food, route.getEndWaypoint());
        List<RouteLeg> legs = route.getLegs();
        // Four legs end at shoes, book, food and food, because the start and the end are both
        // counted as waypoints.
        IRouteWaypoint[] ends = {shoes, book, food, food};
        assertEquals(ends.length, legs.size());
        for (int i = 0; i < ends.length; i++) {
            assertSame(ends[i], legs.get(i).getDestination().getWaypoint());
        }
        // The leg to the book product ends on the mall's second level.
        assertEquals("zone-mall-l2", legs.get(1).getDestination().getLocation().zone);

        // The whole route takes a single request to the venue's route path.
        assertEquals(1, server.received().size());
        assertEquals("/venues/venue-mall/route", server.received().get(0).path());
        String body = server.received().get(0).body();
        // In the request body, the place is sent by its uuid, the product by its id, and the
        // titled item as a search term.
        assertTrue(body, body.contains("\"start\":{\"type\":\"place\",\"place_uuid\":\"place-mall-shoes\"}"));
        assertTrue(body, body.contains("{\"type\":\"product\",\"product_id\":\"prd-2002\"}"));
        assertTrue(body, body.contains("\"end\":{\"type\":\"term\",\"term\":\"food court\"}"));
    }

    @Test
    public void missingVenueOrWaypointsGiveNullWithoutRequest() {
        assertNull(new RouteLoader(context, piContext, null, book).loadInBackground());
        assertNull(new RouteLoader(context, piContext, "venue-mall").loadInBackground());
        // Neither a null venue id nor an empty waypoint list sends any request.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void failuresAreLoggedAndGiveNull() {
        // Makes the next request fail, so the loader catches the call failure and returns null.
        server.failNext(1);
        assertNull(new RouteLoader(context, piContext, "venue-mall", book).loadInBackground());
        assertEquals(1, server.received().size());

        // A product without its id cannot be sent: nothing is asked
        assertNull(new RouteLoader(context, piContext, "venue-mall", book, product(null)).loadInBackground());
        // The request count stays at 1, so the product without an id failed before any request was
        // sent.
        assertEquals(1, server.received().size());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RouteLoader");
        // Both failures were logged under the RouteLoader tag, each with its exception: the failed
        // call first, then the route error.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).throwable instanceof PICallFailedException);
        assertTrue(logs.get(1).throwable instanceof RouteException);
    }
}
