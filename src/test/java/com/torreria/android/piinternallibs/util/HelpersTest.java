/*
 * Tests the util helpers the way a library caller uses them, with small fixtures built in each
 * test. They check open and closed status and hour texts from a weekly schedule, product location,
 * image, price and phone text, back stack events between calls, state saved when a transaction is
 * committed and restored on pop, debouncing of a task, and the main-thread and dial helpers. The
 * rate-limited tests run on real threads and rely on waits and sleeps, not the looper.
 */
package com.torreria.android.piinternallibs.util;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torreria.android.piinternallibs.tasks.RateLimitedTask;
import com.torreria.maps.Ancestor;
import com.torreria.maps.PILocation;
import com.torreria.products.ImageInfo;
import com.torreria.products.ProductPrice;
import com.torreria.search.Image;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The helper classes as a library caller uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {

    /** A date in the week of Sunday 24 November 2019, dayOfWeek as Calendar.SUNDAY..SATURDAY. */
    private static Date at(int dayOfWeek, int hour, int minute) {
        // clear() zeroes the seconds and milliseconds. Calendar.SUNDAY is 1, so 23 + 1 gives
        // Sunday 24 November, and SATURDAY (7) gives the 30th. The time zone is the default one.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2019, Calendar.NOVEMBER, 23 + dayOfWeek, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void businessHoursTellOpenClosedOverMidnightAllDayAndHidden() {
        // The SDK object holds one string per day, either "HH:mm-HH:mm" or one of the
        // BusinessHours constants.
        com.torreria.internal.data.BusinessHours sdkHours = new com.torreria.internal.data.BusinessHours();
        sdkHours.sunday = "10:00-18:00";
        sdkHours.monday = "07:00-20:00";
        sdkHours.tuesday = BusinessHours.OPEN_ALL_DAY;
        sdkHours.wednesday = BusinessHours.CLOSED_ALL_DAY;
        sdkHours.thursday = BusinessHours.HIDDEN;
        sdkHours.friday = "22:00-02:00";
        sdkHours.saturday = "22:00-02:00";
        BusinessHours hours = new BusinessHours(sdkHours);

        // The opening minute counts as open and the closing minute as closed: Monday 7:00 is OPEN
        // and 20:00 is CLOSED.
        assertEquals(BusinessHours.OPEN, hours.getOpenStatus(at(Calendar.MONDAY, 7, 0)));
        assertEquals(BusinessHours.CLOSED, hours.getOpenStatus(at(Calendar.MONDAY, 20, 0)));
        // While open, the hours text gives the closing time; before opening, the opening time,
        // both in 12-hour form.
        assertEquals("8:00 PM", hours.getHoursStatus(at(Calendar.MONDAY, 12, 0)));
        assertEquals("7:00 AM", hours.getHoursStatus(at(Calendar.MONDAY, 6, 0)));
        assertEquals("Mon 7:00 AM - 8:00 PM", hours.getDaysHours(Calendar.MONDAY));
        // Friday's and Saturday's slots run past midnight, Saturday's into the next week.
        assertEquals(BusinessHours.OPEN, hours.getOpenStatus(at(Calendar.SATURDAY, 1, 0)));
        // Sunday 24th comes earlier in the week than Saturday 30th, yet Saturday's late slot still
        // covers Sunday 1:30, so the slots wrap around the week.
        assertEquals(BusinessHours.OPEN, hours.getOpenStatus(at(Calendar.SUNDAY, 1, 30)));
        assertEquals("2:00 AM", hours.getHoursStatus(at(Calendar.SUNDAY, 1, 30)));
        // An all-day opening ends at midnight.
        assertEquals(BusinessHours.OPEN_ALL_DAY, hours.getHoursStatus(at(Calendar.TUESDAY, 3, 0)));
        // Tuesday's all-day opening does not reach Wednesday 0:30.
        assertEquals(BusinessHours.CLOSED, hours.getOpenStatus(at(Calendar.WEDNESDAY, 0, 30)));
        assertEquals(BusinessHours.CLOSED_ALL_DAY, hours.getDaysHours(Calendar.WEDNESDAY));
        // A hidden day gives UNKNOWN as its status and HIDDEN as its hours text.
        assertEquals(BusinessHours.UNKNOWN, hours.getOpenStatus(at(Calendar.THURSDAY, 12, 0)));
        assertEquals(BusinessHours.HIDDEN, hours.getHoursStatus(at(Calendar.THURSDAY, 12, 0)));
        // The day after a hidden day only asks that day's own slot.
        assertEquals(BusinessHours.CLOSED, hours.getOpenStatus(at(Calendar.FRIDAY, 12, 0)));

        // A JSON object that names only sunday throws JSONException.
        assertThrows(JSONException.class, () -> new BusinessHours(new JSONObject("{sunday:'OpenAllDay'}")));
    }

    private static Ancestor ancestor(String name, String title) {
        Ancestor ancestor = new Ancestor();
        ancestor.name = name;
        ancestor.title = title;
        return ancestor;
    }

    /**
     * ImageInfo is built from a search Image carrying a url and a type string.
     */
    private static ImageInfo image(String url, String type) {
        Image image = new Image();
        image.url = url;
        image.type = type;
        return new ImageInfo(image);
    }

    @Test
    public void productUtilsPickAncestryImagesPricesAndPhoneNumbers() {
        PILocation sparse = new PILocation();
        sparse.ancestry = asList(ancestor("Aisle", "N/A"), ancestor("Department", "Bakery"));
        PILocation rich = new PILocation();
        rich.ancestry = asList(ancestor("Bay", "4"), ancestor("Aisle", "12"), ancestor("Department", "Grocery"));

        // Only rich's values appear in the result, even though sparse comes first in the list.
        Pair<String, String> departmentAndAncestry = ProductUtils.getDepartmentAndAncestry(asList(sparse, rich));
        assertEquals("Grocery", departmentAndAncestry.first);
        // The result lists aisle before bay, joined by a bullet; trim() is there because the text
        // may carry surrounding whitespace.
        assertEquals("Aisle 12 \u2022 Bay 4", departmentAndAncestry.second.trim());
        // An empty list and a location with no ancestry both give a pair of empty strings.
        assertEquals(Pair.create("", ""), ProductUtils.getDepartmentAndAncestry(new ArrayList<>()));
        PILocation bare = new PILocation();
        bare.ancestry = new ArrayList<>();
        assertEquals(Pair.create("", ""), ProductUtils.getDepartmentAndAncestry(singletonList(bare)));
        // For rich, the hours ancestry type returns the Bay title "4".
        assertEquals("4", ProductUtils.getAncestryByType(rich, ProductUtils.ANCESTRY_TYPE_FOR_HOURS));

        List<ImageInfo> images = asList(image("http://img.example/full.png", "full"),
                image("http://img.example/thumb.png", "thumbnail"));
        // The image whose type is thumbnail is picked; with no thumbnail in the list, the only
        // image, the full one, is returned.
        assertEquals("http://img.example/thumb.png",
                ProductUtils.getImageUrl(images, ImageInfo.PIProductsImageInfoType.thumbnail));
        assertEquals("http://img.example/full.png",
                ProductUtils.getImageUrl(images.subList(0, 1), ImageInfo.PIProductsImageInfoType.thumbnail));

        ProductPrice price = new ProductPrice();
        price.amount = "4.99";
        price.currency = "USD";
        // USD gets a leading "$"; EUR gets its code appended with no space.
        assertEquals("$4.99", ProductUtils.getFormattedPrice(RuntimeEnvironment.getApplication(), price));
        price.currency = "EUR";
        assertEquals("4.99EUR", ProductUtils.getFormattedPrice(RuntimeEnvironment.getApplication(), price));

        assertEquals("555-555-0100", ProductUtils.getPhoneNumber("tel://5555550100"));
        assertEquals("", ProductUtils.getPhoneNumber("5550100"));
    }

    /**
     * Each call builds a new resumed activity, so every test gets an empty back stack.
     */
    private static FragmentManager fragmentManager() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    private static void push(FragmentManager fm, String name) {
        // executePendingTransactions makes sure the entry is on the back stack before the next
        // push or the next getEvents call.
        fm.beginTransaction().add(new Fragment(), null).addToBackStack(name).commit();
        fm.executePendingTransactions();
    }

    private static String trail(List<BackStackMonitor.Event> events) {
        StringBuilder trail = new StringBuilder();
        for (BackStackMonitor.Event event : events) {
            // Each event prints as "DIRECTION prev>next", with "-" for a missing side; an entry
            // without a name prints as "null".
            trail.append(event.getDirection()).append(' ')
                    .append(event.getPrevious() == null ? "-" : event.getPrevious().getName()).append('>')
                    .append(event.getNext() == null ? "-" : event.getNext().getName()).append(' ');
        }
        return trail.toString().trim();
    }

    @Test
    public void backStackMonitorReportsPushesPopsAndAReplacedTop() {
        FragmentManager fm = fragmentManager();
        BackStackMonitor monitor = new BackStackMonitor();

        // The first push has nothing before it and an unnamed entry, giving "FORWARD ->null".
        push(fm, null);
        assertEquals("FORWARD ->null", trail(monitor.getEvents(fm)));
        push(fm, "list");
        push(fm, "detail");
        // getEvents reports the changes since its last call, so both pushes appear here, and a
        // call with no change in between reports NO_CHANGE with the top entry on both sides.
        assertEquals("FORWARD null>list FORWARD list>detail", trail(monitor.getEvents(fm)));
        assertEquals("NO_CHANGE detail>detail", trail(monitor.getEvents(fm)));

        fm.popBackStackImmediate();
        push(fm, "map");
        // A pop and a push between two calls come out as two events: back to list, then forward to
        // map.
        assertEquals("BACKWARD detail>list FORWARD list>map", trail(monitor.getEvents(fm)));
    }

    /**
     * Writes value under "value" when saving, and records in restored whatever comes back.
     */
    private static class Saveable implements StateFragmentManager.StateSaveable {
        String value;
        String restored;

        @Override
        public void onSaveState(Bundle outState) {
            outState.putString("value", value);
        }

        @Override
        public void onRestoreState(Bundle savedInstanceState) {
            restored = savedInstanceState.getString("value");
        }
    }

    @Test
    public void stateFragmentManagerRestoresSavedStateOnceWhenPoppedBack() {
        FragmentManager fm = fragmentManager();
        StateFragmentManager stateFragmentManager = new StateFragmentManager(fm);
        // onCreate is called before any transaction goes through the manager.
        stateFragmentManager.onCreate();
        Saveable saveable = new Saveable();
        saveable.value = "list scrolled to 12";

        // saveState attaches the saveable to this transaction, and its state is captured at
        // commit: the later change to value is not what gets restored.
        stateFragmentManager.beginTransaction().saveState(saveable).add(new Fragment(), null)
                .addToBackStack("detail").commit();
        fm.executePendingTransactions();
        saveable.value = "changed later";
        assertNull(saveable.restored);
        fm.popBackStackImmediate();
        // Popping the saved entry restores the snapshot from commit time.
        assertEquals("list scrolled to 12", saveable.restored);

        // Popping an entry pushed outside the manager restores nothing, so the saved state is used
        // once.
        saveable.restored = null;
        push(fm, "other");
        fm.popBackStackImmediate();
        assertNull(saveable.restored);
    }

    /** A caller's task, e.g. a delayed auto-complete. */
    private static class Lookup extends RateLimitedTask<String> {
        /**
         * Each run records its params here; the list is synchronized because runs happen off the
         * test thread, and the constructor sets a 100 ms period.
         */
        final List<List<String>> runs = Collections.synchronizedList(new ArrayList<>());

        Lookup() {
            super(100);
        }

        @Override
        protected void run(String... params) {
            runs.add(asList(params));
        }
    }

    /**
     * Polls every 10 ms for up to 5 s and does not fail on timeout; the assertions that follow
     * catch a miss.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void rateLimitedTaskRunsOncePerPeriodWithTheLatestParams() throws Exception {
        Lookup lookup = new Lookup();
        // Three calls within one period give a single run with the last params, "mil"; the 300 ms
        // sleep shows that no further run follows.
        lookup.execute("m");
        lookup.execute("mi");
        lookup.execute("mil");
        waitFor(() -> !lookup.runs.isEmpty());
        Thread.sleep(300);
        assertEquals(singletonList(asList("mil")), lookup.runs);

        // A call made after the period has passed runs again, as the second entry.
        lookup.execute("milk");
        waitFor(() -> lookup.runs.size() == 2);
        assertEquals(asList("milk"), lookup.runs.get(1));

        // cancel drops the pending "milk " run, while executeImmediate runs at once with both of
        // its params.
        lookup.execute("milk ");
        lookup.cancel();
        lookup.executeImmediate("now", "here");
        Thread.sleep(300);
        assertEquals(asList(asList("mil"), asList("milk"), asList("now", "here")), lookup.runs);
    }

    @Test
    public void rateLimitedTaskRunsParamsGivenDuringARun() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // run blocks on the latch, so "milk" is handed over while "mil" is still running.
        Lookup lookup = new Lookup() {
            @Override
            protected void run(String... params) {
                super.run(params);
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        lookup.execute("mil");
        waitFor(() -> !lookup.runs.isEmpty());
        lookup.execute("milk");
        release.countDown();
        // After the release the params given during the run still get their own run, in order.
        waitFor(() -> lookup.runs.size() == 2);
        assertEquals(asList(asList("mil"), asList("milk")), lookup.runs);
    }

    @Test
    public void utilsGuardTheMainThreadAndDial() throws Exception {
        AtomicReference<Throwable> offMain = new AtomicReference<>();
        // The assertion runs on another thread, so its Throwable is passed back through the
        // AtomicReference to be checked here.
        Thread thread = new Thread(() -> offMain.set(assertThrows(Throwable.class, Utils::checkOnMainThread)));
        thread.start();
        thread.join();
        assertEquals(IllegalStateException.class, offMain.get().getClass());
        // The Robolectric test thread counts as the main thread, so this call does not throw.
        Utils.checkOnMainThread();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The number becomes a "tel:" ACTION_DIAL intent started for result with request code
        // 1000; an empty number shows a toast instead.
        Utils.startPhoneIntent(activity, "5550100");
        ShadowActivity.IntentForResult dial = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
        assertEquals("tel:5550100", dial.intent.getDataString());
        assertEquals(1000, dial.requestCode);
        Utils.startPhoneIntent(activity, "");
        assertEquals("Sorry, phone number not available.", ShadowToast.getTextOfLatestToast());
    }
}
