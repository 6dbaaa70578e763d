/*
 * A contract for a fragment to report its header size as an int.
 */
package com.torreria.android.piinternallibs.ui;

public interface HeaderFragment {

    int getHeaderSize();
}
