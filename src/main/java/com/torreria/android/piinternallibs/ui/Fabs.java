package com.torreria.android.piinternallibs.ui;

/**
 * Host side of FabFragment: fragments hand it FabItem descriptions.
 */
public interface Fabs {

    /**
     * Used by fragments to add a fab to the activity.
     *
     * @param fabItem the fab to add
     */
    int addFab(FabItem fabItem);

}
