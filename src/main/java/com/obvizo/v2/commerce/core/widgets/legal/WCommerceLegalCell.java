/*
 * Provides the view for one legal-link row. The constructors inflate a layout holding a title text
 * view and a separator into the inherited content container, findViews keeps references to both,
 * and initUI styles them from a WCommerceLegalUIParameters. The nested parameters class reads the
 * title font, the border, separator and background colors, and the margins from the widget
 * settings of one group.
 */
package com.obvizo.v2.commerce.core.widgets.legal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

public class WCommerceLegalCell extends WidgetCommonCell {

    private static final int LAYOUT_ID = R.layout.widget_legal_cell_layout;

    private GBTextView mTextView;
    private View mSeparator;

    public WCommerceLegalCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor inflates the same layout into mContent and attaches it directly, so the
        // cell has its title and separator whichever constructor is used.
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCommerceLegalCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCommerceLegalCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    @Override
    protected void findViews() {
        mTextView = (GBTextView) findViewById(R.id.link_title);
        mSeparator = findViewById(R.id.link_separator);
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters uiInfos) {
        super.initUI(uiInfos);
        // The cast requires parameters built by WCommerceLegalUIParameters, as the legal
        // indicator's getUIParameters produces; any other WidgetCommonBaseUIParameters subclass
        // throws ClassCastException here.
        WCommerceLegalUIParameters uiParameters = (WCommerceLegalUIParameters) uiInfos;
        mTextView.setGBSettingsFont(uiParameters.mTitleFont);
        mSeparator.setBackgroundColor(uiParameters.mSeparatorColor);
    }

    public GBTextView getTextView() {
        return mTextView;
    }

    public View getSeparator() {
        return mSeparator;
    }

    /**
     * UI STUFF
     */
    public static class WCommerceLegalUIParameters extends WidgetCommonBaseUIParameters {
        public GBSettingsFont mTitleFont;
        public int mSeparatorColor;

        @Override
        public WCommerceLegalUIParameters generateWidgetParameters(String sectionId, String groupWidgetId) {
            super.generateWidgetParameters(sectionId, groupWidgetId);
            mTitleFont = WidgetsSettings.getGbsettingsWidgetsSubtitlefont(groupWidgetId);
            mBorderColor = WidgetsSettings.getGbsettingsWidgetsBordercolor(groupWidgetId);
            mSeparatorColor = WidgetsSettings.getGbsettingsWidgetsSeparatorcolor(groupWidgetId);
            // The background is the configured color with the group's configured opacity applied
            // through UiUtils.addOpacity, rather than the raw color.
            mWidgetBackgroundColor = UiUtils.addOpacity(WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(groupWidgetId),WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(groupWidgetId));

            // the margins
            GBMargin margin = WidgetsSettings.getGbsettingsWidgetsMargin(groupWidgetId,true);
            mMarginBottom = margin.getMarginBottom();
            mMarginLeft = margin.getMarginLeft();
            mMarginTop = margin.getMarginTop();
            mMarginRight = margin.getMarginRight();

            // Returning this lets callers create and fill the parameters in one expression, as
            // getUIParameters in the indicator does.
            return this;
        }
    }
}
