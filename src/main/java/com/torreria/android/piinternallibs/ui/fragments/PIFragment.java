package com.torreria.android.piinternallibs.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torreria.PIContext;

/**
 * Base fragment for subclasses that need a PIContext: onCreate reads it from the arguments into
 * mPIContext, and assertHasArg fails fast on a missing value.
 */
abstract class PIFragment extends Fragment {

  public static final String ARG_PI_CONTEXT = "pi_context";

  protected PIContext mPIContext;

  public PIFragment() {}

  protected void assertHasArg(Object arg, String name) {
    if (arg == null) throw new AssertionError("Missing argument: " + name); // NON-NLS
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // With no arguments at all, mPIContext simply stays null; once arguments exist, the context
    // entry is required.
    if (args != null) {
      mPIContext = args.getParcelable(ARG_PI_CONTEXT);
      assertHasArg(mPIContext, ARG_PI_CONTEXT);
    }
  }
}
