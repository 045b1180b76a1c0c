/*
 * Shows the current user's push notification subscriptions as a vertical list of switch cells and
 * sends the chosen state back to the server. When the view is created it sets up the navbar with a
 * back button and a disabled Save button and styles the list. If a network is up, it asks
 * DataManager to load the settings with itself as the callback; if not, it reports an error at
 * once. onSettingsLoaded turns the category map into header and switch cells and then enables
 * Save. Save splits the cells that have a push id into enabled and disabled id lists and hands
 * them to PushSettingsTask, which posts them off the main thread and reports back only on failure.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.GBPushSetting;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.geopush.PushAPIUtils;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.v1.profile.utils.GBProfileUtils;
import com.obvizo.v2.core.users.v1.profile.views.GBProfilePushSwitch;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Display the push notification settings list allowing to choose which ones to subscribe
 */
public class ProfileCustomerPushSettingsFragment extends SimpleNavbarFragment implements IDataManager.PushSettingsCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The container of all GBProfilePushSwitch
     */
    private LinearLayout mSettingsList;

    /**
     * Loader
     */
    private ProgressBar mLoader;

    /**
     * All the settings switch cells (associate the category with its views)
     */
    private final Map<String, List<GBProfilePushSwitch>> mSettingsCells = new ArrayMap<>();

    /**
     * Font of the subsection buttons
     */
    private GBSettingsFont mSwitchTitleFont;

    /**
     * Font of switch cells
     */
    private GBSettingsFont mSwitchFont;

    /**
     * Save button
     */
    private CommonNavbarButton mSaveButton;

    /**
     * Creates a new instance
     * @param sectionId The section holding the fragment
     * @return The ProfileCustomerPushSettingsFragment
     */
    public static Fragment newInstance(String sectionId) {
        // The section id goes into the arguments Bundle so that onCreate can read it back,
        // including when the system recreates the fragment.
        Fragment fragment = new ProfileCustomerPushSettingsFragment();
        Bundle data = new Bundle();
        data.putString("sectionId", sectionId);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance; with no arguments getArguments() returns
        // null and this line throws.
        mSectionId = getArguments().getString("sectionId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is attached to the superclass's content container (attachToRoot true), so the
        // view returned below is still the superclass's root.
        inflater.inflate(R.layout.shop_profile_push_settings_fragment, getContentView(), true);

        //Show information in the navigation bar
        showBackButton(false);
        showMenuButton(false);
        showHomeButton(false);
        // The built-in buttons are hidden above, and this custom back button takes their place by
        // handing the click to the activity's back handling.
        mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mNavbar.setTitle(Languages.getSettings(), true);

        //Save button
        mSaveButton = new CommonNavbarButton(getActivity());
        mSaveButton.initUI(Languages.getSave(), NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId), null);
        // Save stays disabled until onSettingsLoaded has built cells, so it remains off when
        // loading fails, the device is offline or the result is empty.
        mSaveButton.setEnabled(false);
        // Any existing right buttons are cleared first so that Save is the only one.
        mNavbar.removeRightButtons();
        mNavbar.addRightButton(mSaveButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Save push settings
                List<String> enabled = new ArrayList<>();
                List<String> disabled = new ArrayList<>();
                int childCount = mSettingsList.getChildCount();

                //Add enabled settings on a list, and the disabled ones on another one
                for (int i = 0; i<childCount; ++i) {
                    // The cast relies on every child of the list being a GBProfilePushSwitch,
                    // which is the only view type onSettingsLoaded adds.
                    GBProfilePushSwitch switchCell = (GBProfilePushSwitch) mSettingsList.getChildAt(i);
                    // Plain category headers are built with a null id and are skipped here. A
                    // header made from a category's global setting carries that setting's id, so
                    // it is sent like any other switch.
                    if (switchCell.getPushId() != null) {
                        if (switchCell.isChecked()) {
                            enabled.add(switchCell.getPushId());
                        } else {
                            disabled.add(switchCell.getPushId());
                        }
                    }
                }
                // The activity is the context for the progress dialog, and the fragment is the
                // callback for errors. Each click starts a separate task.
                new PushSettingsTask(getActivity(), ProfileCustomerPushSettingsFragment.this, enabled, disabled).execute();
            }
        });

        //Pad the container below the navbar and change the font and text of the hint
        View headerView = view.findViewById(R.id.shop_profile_pushs_settings_container);
        // Pads the container by the navbar's height so the content starts below the bar.
        UiUtilsExtKt.applyNavbarHeightAsPaddingTop(headerView, mNavbar);
        GBTextView text = (GBTextView) view.findViewById(R.id.shop_profile_pushs_settings_hint);
        text.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPushTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        text.setText(Languages.getChoosePushNotifications());

        //Get the font of the cells
        mSwitchTitleFont = DesignSettings.getGbsettingsSectionsDesignPushTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mSwitchFont = DesignSettings.getGbsettingsSectionsDesignPushTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        //Get the push list view and change its background
        mSettingsList = (LinearLayout) view.findViewById(R.id.shop_profile_pushs_settings_list);
        int backgroundColor = DesignSettings.getGbsettingsSectionsDesignPushListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        float opacity = DesignSettings.getGbsettingsSectionsDesignPushListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        // Merges the configured opacity into the background colour before it is applied.
        backgroundColor = UiUtils.addOpacity(backgroundColor, opacity);
        mSettingsList.setBackgroundColor(backgroundColor);

        //Loader
        mLoader = (ProgressBar) view.findViewById(R.id.shop_profile_pushs_settings_loader);

        //Load the push settings
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected here.
        boolean isConnected = activeNetwork != null  && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            DataManager.instance().loadProfilePushSettings(this);
        } else {
            // The offline path reuses onError, which hides the loader and shows a toast with the
            // generic error title.
            onError(Languages.getErrorTitle());
        }

        return view;
    }

    @Override
    public void onSettingsLoaded(Map<String, List<GBPushSetting>> list) {
        // The callback can arrive after the fragment has left its activity; with no activity the
        // cells cannot be built, so the result is dropped.
        if (getActivity() == null) return;
        // A null or empty result only hides the loader, so the list stays as laid out and Save
        // stays disabled.
        if (list == null || list.isEmpty()) {
            mLoader.setVisibility(View.GONE);
        } else {
            //Order the list alphabetically
            list = GBProfileUtils.orderPushSettingsAlphabetically(list);

            //Display them all
            int i = 0;
            // i counts categories from 1, so (i != size) is false only for the last one. For
            // example, with 3 categories only the third one's final cell gets no divider.
            int size = list.keySet().size();
            for (String gbCategory : list.keySet()) {
                i++;
                List<GBPushSetting> gbSettingsList = list.get(gbCategory);
                // Cells are grouped by category. A later call adds to the existing lists instead
                // of replacing them.
                if (!mSettingsCells.containsKey(gbCategory)) {
                    mSettingsCells.put(gbCategory, new ArrayList<GBProfilePushSwitch>());
                }

                //If there is only one value, display as a single switch
                if (gbSettingsList.size() == 1) {
                    GBPushSetting gbSetting = gbSettingsList.get(0);
                    int subSectionIndex = gbSetting.getSubSectionIndex();
                    // A lone setting with a subsection index of 0 or more gets a title-only header
                    // with a null id, so Save skips it, followed by the real switch carrying the
                    // setting's id and enabled state.
                    if (subSectionIndex > -1) {
                        //Display as a category
                        GBProfilePushSwitch gbSubSection = new GBProfilePushSwitch(getActivity(), true, gbCategory, -1, null);
                        gbSubSection.initUI(mSectionId, this, false, false, true, false, gbSetting.getSubsectionTitle());
                        gbSubSection.putCustomLabelFont(mSwitchTitleFont);
                        mSettingsCells.get(gbCategory).add(gbSubSection);
                        mSettingsList.addView(gbSubSection);

                        //Add as a simple switch
                        GBProfilePushSwitch gbPushSwitch = new GBProfilePushSwitch(getActivity(), false, gbCategory, subSectionIndex, gbSetting.getId());
                        gbPushSwitch.initUI(mSectionId, this, true, gbSetting.isEnabled(), (i != size), false, gbSetting.getSubsectionTitle());
                        gbPushSwitch.putCustomLabelFont(mSwitchFont);
                        mSettingsCells.get(gbCategory).add(gbPushSwitch);
                        mSettingsList.addView(gbPushSwitch);
                    } else {
                        //Only one entry
                        GBProfilePushSwitch gbPushSwitch = new GBProfilePushSwitch(getActivity(), false, gbCategory, -1, gbSetting.getId());
                        gbPushSwitch.initUI(mSectionId, this, true, gbSetting.isEnabled(), (i != size), false, gbSetting.getSubsectionTitle());
                        gbPushSwitch.putCustomLabelFont(mSwitchFont);
                        mSettingsCells.get(gbCategory).add(gbPushSwitch);
                        mSettingsList.addView(gbPushSwitch);
                    }
                } else {
                    //First add. Found if there is a global option
                    int baseIndex = -1;
                    boolean isBaseSetting = false;
                    // Finds the first setting whose subsection index is -1 and treats it as the
                    // category's global option. Any later settings with -1 stay in the list as
                    // ordinary switches.
                    for (int index = 0, ni = gbSettingsList.size(); index < ni; ++index) {
                        GBPushSetting gbSetting = gbSettingsList.get(index);
                        if (gbSetting.getSubSectionIndex() == -1) {
                            isBaseSetting = true;
                            baseIndex = index;
                            break;
                        }
                    }

                    if (isBaseSetting) {
                        //Remove the global setting and display it as a single item
                        GBPushSetting gbSetting = gbSettingsList.get(baseIndex);
                        // The global option becomes the category header. Because it carries the
                        // setting's id and enabled state, it takes part in Save.
                        GBProfilePushSwitch gbSubSection = new GBProfilePushSwitch(getActivity(), true, gbCategory, -1, gbSetting.getId());
                        gbSubSection.initUI(mSectionId, this, true, gbSetting.isEnabled(), true, false, gbSetting.getSubsectionTitle());
                        gbSubSection.putCustomLabelFont(mSwitchTitleFont);
                        mSettingsCells.get(gbCategory).add(gbSubSection);
                        mSettingsList.addView(gbSubSection);
                        // This removes the entry from the list stored in the map passed in, so the
                        // loop below does not draw it a second time.
                        gbSettingsList.remove(baseIndex);
                    } else {
                        //Generic view as a category
                        GBProfilePushSwitch gbCategoryView = new GBProfilePushSwitch(getActivity(), true, gbCategory, -1, null);
                        // With no global option the header has a null id and an empty title, and
                        // it uses the cell font rather than the title font.
                        gbCategoryView.initUI(mSectionId, this, false, false, true, false, "");
                        gbCategoryView.putCustomLabelFont(mSwitchFont);
                        mSettingsCells.get(gbCategory).add(gbCategoryView);
                        mSettingsList.addView(gbCategoryView);
                    }

                    //Display as a simple switch
                    int i2 = 0;
                    int size2 = gbSettingsList.size();
                    for (GBPushSetting gbSetting : gbSettingsList) {
                        i2++;
                        int subSectionIndex = gbSetting.getSubSectionIndex();
                        // A divider is shown unless this is the last setting of the last category.
                        // For the final category with 3 settings, i2 = 1 and 2 give true and i2 =
                        // 3 gives false. The next flag, (i2 != size2), is false for the last
                        // setting of every category.
                        boolean displayDivider = ((i != size) || (i2 != size2));
                        GBProfilePushSwitch gbPushSwitch = new GBProfilePushSwitch(getActivity(), false, gbCategory, subSectionIndex, gbSetting.getId());
                        gbPushSwitch.initUI(mSectionId, this, true, gbSetting.isEnabled(), displayDivider, (i2 != size2), gbSetting.getSubsectionTitle());
                        gbPushSwitch.putCustomLabelFont(mSwitchFont);
                        mSettingsCells.get(gbCategory).add(gbPushSwitch);
                        mSettingsList.addView(gbPushSwitch);
                    }
                }
            }
            // Reveals the filled list and enables saving only after every category has been added.
            mLoader.setVisibility(View.GONE);
            mSettingsList.setVisibility(View.VISIBLE);
            mSaveButton.setEnabled(true);
        }
    }

    /**
     * PushSettingsTask reports only failures, so a successful save just closes its dialog without
     * calling back here.
     */
    @Override
    public void onSucess() {
        //Not used
    }

    @Override
    public void onError(String error) {
        // The loader is hidden before the activity check, so it disappears even when no toast can
        // be shown.
        mLoader.setVisibility(View.GONE);
        if (getActivity() == null) return;
        Toast toast = Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected boolean isNavbarCollapsed() {
        // The navbar is always kept in its collapsed form for this screen.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicking a switch cell flips its state; clicks on any other view are ignored.
        if (v instanceof GBProfilePushSwitch) ((GBProfilePushSwitch) v).toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //Not used
    }

    /**
     * Task saving the users push settings
     */
    public static class PushSettingsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Context
         */
        private final Context mContext;

        /**
         * Callback to sent result to
         */
        private final WeakReference<IDataManager.PushSettingsCallback> mCallback;

        /**
         * List of enabled push IDs
         */
        private final List<String> mEnabledSwitches;

        /**
         * List of disabled push IDs
         */
        private final List<String> mDisabledSwitches;

        /**
         * Progress dialog
         */
        private ProgressDialog mProgressDialog;

        /**
         * Constructor
         * @param context Context
         * @param callback Callback
         * @param enabledPush Enabled push
         * @param disabledPush Disabled push
         */
        public PushSettingsTask(Context context, IDataManager.PushSettingsCallback callback, List<String> enabledPush, List<String> disabledPush) {
            mContext = context;
            // A weak reference means the task does not keep the fragment alive. If the fragment
            // has been collected, the error report is dropped.
            mCallback = new WeakReference<>(callback);
            mEnabledSwitches = enabledPush;
            mDisabledSwitches = disabledPush;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show progress dialog
            mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // The non-cancelable, indeterminate dialog blocks the screen until onPostExecute
            // dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The background work uses the application context, not the activity held in mContext.
            Context context = GBApplication.getAppContext();
            // The preferences file name is the sandbox prefix followed by the shared constant, and
            // mode 0 is Context.MODE_PRIVATE.
            SharedPreferences settings = context.getSharedPreferences(GBApplication.getSandboxDirPrefix()+ CommonConstants.STAT_SHARED_PREFERENCES, 0);
            String deviceToken = settings.getString("deviceToken", "");
            // With no stored device token, no request is sent; returning false makes onPostExecute
            // report the generic error.
            if (deviceToken.isEmpty()) return false;

            Map<String, String> postData = new ArrayMap<>();
            postData.put("webzine_id", Settings.getWebzineid());
            // Each id list is sent as a JSON array string, such as ["a","b"], and an empty list
            // becomes "[]".
            postData.put("subscribe_ids", new JSONArray(mEnabledSwitches).toString());
            postData.put("unsubscribe_ids", new JSONArray(mDisabledSwitches).toString());
            postData.put("token", deviceToken);
            postData.put("user_id", GBAppUser.instance().getUserId());

            // The request goes through GBNetworkManager with the auth headers from PushAPIUtils
            // and a limit of 10000. The task succeeds only on a 2XX response.
            return GBNetworkManager.instance().get("https://api.appmaker.example/pushapi/subscribeAutoPush/", postData, PushAPIUtils.getAuthHeaders(), 10000).is2XX();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed only if it is still showing.
            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            // doInBackground always returns a non-null Boolean, so unboxing the result here cannot
            // throw.
            if (!result) {
                IDataManager.PushSettingsCallback callback = mCallback.get();
                if (callback != null) {
                    callback.onError(Languages.getErrorTitle());
                }
            }
        }
    }
}
