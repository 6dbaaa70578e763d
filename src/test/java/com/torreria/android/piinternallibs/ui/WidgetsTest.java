/*
 * Exercises the library's custom views and UIUtils helpers under Robolectric the way a caller's
 * code would: building views from attribute sets, laying out RecyclerViews, driving flings and
 * dialog buttons, and checking state afterwards. Views are built on the application context or,
 * where a window, theme or input method is needed, inside a fully set-up AppCompatActivity from
 * activity(). Scroll animations, dialog clicks and keyboard changes only finish once the main
 * looper is idled, so most interactions are followed by idle or idleFor before asserting. The
 * items helper supplies blank rows of fixed size so that layout positions can be worked out
 * exactly.
 */
package com.torreria.android.piinternallibs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torreria.android.piinternallibs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's widgets and UIUtils as a caller's layouts and code use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * The application context is enough for views that need no window or activity theme; tests
     * that need those build an activity() instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() drives the activity through create, start, resume and visible, so it has a window
     * ready for content views and dialogs.
     */
    private static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * An adapter of count blank views, each with a fixed width and height in pixels, so child
     * positions in a laid-out list are plain sums of these sizes plus any decoration offsets;
     * binding does nothing because the views show no data.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> items(int count, int width, int height) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
                // The empty anonymous subclass is needed because RecyclerView.ViewHolder is
                // abstract.
                return new RecyclerView.ViewHolder(view) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }

    @Test
    public void customProgressBarTakesTextAndColourFromXmlAndShows() {
        // Attribute values arrive as strings, as they would from XML; "#ff0000ff" parses as opaque
        // blue, which equals Color.BLUE.
        CustomProgressBar bar = new CustomProgressBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Loading venues")
                .addAttribute(R.attr.textColor, "#ff0000ff")
                .build());
        TextView label = bar.findViewById(R.id.tvCustomProgressText);
        assertEquals("Loading venues", label.getText().toString());
        assertEquals(Color.BLUE, label.getCurrentTextColor());

        // With the arguments (true, false) the bar itself becomes visible while its text label is
        // gone.
        bar.show(true, false);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void bottomSheetHeadersReadXmlAttributesAndDefaultTheRest() {
        // Only the collapsed attributes are given here, so getAnchorTint() returning Color.GRAY is
        // the default used when an attribute is absent; the text and header views below check one
        // given value and one default in the same way.
        BottomSheetHeaderImageView image = new BottomSheetHeaderImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.collapsedTint, "#ff00ff00")
                .addAttribute(R.attr.collapsedImgAlpha, "0.5")
                .build());
        assertEquals(Color.GREEN, image.getCollapsedTint());
        // A delta of 0 works because 0.5 and 0.25 are exact binary fractions, so parsing gives
        // them exactly.
        assertEquals(0.5f, image.getCollapsedAlpha(), 0f);
        assertEquals(Color.GRAY, image.getAnchorTint());

        BottomSheetHeaderTextView text = new BottomSheetHeaderTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.anchorTextColor, "#ffff0000")
                .addAttribute(R.attr.anchorAlpha, "0.25")
                .build());
        assertEquals(Color.RED, text.getAnchorTextColor());
        assertEquals(0.25f, text.getAnchorAlpha(), 0f);
        assertEquals(Color.BLACK, text.getCollapsedTextColor());

        BottomSheetHeaderView header = new BottomSheetHeaderView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.anchorBackgroundColor, "#ff0000ff")
                .build());
        assertEquals(Color.BLUE, header.getAnchorBackgroundColor());
        assertEquals(Color.WHITE, header.getCollapsedBackgroundColor());
    }

    @Test
    public void dividerOffsetsFollowTheOrientationAndBadOrientationIsRejected() {
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.ic_pin_unselected);
        // Items are 10 px long, so the second child starts at 10 plus the divider's size along the
        // list: its intrinsic height for a vertical list and its intrinsic width for a horizontal
        // one.
        assertEquals(10 + divider.getIntrinsicHeight(), secondChildStart(DividerItemDecoration.VERTICAL_LIST));
        assertEquals(10 + divider.getIntrinsicWidth(), secondChildStart(DividerItemDecoration.HORIZONTAL_LIST));
        // An orientation value other than the list constants is rejected when the decoration is
        // constructed.
        assertThrows(IllegalArgumentException.class, () -> new DividerItemDecoration(context, 2));
    }

    /** Lays out two 10-pixel items with a divider and returns where the second one starts. */
    private int secondChildStart(int orientation) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        list.setAdapter(items(2, 10, 10));
        list.addItemDecoration(new DividerItemDecoration(context, orientation, R.drawable.ic_pin_unselected));
        // An exact 300 x 300 measure followed by layout makes the layout manager create and place
        // children synchronously, without attaching the list to a window.
        int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 300, 300);
        View second = list.getChildAt(1);
        // A vertical list stacks children along y and a horizontal one along x, so only that
        // coordinate carries the offset.
        return orientation == DividerItemDecoration.VERTICAL_LIST ? second.getTop() : second.getLeft();
    }

    @Test
    public void horizontalRecyclerViewFlingAndSecondItemSelectedCentreAChild() {
        // Needs an activity so the list is attached to a window and gets a real width, which the
        // centring arithmetic depends on.
        AppCompatActivity activity = activity();
        HorizontalRecyclerView list = new HorizontalRecyclerView(activity);
        list.setAdapter(items(5, 200, 50));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Read only after the idle, once layout has run; before the first layout the width is 0.
        int screenWidth = list.getWidth();

        // Once the scroll settles, item 1 (200 px wide) should be centred with its left edge at
        // (width - 200) / 2; a 480 px list, for example, puts it at 140.
        list.setSecondItemSelected();
        // idleFor advances the paused clock by two seconds so the smooth scroll runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals((screenWidth - 200) / 2, list.getLayoutManager().findViewByPosition(1).getLeft());
        // Returns to the start so the next fling begins from a known position.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        list.fling(1000, 0); // forward: the last visible child is centred
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals((screenWidth - 200) / 2, list.getLayoutManager().findViewByPosition(1).getLeft());

        list.fling(1000, 0); // centres item 2, leaving item 1 as the first visible child
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.fling(-1000, 0); // backward: the first visible child is centred
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The backward fling from centred item 2 brings item 1 back to the centre.
        assertEquals((screenWidth - 200) / 2, list.getLayoutManager().findViewByPosition(1).getLeft());
    }

    @Test
    public void logMapOverlayListsLinesInOrder() {
        // Lines appear in the adapter in the order they were added, the first log at position 0.
        LogMapOverlay overlay = new LogMapOverlay(context);
        overlay.addLog("venue loaded");
        overlay.addLog("zone entered");
        assertEquals("venue loaded", overlay.getAdapter().getItem(0));
        assertEquals("zone entered", overlay.getAdapter().getItem(1));
    }

    @Test
    public void noUnderlineTextViewLinksKeepColourWithoutUnderline() {
        // The auto-link mask must be set before setText, because linking runs when the text is
        // set; in the reverse order there would be no URLSpan and links[0] would throw.
        NoUnderlineTextView view = new NoUnderlineTextView(context);
        view.setAutoLinkMask(Linkify.WEB_URLS);
        view.setText("See https://maps.torreria.example/help today");
        URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        assertEquals("https://maps.torreria.example/help", links[0].getURL());

        // A fresh paint with only linkColor set: the span must copy that colour into the paint's
        // colour while leaving underlining off.
        TextPaint paint = new TextPaint();
        paint.linkColor = Color.MAGENTA;
        links[0].updateDrawState(paint);
        assertEquals(Color.MAGENTA, paint.getColor());
        assertFalse(paint.isUnderlineText());
    }

    @Test
    public void softkeyboardLayoutReportsShowWhenHeightShrinks() {
        List<String> events = new ArrayList<>();
        // Measuring at a height of 800 and then 400 imitates the window shrinking as a keyboard
        // opens; the expected list shows "hidden" reported on the first measure and "show" on the
        // shrink.
        SoftkeyboardLayout layout = new SoftkeyboardLayout(context);
        layout.setOnSoftKeyboardListener(new SoftkeyboardLayout.OnSoftKeyboardListener() {
            @Override
            public void onKeyboardShow() {
                events.add("show");
            }

            @Override
            public void onKeyboardHidden() {
                events.add("hidden");
            }
        });
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(Arrays.asList("hidden", "show"), events);
    }

    @Test
    public void noConnectionDialogRetryKeepsAndCancelFinishesTheActivity() {
        // A real activity is needed because the dialog buttons act on it, and each dialog is shown
        // before getButton because AlertDialog creates its buttons only when shown.
        AppCompatActivity activity = activity();
        AlertDialog retry = UIUtils.getNoConnectionAlertDialog(activity);
        retry.show();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Button handling and dismissal go through the main looper, so it is idled before the
        // activity's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Retry leaves the activity running, while the negative button below finishes it.
        assertFalse(activity.isFinishing());

        AlertDialog cancel = UIUtils.getNoConnectionAlertDialog(activity);
        cancel.show();
        cancel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewStateIsSavedAndRestoredOnAViewWithTheSameId() {
        // Both views share id 42, which is the case under test: the state saved from the first
        // view is applied to the second.
        View saved = new View(context);
        saved.setId(42);
        saved.setVisibility(View.INVISIBLE);
        saved.setAlpha(0.5f);
        Bundle state = new Bundle();
        UIUtils.saveViewState(saved, state);

        View restored = new View(context);
        restored.setId(42);
        UIUtils.restoreViewState(restored, state);
        assertEquals(View.INVISIBLE, restored.getVisibility());
        assertEquals(0.5f, restored.getAlpha(), 0f);
    }

    @Test
    public void fullscreenAndKeyboard() {
        AppCompatActivity activity = activity();
        // Tested as a single bit of the window flags, because other flags may be set alongside it.
        UIUtils.setFullscreen(activity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        EditText field = new EditText(activity);
        // The field is placed in the activity's content and laid out before showKeyboard, so it
        // belongs to the activity's window.
        activity.setContentView(field);
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        UIUtils.showKeyboard(field);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // takeDownKeyboard takes the activity rather than the field, and its effect shows only
        // after the idle.
        UIUtils.takeDownKeyboard(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
