/*
 * Hosts each library fragment, the EULA dialog and the environment selector activity in small test
 * activities, and drives them through their public entry points. The host classes implement the
 * listener or capability interfaces the fragments use and record each callback in fields, so tests
 * assert on what the fragment reported. Fragments are added with commitNow or commit, followed by
 * an idle of the main looper, after which their views can be found on the host. The last test
 * covers the guards: fragments created without required arguments, or shown on a host lacking the
 * pin chooser listener, throw when shown.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torreria.android.piinternallibs.R;
import com.torreria.android.piinternallibs.activity.AbsPartnerEnvironmentSelectorActivity;
import com.torreria.android.piinternallibs.ui.FabItem;
import com.torreria.android.piinternallibs.ui.Fabs;
import com.torreria.maps.PILocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The library's fragments and selector activity as a host app uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryFragmentsTest {

    /**
     * Records every numItemsPerLine the bottom navigation reports, so the test can check both the
     * value and how many times it was reported; it also serves as a plain host for fragments that
     * need no listener.
     */
    public static class NavigationHost extends FragmentActivity implements BottomNavigationFragment.Listener {
        final ArrayList<Integer> itemsPerLine = new ArrayList<>();

        @Override
        public void onBottomNavigationLayoutComplete(int numItemsPerLine) {
            itemsPerLine.add(numItemsPerLine);
        }
    }

    /**
     * Passes the two environment names to the base constructor and keeps the position of the last
     * click, with -1 meaning no click yet.
     */
    public static class EnvironmentSelector extends AbsPartnerEnvironmentSelectorActivity {
        int clicked = -1;

        public EnvironmentSelector() {
            super(Arrays.asList("Production", "Staging"));
        }

        @Override
        public void onEnvironmentClick(int position) {
            clicked = position;
        }
    }

    /**
     * addFab always hands back id 7, so only a click on fab 7 belongs to the chooser;
     * locationFromWindowCoords records the coordinates it was asked about and returns the fixed
     * underPin object, so the test can check identity.
     */
    public static class PinHost extends AppCompatActivity implements PinChooserFragment.PinChooserFragmentListener, Fabs {
        final ArrayList<FabItem> fabs = new ArrayList<>();
        final PILocation underPin = new PILocation();
        int[] asked;
        PILocation selected;
        boolean detached;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme has to come before super.onCreate to take effect for the window, and the
            // NoActionBar theme leaves the fragment's own Toolbar as the only bar.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public int addFab(FabItem fabItem) {
            fabs.add(fabItem);
            return 7;
        }

        @Override
        public PILocation locationFromWindowCoords(int x, int y) {
            asked = new int[] {x, y};
            return underPin;
        }

        @Override
        public void onPinChooserLocationSelected(PILocation location) {
            selected = location;
        }

        @Override
        public void onPinChooserFragmentDetach() {
            detached = true;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NavigationHost show(Fragment fragment) {
        NavigationHost host = Robolectric.buildActivity(NavigationHost.class).setup().get();
        // commitNow attaches the fragment synchronously, and the idle then lets posted work such
        // as the first layout run before the test looks up views.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return host;
    }

    @Test
    public void bottomNavigationShowsItemsStartsIntentsAndReportsItemsPerLineOnce() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.torreria.example/"));
        ArrayList<BottomNavigationFragment.NavigationItem> items = new ArrayList<>(Arrays.asList(
                new BottomNavigationFragment.NavigationItem(R.string.app_name, R.drawable.ic_pin_unselected, intent),
                new BottomNavigationFragment.NavigationItem(R.string.privacy_policy,
                        BottomNavigationFragment.NavigationItem.NO_DRAWABLE, null)));
        NavigationHost host = show(BottomNavigationFragment.newInstance(items));
        RecyclerView grid = host.findViewById(R.id.bottom_navigation_recycler_view);

        // After layout the grid holds one child per item in order; the second item uses
        // NO_DRAWABLE, so its button image stays null.
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // The expected text is the app_name string resource given to the first item.
        assertEquals("Indoor Maps", ((TextView) first.findViewById(R.id.navigation_item_text)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.navigation_item_button)).getDrawable());
        assertNull(((ImageView) second.findViewById(R.id.navigation_item_button)).getDrawable());

        first.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(intent.getData(), started.getData());
        second.performClick(); // no intent: only a log line
        // getNextStartedActivity returns null when nothing new was started, which shows the second
        // click started no activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        // A second layout pass: the list still holding a single entry, 2, shows the count is
        // reported once and not on every layout.
        grid.requestLayout();
        idle();
        assertEquals(Arrays.asList(2), host.itemsPerLine);
    }

    @Test
    public void dynamicMapLoadsTheMapUrlWithTheGivenValues() {
        NavigationHost host = show(DynamicMapFragment.newInstance("https://api.torreria.example", "key-1", "v1"));
        WebView webView = host.findViewById(R.id.dynamic_map_web_view);

        // Query parameters are read one by one, so the check does not depend on their order in the
        // URL.
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("key-1", url.getQueryParameter("apiKey"));
        assertEquals("https://api.torreria.example", url.getQueryParameter("apiUrl"));
        assertEquals("v1", url.getQueryParameter("venueId"));

        ProgressBar progress = host.findViewById(R.id.dynamic_map_progress_bar);
        // Progress is fed through the WebChromeClient the fragment registered; below 100 it is
        // copied to the bar, and at 100 the bar is hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pinChooserShowsPinSendsCentreLocationAndBackPops() {
        // PinHost is needed here because the chooser requires its listener on the host.
        PinHost host = Robolectric.buildActivity(PinHost.class).setup().get();
        PinChooserFragment chooser = PinChooserFragment.newInstance("v1", R.drawable.ic_pin_unselected, R.string.app_name);
        // addToBackStack lets the toolbar's back button pop this transaction and remove the
        // fragment, so afterwards the toolbar is gone.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chooser).addToBackStack(null).commit();
        idle();
        Toolbar toolbar = host.findViewById(R.id.toolbar);
        assertEquals("Indoor Maps", toolbar.getTitle().toString());
        assertNotNull(((ImageView) host.findViewById(R.id.chooser_pin)).getDrawable());

        // The host serves both as the Fabs registry and as the location source; the chooser adds
        // one fab and keeps the id 7 it gets back.
        chooser.onCreateFabs(host, host);
        assertEquals("Directions", host.fabs.get(0).getContentDescription());
        chooser.onFabClick(8); // another fragment's fab
        assertNull(host.selected);
        // The chooser's own fab: it asks the host for the location under the window position of
        // the center_point view and reports what it gets back.
        chooser.onFabClick(7);
        int[] centre = new int[2];
        host.findViewById(R.id.center_point).getLocationInWindow(centre);
        // Positive coordinates show the view has been laid out in the window, so the equality
        // below compares real positions.
        assertTrue(centre[0] > 0 && centre[1] > 0);
        assertArrayEquals(centre, host.asked);
        assertSame(host.underPin, host.selected);

        ((ImageButton) toolbar.getChildAt(0)).performClick(); // the navigation (back) button
        idle();
        assertNull(host.findViewById(R.id.toolbar));
        // Popping the chooser off the back stack calls onPinChooserFragmentDetach on the host.
        assertTrue(host.detached);
    }

    @Test
    public void missingArgumentsAndListenerlessHostsAreRejected() {
        // Three failures: an empty item list, a null venue id, and a NavigationHost that does not
        // implement the chooser listener, whose message ends with the host class and the required
        // interface.
        assertTrue(assertThrows(AssertionError.class, () -> show(BottomNavigationFragment.newInstance(
                new ArrayList<>()))).getMessage().startsWith("Must supply navigation items"));
        assertEquals("Missing fragment arguments.", assertThrows(AssertionError.class, () -> show(
                DynamicMapFragment.newInstance("https://api.torreria.example", "key-1", null))).getMessage());
        assertTrue(assertThrows(IllegalArgumentException.class, () -> show(PinChooserFragment.newInstance("v1",
                R.drawable.ic_pin_unselected, R.string.app_name))).getMessage().endsWith(
                "NavigationHost must implement " + PinChooserFragment.PinChooserFragmentListener.class.getCanonicalName()));
    }

    @Test
    public void eulaDialogShowsTitleLoadsUrlAndOkDismisses() {
        NavigationHost host = Robolectric.buildActivity(NavigationHost.class).setup().get();
        EULADialog eula = EULADialog.newInstance("Licences", "https://maps.torreria.example/licenses.html");
        // show commits a transaction, and the idle lets the dialog be created and displayed.
        eula.show(host.getSupportFragmentManager(), EULADialog.TAG);
        idle();

        // The fragment's dialog is the platform AlertDialog, not the AppCompat one.
        AlertDialog dialog = (AlertDialog) eula.getDialog();
        assertEquals("Licences", shadowOf(dialog).getTitle().toString());
        assertEquals("https://maps.torreria.example/licenses.html",
                shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl());

        // Dismissal goes through the main looper, hence the idle before checking isShowing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void environmentSelectorListsNamesAndReportsClickedPosition() {
        EnvironmentSelector selector = Robolectric.buildActivity(EnvironmentSelector.class).setup().get();
        // Idled so the list has laid out its rows before they are read.
        idle();
        RecyclerView list = selector.findViewById(R.id.partnerEnvironmentList);

        // Row 1 holds the second name given to the constructor, and clicking that row reports its
        // adapter position, 1.
        assertEquals("Staging", ((TextView) list.getChildAt(1).findViewById(R.id.id)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(1, selector.clicked);
    }
}
