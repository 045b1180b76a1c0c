/*
 * Backs a ListView of push messages and reads rows directly from the owning
 * ProfileCustomerPushFragment's list on each call, so it holds no copy of the data. The section's
 * commerce-profile design settings for title font, date font and separator are read once in the
 * constructor and given to each new ProfileCustomerPushsListCell. Each row is then refreshed with
 * the push at its position and given a bottom separator unless it is the last row.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushFragment;
import com.obvizo.v2.commerce.core.users.profile.views.ProfileCustomerPushsListCell;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class ProfileCustomerPushsListAdapter extends BaseAdapter {

    private Context mContext;
    private GBSettingsFont mTitleFont;
    private GBSettingsFont mDateFont;
    ProfileCustomerPushFragment mUsersListClassic;
    private String mSectionId;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;

    public ProfileCustomerPushsListAdapter(ProfileCustomerPushFragment usersListClassic, String sectionId) {
        mUsersListClassic = usersListClassic;
        // The fragment's activity at construction time; it is null if the fragment was not yet
        // attached, and it is used to build every new cell.
        mContext = usersListClassic.getActivity();
        mSectionId = sectionId;
        mTitleFont = DesignSettings.getGbsettingsSectionsDesignPushTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mDateFont = DesignSettings.getGbsettingsSectionsDesignPushDatefont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mDividerType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
    }

    @Override
    public int getCount() {
        // The count reflects the fragment's list at call time, and the ListView only sees changes
        // to it after the adapter is notified.
        return mUsersListClassic.getmListItems().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Because the position is used as the id, ids change whenever items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, and initUI runs only for a new cell because the
        // styling is the same on every row.
        if (convertView == null) {
            convertView = new ProfileCustomerPushsListCell(mContext);
            ((ProfileCustomerPushsListCell) convertView).initUI(mTitleFont, mDateFont, mDividerType, mDividerColor, mSectionId);
        }

        GBLog.d(null, "itemPosition = " + position);

        int itemCount = getCount();
        ((ProfileCustomerPushsListCell) convertView).refresh(mUsersListClassic.getmListItems().get(position));

        ((ProfileCustomerPushsListCell) convertView).showBorders(false, false, false, position != (itemCount - 1));

        return convertView;
    }
}
