/*
 * A description of one floating action button: a content description, an icon id, and int ids for
 * background and icon colours, each with a separate anchor variant, read through getters only. The
 * four-argument constructor copies the normal background and icon colours into the anchor ones, so
 * both anchor getters then return the normal ids.
 */
package com.torreria.android.piinternallibs.ui;

public class FabItem {

    private String contentDescription;

    private int bgColorId;

    private int bgAnchorColorId;

    private int iconId;

    private int iconColorId;

    private int iconAnchorColorId;

    public FabItem(final String contentDescription, final int bgColorId, final int iconId, final int iconColorId) {
        this.contentDescription = contentDescription;
        this.bgColorId = bgColorId;
        bgAnchorColorId = bgColorId;
        this.iconId = iconId;
        this.iconColorId = iconColorId;
        iconAnchorColorId = iconColorId;
    }

    /**
     * The anchor background id comes between the background id and the icon id in this argument
     * order.
     */
    public FabItem(final String contentDescription, final int bgColorId, final int bgAnchorColorId, final int iconId,
            final int iconColorId, final int iconAnchorColorId) {
        this.contentDescription = contentDescription;
        this.bgColorId = bgColorId;
        this.bgAnchorColorId = bgAnchorColorId;
        this.iconId = iconId;
        this.iconColorId = iconColorId;
        this.iconAnchorColorId = iconAnchorColorId;
    }

    public int getBgAnchorColorId() {
        return bgAnchorColorId;
    }

    public int getBgColorId() {
        return bgColorId;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public int getIconAnchorColorId() {
        return iconAnchorColorId;
    }

    public int getIconColorId() {
        return iconColorId;
    }

    public int getIconId() {
        return iconId;
    }
}
