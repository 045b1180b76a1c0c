package com.obvizo.v2.core.common.views.buttons;

/**
 * Entry point of the styling of a button by the settings: the styling calls chain on what
 * startHelperButton returns, e.g. startHelperButton(button).styleButtonWithLevel(1, settings).
 */
public class GBButtonGlobalStyleHelper {

    /**
     * Returns the same button unchanged; the chained calls do the styling.
     */
    public static GBButtonIcon startHelperButton(GBButtonIcon button) {
        return button;
    }
}
