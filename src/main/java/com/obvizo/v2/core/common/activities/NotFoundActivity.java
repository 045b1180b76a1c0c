/*
 * Shows the localized error title, centred, under a fixed navbar with a back button. startActivity
 * may be given any context.
 */
package com.obvizo.v2.core.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * The screen shown when a link leads to content that does not exist (any more).
 */
public class NotFoundActivity extends GBNavbarActivity {

    public static void startActivity(Context context, String sectionId) {
        Intent intent = new Intent(context, NotFoundActivity.class);
        intent.putExtra("sectionId", sectionId);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity, such as the application.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), v -> finish());
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(Languages.getErrorTitle());
        // The text view fills the content, so centred gravity puts the message in the middle of
        // the screen.
        mContent.addView(message, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }
}
