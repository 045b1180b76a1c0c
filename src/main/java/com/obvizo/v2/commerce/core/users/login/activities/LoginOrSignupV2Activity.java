/*
 * Full-screen host for either the login or the signup flow, chosen by a boolean "isSignup" intent
 * extra. It slides up from the bottom on start and back down on finish. onCreate draws a tinted
 * close button offset by the top system inset, sets the settings-driven background, and adds the
 * login/signup fragment only on first creation. onStart and onStop keep a shared application
 * counter and StatsManager tracking in step, stopping global tracking once the counter falls to
 * zero. As a GBApiUserManager listener it closes itself on success and ignores failures.
 */
package com.obvizo.v2.commerce.core.users.login.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.fragment.LoginOrSignupV2Fragment;
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface;
import com.obvizo.v2.core.common.utils.ui.InsetPosition;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class LoginOrSignupV2Activity extends AppCompatActivity
        implements GBApiUserManager.GBApiUserListener, IAccessibilityInterface {

    /**
     * The "isSignup" key must match the one read in onCreate.
     */
    public static void startActivity(Context context, boolean isSignup) {
        Intent intent = new Intent(context, LoginOrSignupV2Activity.class);
        intent.putExtra("isSignup", isSignup);
        context.startActivity(intent);

        // enable custom animations
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(com.obvizo.v2.R.anim.swipe_in_bottom_to_top, com.obvizo.v2.R.anim.stay_animation);
        }
    }

    private static final int ID = R.layout.login_or_signup_v2_activity;

    /**
     * Stays false until onCreate reads the extra; the close button's description and the
     * accessibility title both depend on it.
     */
    private boolean mIsSignup = false;

    @Override
    public void finish() {
        // The exit animation is set after super.finish so it applies to this closing transition; 0
        // means the screen revealed underneath gets no animation.
        super.finish();

        // enable custom animations
        overridePendingTransition(0, com.obvizo.v2.R.anim.swipe_out_top_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ID);

        ImageView closeImageView = findViewById(R.id.login_cross);
        GBSettingsFont titleFont = Settings.getGbsettingsLoginTitlefont();
        // The icon is generated in the title font color, and the SRC_IN filter then paints all of
        // its opaque pixels in that same color.
        closeImageView.setImageBitmap(
                UiUtils.generateSettingsColoredIconBitmap("close_big", titleFont.getColor()));
        closeImageView.setColorFilter(titleFont.getColor(), PorterDuff.Mode.SRC_IN);
        closeImageView.setOnClickListener(view -> {
            finish();
        });

        // Offset the close button by the top system inset
        UiUtilsExtKt.applySystemInsetAsMargin(closeImageView, InsetPosition.TOP);

        ImageView background = findViewById(R.id.login_background);
        int eff_backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        if (eff_backgroundColor == Color.TRANSPARENT) eff_backgroundColor = Color.WHITE;
        background.setImageDrawable(
                DataManager.instance()
                        .getSettingsDrawable(
                                Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        background.setBackground(
                UiUtils.getGradientOrColorDrawable(
                        Settings.getGbsettingsLoginBackgroundcolorgradient(),
                        eff_backgroundColor));

        // open login or signup fragment
        mIsSignup = getIntent().getBooleanExtra("isSignup", false);
        // Called only on first creation; after recreation the fragment manager restores the
        // existing fragment in the container.
        if (savedInstanceState == null) openLoginOrSignupFragment(mIsSignup);

        // The close button's spoken label depends on the mode, so it is set after mIsSignup is
        // read.
        closeImageView.setContentDescription(mIsSignup? Languages.getAccessibilitySignupCloseButton(): Languages.getAccessibilityLoginBoxCloseButton());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stats
        GBApplication.incrementCounter();

        // Global tracking starts only if it is not already running, so moving between screens
        // doesn't restart it; extern stats are started for this activity each time.
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stats tracking
        StatsManager.getInstance()
                .trackPageView(Settings.getGbsettingsLoginTitle());
    }

    @Override
    public void onStop() {
        // Stats
        GBApplication.decrementCounter();
        // The counter is decremented before the check. For example, if this is the only counted
        // screen, 1 becomes 0 and global tracking stops; if another counted screen is still
        // started, the counter stays above zero and tracking continues.
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();
        StatsManager.getInstance().stopTrackingExternStats(this);

        super.onStop();
    }

    @Override
    public void onRequestSuccess() {
        // Success closes this screen with the slide-down exit set in finish.
        finish();
    }

    @Override
    public void onRequestFailed(String error) {
        // Do nothing
    }

    private void openLoginOrSignupFragment(boolean isSignup) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        LoginOrSignupV2Fragment loginOrSignupFragment = new LoginOrSignupV2Fragment(isSignup);
        // Uses add rather than replace; the savedInstanceState check in onCreate keeps the
        // container to a single fragment.
        transaction.add(R.id.login_or_register_fragment_container, loginOrSignupFragment);

        transaction.commit();
    }

    @Override
    public String getScreenTitleForAccessibility(){
        // The title follows the same mode flag that chose the fragment.
        return mIsSignup? Languages.getShopLoginSignup():Languages.getShopLogin();
    }
}
