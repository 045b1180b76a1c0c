package com.obvizo.v2.core.common.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the title that accessibility services read for the screen is the
 * one the screen gives in {@link #getScreenTitleForAccessibility()}.
 */
public class GBBaseActivity extends AppCompatActivity {

    /** The screen's name for accessibility, null to keep the window's title. */
    public String getScreenTitleForAccessibility() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is applied on every resume, so one that changed while the screen was away is
        // current on return.
        String title = getScreenTitleForAccessibility();
        if (title != null) {
            setTitle(title);
        }
    }
}
