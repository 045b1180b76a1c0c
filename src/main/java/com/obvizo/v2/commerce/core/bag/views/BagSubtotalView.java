/*
 * Subtotal row of the bag: a label, a value and an info line, styled from COMMERCE_BAG design
 * settings. UIParams gathers the three fonts for a section, and initUI applies them along with the
 * section's RTL flag. setSubtotalValue replaces the value text, which the caller passes already
 * formatted.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public class BagSubtotalView extends GBRelativeLayout {

    private static final int LAYOUT_ID = R.layout.commerce_bag_subtotal_layout;

    public GBTextView mTVSubtotalLabel;
    public GBTextView mTVSubtotalValue;

    public GBTextView mTVSubtotalBottomInfos;

    public BagSubtotalView(Context context) {
        super(context);
        initializeLayout();
    }

    public BagSubtotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public BagSubtotalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mTVSubtotalLabel = (GBTextView) findViewById(R.id.tv_subtotal_label);
        mTVSubtotalValue = (GBTextView) findViewById(R.id.tv_subtotal_value);
        mTVSubtotalBottomInfos = (GBTextView) findViewById(R.id.subtotal_info_label);

        // Horizontal padding only, using the bag item padding so the subtotal aligns with the item
        // rows.
        int padding = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding);
        setPadding(padding, 0, padding, 0);
    }


    public void initUI(UIParams uiParams) {
        // The row mirrors for RTL sections, but the amount stays left-to-right so its digits and
        // currency sign keep their order.
        setIsRtl(Settings.getGbsettingsSectionsIsrtl(uiParams.mSectionId));
        mTVSubtotalLabel.setGBSettingsFont(uiParams.headerTitleFont);
        mTVSubtotalValue.setGBSettingsFont(uiParams.subtotalPriceFont);
        mTVSubtotalBottomInfos.setGBSettingsFont(uiParams.textFont);

        mTVSubtotalValue.setTextDirection(TEXT_DIRECTION_LTR);
    }

    public void setSubtotalValue(String subtotalValue) {
        mTVSubtotalValue.setText(subtotalValue);
    }


    /**
     * Font set for the subtotal row; generateParameters fills it from the section settings and
     * returns this same object.
     */
    public static class UIParams extends CommonListCellBaseUIParameters {

        public GBSettingsFont subtotalPriceFont;
        public GBSettingsFont headerTitleFont;
        public GBSettingsFont textFont;

        @Override
        public UIParams generateParameters(String sectionId) {
            super.generateParameters(sectionId);
            subtotalPriceFont = DesignSettings.getGbsettingsSectionsDesignSubtotalpricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            headerTitleFont = DesignSettings.getGbsettingsSectionsDesignHeadertitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            textFont = DesignSettings.getGbsettingsSectionsDesignTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);

            return this;
        }
    }
}
