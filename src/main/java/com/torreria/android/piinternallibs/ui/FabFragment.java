package com.torreria.android.piinternallibs.ui;

import android.content.Context;

/**
 * Interface to be used by fragments that are being used in a place
 * that supports Floating Action Buttons.
 */
public interface FabFragment {

    /**
     * Receives the Fabs host through which the fragment adds its buttons.
     */
    void onCreateFabs(Context context, Fabs fabs);

    /**
     * Used by Activity to notify the fragment that user chose this fab.
     *
     * @param id the fab identifier
     */
    void onFabClick(int id);

}
