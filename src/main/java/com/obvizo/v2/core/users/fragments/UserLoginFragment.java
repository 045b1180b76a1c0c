package com.obvizo.v2.core.users.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvizo.v2.commerce.core.users.login.fragment.GBUserApiLoginListener;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of the login section screens: a full-screen background image under the navbar and
 * content, the login call, and who is told when the user is through.
 */
public abstract class UserLoginFragment extends SimpleNavbarFragment {

    /** The fragment's whole view, background included. */
    protected View mRootView;
    /** Whether the section's navbar is shown above the login screen. */
    protected boolean mShowFragmentNavbar;
    protected GBUserApiLoginListener mGBUserApiLoginListener;
    private GBApiUserManager.GBApiUserListener mLoginRequestListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The navbar root must be a ViewGroup that accepts the FrameLayout params given below.
        ViewGroup navbarRoot = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        ImageView background = new ImageView(inflater.getContext());
        // The id lets subclasses find the background by R.id.main_background to set its image.
        background.setId(com.obvizo.v2.R.id.main_background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 0 makes the background the first child, drawn under the navbar and the content.
        navbarRoot.addView(background, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mRootView = navbarRoot;
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and is never restored here; getActivity is null once the fragment
        // is detached.
        if (getForceNavigationBarToTransparent() && getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        }
    }

    /**
     * @return true to draw the system navigation bar transparent over this screen
     */
    protected boolean getForceNavigationBarToTransparent() {
        return false;
    }

    /**
     * A login shown in front of a profile section cannot be skipped: the profile has nothing to
     * show without a user.
     */
    protected boolean showSkipButton(SettingsConstants.ModuleType moduleType) {
        // Every other module type shows the skip button.
        return moduleType != SettingsConstants.ModuleType.PROFILE_COMMERCE;
    }

    /**
     * Logs in with the login and password typed; the listener is told when it succeeds (a failure
     * is shown by the user manager).
     */
    protected void doLogin(String login, String password) {
        // the login task holds its listener weakly: kept here until it answers
        mLoginRequestListener = new GBApiUserManager.GBApiUserListener() {
            @Override
            public void onRequestSuccess() {
                // With no login listener set, a success changes nothing on this screen.
                if (mGBUserApiLoginListener != null) {
                    mGBUserApiLoginListener.loginSuccessful();
                }
            }

            @Override
            public void onRequestFailed(String error) {
            }
        };
        GBApiUserManager.instance().doInternLogin(getActivity(), login, password, mLoginRequestListener);
    }
}
