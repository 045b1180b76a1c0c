/*
 * Empty-bag screen. initializeLayout inflates the layout and binds the logo, texts and buttons,
 * then initUI styles them from the section's COMMERCE_BAG design settings, fills localized texts
 * and wires navigation. The login state from the user manager's LiveData decides which button
 * group is visible: a logged-in user sees start-shopping, and anyone else sees login and register.
 * initUI must run after construction, with a context that is both a LifecycleOwner and an
 * Activity.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBIconImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.DesignSettings;

public class BagEmptyListView extends RelativeLayout {

    private static int LAYOUT_ID = R.layout.commerce_bag_empty_layout;

    private ImageView mIVLogo;

    private GBTextView mTVTitle;
    private GBTextView mTVSubtitle;

    /**
     * Wraps the start-shopping button; login state toggles this wrapper, not the button itself.
     */
    private ViewGroup mContainerBtnStartshopping;
    private GBButtonIcon mBtnStartShopping;
    /**
     * Holds the login and register buttons plus the left and right separator lines and the "or"
     * label between them.
     */
    private ViewGroup mContainerBtnLogin;
    private GBButtonIcon mBtnLogin;
    private GBButtonIcon mBtnRegister;

    public BagEmptyListView(Context context) {
        super(context);
        initializeLayout();
    }

    public BagEmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public BagEmptyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        mIVLogo = (ImageView) findViewById(R.id.iv_logo);
        mTVTitle = (GBTextView) findViewById(R.id.tv_title);
        mTVSubtitle = (GBTextView) findViewById(R.id.tv_subtitle);

        mContainerBtnStartshopping = (ViewGroup) findViewById(R.id.container_btn_startshopping);
        mBtnStartShopping = (GBButtonIcon) findViewById(R.id.btn_startshopping);
        mContainerBtnLogin = (ViewGroup) findViewById(R.id.btn_container_login);
        mBtnLogin = (GBButtonIcon) findViewById(R.id.btn_login);
        mBtnRegister = (GBButtonIcon) findViewById(R.id.btn_register);
    }

    /**
     * Call after construction; every setting read here is looked up by the given section id.
     */
    public void initUI(String sectionId) {
        setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignEmptyscreenBackgroundcolor(
                sectionId, DesignSettings.DesignType.COMMERCE_BAG));

        final GBIconImage iconImage = DesignSettings.getGbsettingsSectionsDesignEmptyscreenIcon(
                sectionId, DesignSettings.DesignType.COMMERCE_BAG);

        // With no valid icon configured, the logo is set to GONE so it takes no space instead of
        // staying empty.
        if (iconImage.isValid()) {
            mIVLogo.setImageBitmap(DataManager.instance().getSettingsBitmap(iconImage.getImage().getImageUrl()));
            // Only images not flagged as colored are tinted; colored ones keep their own colors.
            if (!iconImage.getImage().isColored()) {
                mIVLogo.setColorFilter(DesignSettings.getGbsettingsSectionsDesignEmptyscreenIconcolor(
                        sectionId, DesignSettings.DesignType.COMMERCE_BAG));
            }
        } else {
            mIVLogo.setVisibility(View.GONE);
        }

        mTVTitle.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignEmptyscreenTitleFont(sectionId,
                DesignSettings.DesignType.COMMERCE_BAG));
        mTVSubtitle.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignEmptyscreenSubtitleFont(sectionId,
                DesignSettings.DesignType.COMMERCE_BAG));

        mBtnStartShopping.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignEmptyscreenShopbutton(sectionId,
                DesignSettings.DesignType.COMMERCE_BAG));

        mBtnLogin.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignEmptyscreenLoginbutton(sectionId,
                DesignSettings.DesignType.COMMERCE_BAG));
        mBtnRegister.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignEmptyscreenRegisterbutton(sectionId,
                DesignSettings.DesignType.COMMERCE_BAG));

        // The separator lines and the "or" label reuse the subtitle font color, so the login block
        // matches the subtitle text.
        GBSettingsFont subtitleFont = DesignSettings.getGbsettingsSectionsDesignEmptyscreenSubtitleFont(
                sectionId, DesignSettings.DesignType.COMMERCE_BAG);
        mContainerBtnLogin.findViewById(R.id.login_separator_left).setBackgroundColor(subtitleFont.getColor());
        ((GBTextView) mContainerBtnLogin.findViewById(R.id.tv_or_separator)).setTextColor(subtitleFont.getColor());
        mContainerBtnLogin.findViewById(R.id.login_separator_right).setBackgroundColor(subtitleFont.getColor());

        // Applies the current value at once. A null value, meaning no event has been posted yet,
        // shows the login buttons.
        updateLoggedUserUI(GBApiUserManager.instance().getUserEventLiveData().getValue());
        // The observer is tied to the lifecycle of the hosting context, so getContext() must be a
        // LifecycleOwner or this cast throws ClassCastException. Later login or logout events
        // switch the button groups.
        GBApiUserManager.instance().getUserEventLiveData().observe((LifecycleOwner) getContext(), new Observer<GBApiUserHelper.UserEventType>() {
            @Override
            public void onChanged(@Nullable GBApiUserHelper.UserEventType userEventType) {
                updateLoggedUserUI(userEventType);
            }
        });

        mTVTitle.setText(Languages.getCommerceBagEmptyTitle());
        mTVSubtitle.setText(Languages.getCommerceBagEmptyBaseline());

        ((GBTextView) mContainerBtnLogin.findViewById(R.id.tv_or_separator)).setText(Languages.getOr());
        mBtnStartShopping.setText(Languages.getCommerceBagEmptyStartShopping());
        mBtnLogin.setText(Languages.getShopConnect());
        mBtnRegister.setText(Languages.getShopLoginSignup());

        mBtnStartShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside a root browsing activity the app navigates to its root. Inside one, it
                // asks the browsing menu to open the first section in place.
                if (! (getContext() instanceof AbsRootBrowsingActivity)) {
                    GBLinksManager.instance().navigateToRoot(getContext());
                } else {
                    BrowsingMenuControllerHelper.sendOpenFirstSectionAction(getContext());
                }
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login passes false and register passes true to the same activity starter; the
                // context must be an Activity for this cast.
                LoginOrSignupV2Activity.startActivity((Activity) getContext(), false);
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginOrSignupV2Activity.startActivity((Activity) getContext(), true);
            }
        });
    }

    /**
     * Only LOGGEDIN shows start-shopping. Every other value, null included, shows the login and
     * register buttons.
     */
    private void updateLoggedUserUI(GBApiUserHelper.UserEventType userEventType) {
        if (userEventType == GBApiUserHelper.UserEventType.LOGGEDIN) {
            mContainerBtnLogin.setVisibility(View.GONE);
            mContainerBtnStartshopping.setVisibility(View.VISIBLE);
        } else {
            mContainerBtnLogin.setVisibility(View.VISIBLE);
            mContainerBtnStartshopping.setVisibility(View.GONE);
        }
    }

}
