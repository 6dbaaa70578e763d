/*
 * Shows a set of navigation items, each with a text, an optional icon and an intent, in a
 * RecyclerView whose flexbox layout manager lays them out in rows that wrap, spaced around. The
 * items arrive only through the arguments bundle written by newInstance, and onCreateView refuses
 * a missing or empty list. When the host implements Listener, the number of items on the first row
 * is reported once, after a layout has produced rows. Tapping an item starts its intent from the
 * item view's context, or logs a warning when the item has none.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.JustifyContent;
import com.torreria.android.piinternallibs.R;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationFragment extends Fragment {

  private static final String TAG = BottomNavigationFragment.class.getSimpleName();
  private static final String ARG_NAVIGATION_ITEMS = "navigation_items";
  private Listener mListener;

  /**
   * Storing the list in the arguments lets the fragment be recreated with the same items, because
   * onCreateView reads them back from there and not from a field.
   */
  public static BottomNavigationFragment newInstance(ArrayList<NavigationItem> navigationItems) {
    Bundle args = new Bundle();
    args.putParcelableArrayList(ARG_NAVIGATION_ITEMS, navigationItems);
    BottomNavigationFragment fragment = new BottomNavigationFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Listener) {
      mListener = (Listener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_bottom_navigation, container, false);

    final List<NavigationItem> navigationItems = getArguments()
            .getParcelableArrayList(ARG_NAVIGATION_ITEMS);
    // This is thrown explicitly, so it fires whether or not assertions are enabled.
    if (navigationItems == null || navigationItems.isEmpty()) {
      throw new AssertionError("Must supply navigation items. Use this fragment's newInstance() " +
              "method to set these items.");
    }

    final RecyclerView recyclerView = view.findViewById(R.id
            .bottom_navigation_recycler_view);

    final FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
    flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
    // With wrapping, items that don't fit across the width move to a new row; for example 5 items
    // where only 3 fit give rows of 3 and 2.
    flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
    flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_AROUND);
    recyclerView.setLayoutManager(flexboxLayoutManager);
    recyclerView.setAdapter(new NavigationItemAdapter(navigationItems));
    if (mListener != null) {
      recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
              .OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          List<FlexLine> flexLines = flexboxLayoutManager.getFlexLines();
          // A global layout can happen before the flexbox manager has computed any rows, so the
          // callback keeps waiting until the row list is non-empty.
          if (!(flexLines == null || flexLines.isEmpty())) {
            // Only the first row's count is sent, e.g. 3 for the rows of 3 and 2 above. Removing
            // the observer afterwards makes this a one-time report.
            mListener.onBottomNavigationLayoutComplete(flexboxLayoutManager.getFlexLines().get(0)
                    .getItemCount());
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        }
      });
    }

    return view;
  }

  public interface Listener {
    void onBottomNavigationLayoutComplete(int numItemsPerLine);
  }

  private static class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemHolder> {

    /**
     * Keeps the list passed in as is; getItemCount and binding read it directly.
     */
    private final List<NavigationItem> mNavigationItems;

    NavigationItemAdapter(List<NavigationItem> navigationItems) {
      mNavigationItems = navigationItems;
    }

    @Override
    public NavigationItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
              .grid_item_navigation, parent, false);
      return new NavigationItemHolder(view);
    }

    @Override
    public void onBindViewHolder(NavigationItemHolder holder, int position) {
      holder.bind(mNavigationItems.get(position));
    }

    @Override
    public int getItemCount() {
      return mNavigationItems.size();
    }
  }

  private static class NavigationItemHolder extends RecyclerView.ViewHolder {
    private final View mLayout;
    private final ImageView mImageView;
    private final TextView mTextView;

    private void bind(NavigationItem navigationItem) {
      final Context context = itemView.getContext();
      mTextView.setText(navigationItem.stringId);
      // An item built with NO_DRAWABLE (-1) skips setting an image, and only the text is applied.
      if (navigationItem.drawableId != NavigationItem.NO_DRAWABLE) {
        mImageView.setImageResource(navigationItem.drawableId);
      }
      // Each bind installs a new click listener over the old one, so a recycled holder always acts
      // on the item it was last bound to.
      mLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (navigationItem.activityIntent != null) {
            context.startActivity(navigationItem.activityIntent);
          } else {
            Log.w(TAG, "The navigation item you selected has no activity intent! Add an intent " +
                    "to the navigation item you passed to newInstance().");
          }
        }
      });

    }

    @SuppressWarnings("WeakerAccess")
    private NavigationItemHolder(View itemView) {
      super(itemView);
      // These ids come from the grid_item_navigation layout inflated by the adapter.
      mLayout = itemView.findViewById(R.id.navigation_item_layout);
      mImageView = itemView.findViewById(R.id.navigation_item_button);
      mTextView = itemView.findViewById(R.id.navigation_item_text);
    }
  }

  /**
   * A Parcelable value so a list of items can travel in the fragment's arguments bundle.
   */
  public static class NavigationItem implements Parcelable {

    public static final int NO_DRAWABLE = -1;

    private int stringId;
    private int drawableId;
    private Intent activityIntent;

    public NavigationItem(int stringId, int drawableId, Intent activityIntent) {
      this.stringId = stringId;
      this.drawableId = drawableId;
      this.activityIntent = activityIntent;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // writeToParcel and the Parcel constructor must keep the same order (stringId, drawableId,
      // intent), or values are read into the wrong fields.
      dest.writeInt(stringId);
      dest.writeInt(drawableId);
      // The intent may be null; writeParcelable writes a null marker that readParcelable turns
      // back into null.
      dest.writeParcelable(activityIntent, flags);
    }

    @SuppressWarnings("WeakerAccess")
    NavigationItem(Parcel parcel) {
      stringId = parcel.readInt();
      drawableId = parcel.readInt();
      activityIntent = parcel.readParcelable(Intent.class.getClassLoader());
    }

    /**
     * getParcelableArrayList uses this CREATOR to rebuild each item from its parcel.
     */
    public static final Creator<NavigationItem> CREATOR = new Creator<NavigationItem>() {
      @Override
      public NavigationItem createFromParcel(Parcel source) {
        return new NavigationItem(source);
      }

      @Override
      public NavigationItem[] newArray(int size) {
        return new NavigationItem[size];
      }
    };
  }
}
