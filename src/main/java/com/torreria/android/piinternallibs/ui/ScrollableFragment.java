/*
 * A contract for a fragment that can be asked to scroll its content back to the top.
 */
package com.torreria.android.piinternallibs.ui;

public interface ScrollableFragment {

    void scrollToTop();
}
