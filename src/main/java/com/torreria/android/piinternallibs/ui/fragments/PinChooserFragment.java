/*
 * Lets the user pick a point by panning and zooming the map beneath a fixed pin overlay. The host
 * context must implement PinChooserFragmentListener. When the directions button added in
 * onCreateFabs is clicked, the window position of the center marker view goes to the host, which
 * converts it into a PILocation. That location is then handed back to the host as the selection.
 * The toolbar back arrow pops the back stack, and detaching notifies the host.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.torreria.android.piinternallibs.R;
import com.torreria.android.piinternallibs.ui.FabFragment;
import com.torreria.android.piinternallibs.ui.FabItem;
import com.torreria.android.piinternallibs.ui.Fabs;
import com.torreria.maps.PILocation;

public class PinChooserFragment extends Fragment implements FabFragment, View.OnClickListener {

  @SuppressWarnings("unused")
  public static final String TAG = "PinChooserFragment";

  @SuppressWarnings("WeakerAccess")
  public static final String RESULT_PIN_CHOOSER_LOCATION = "RESULT_PIN_CHOOSER_LOCATION";

  private static final String ARG_VENUE_ID = "ARG_VENUE_ID";
  private static final String ARG_PIN_RES = "ARG_PIN_RES";
  private static final String ARG_MESSAGE_RES = "ARG_MESSAGE_RES";

  /**
   * Id returned by addFab, compared in onFabClick to recognize the directions button.
   */
  private int navigateFabId;
  private String venueId;
  private PinChooserFragmentListener listener;
  private View centerPoint;
  private Toolbar toolbar;

  public static PinChooserFragment newInstance(@NonNull String venueId,
                                               @DrawableRes int pinDrawable,
                                               @StringRes int message) {
    PinChooserFragment fragment = new PinChooserFragment();
    Bundle args = new Bundle();
    args.putString(ARG_VENUE_ID, venueId);
    args.putInt(ARG_PIN_RES, pinDrawable);
    args.putInt(ARG_MESSAGE_RES, message);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement the listener fails at attach with an IllegalArgumentException
    // naming both the host class and the interface.
    if (context instanceof PinChooserFragment.PinChooserFragmentListener) {
      this.listener = (PinChooserFragment.PinChooserFragmentListener) context;
    } else {
      throw new IllegalArgumentException(context.getClass().getName()
              + " must implement "
              + PinChooserFragment.PinChooserFragmentListener.class.getCanonicalName());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    // Relies on the arguments set by newInstance; a fragment created without them fails here.
    venueId = arguments.getString(ARG_VENUE_ID);
  }

  @Override
  public void onCreateFabs(@NonNull Context context, @NonNull Fabs fabs) {
    navigateFabId = fabs.addFab(
            new FabItem(
                    context.getString(R.string.directions),
                    R.color.green,
                    R.drawable.ic_directions_walk_white_24dp,
                    R.color.off_white));
  }

  @Override
  public void onFabClick(int fabId) {
    if (fabId == navigateFabId) {
      locateCenter();
    }
  }

  public void locateCenter() {
    // getLocationInWindow fills the array with the x and y of the view's top-left corner in window
    // pixels; for example, a center marker at (540, 960) is sent as locationFromWindowCoords(540,
    // 960). The view and the listener come from onCreateView and onAttach, so this must run after
    // both.
    final int xy[] = new int[2];
    centerPoint.getLocationInWindow(xy);
    int x = xy[0];
    int y = xy[1];
    PILocation location = listener.locationFromWindowCoords(x, y);
    listener.onPinChooserLocationSelected(location);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.fragment_pin_chooser, container, false);
    ImageView chooserPin = root.findViewById(R.id.chooser_pin);
    centerPoint = root.findViewById(R.id.center_point);

    toolbar = root.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pops the top back stack entry, which leaves the chooser when it was added to the back
        // stack.
        getFragmentManager().popBackStack();
      }
    });

    // The pin image and the title come from the resource ids given to newInstance; the drawable is
    // loaded with no theme.
    Drawable pin = ResourcesCompat.getDrawable(getResources(), getArguments().getInt(ARG_PIN_RES), null);
    chooserPin.setImageDrawable(pin);

    toolbar.setTitle(getArguments().getInt(ARG_MESSAGE_RES));
    toolbar.setSubtitle(R.string.pan_and_zoom_map_under_pin);

    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The host is told about the detach, but the reference to it is kept.
    if (listener != null) {
      listener.onPinChooserFragmentDetach();
    }
  }

  @Override
  public void onClick(View v) {

  }

  /**
   * Implemented by the host: locationFromWindowCoords turns window pixel coordinates into a map
   * location, and the other two methods receive the selection and the detach notice.
   */
  public interface PinChooserFragmentListener {
    void onPinChooserLocationSelected(@NonNull PILocation location);

    void onPinChooserFragmentDetach();

    PILocation locationFromWindowCoords(int x, int y);
  }
}
