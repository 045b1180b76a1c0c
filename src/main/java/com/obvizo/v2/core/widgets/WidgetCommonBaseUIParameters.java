/*
 * Fills a widget cell's look from the settings of one widget: a fresh instance gets
 * generateWidgetParameters, which sets the inherited list-cell fields plus the widget's background
 * and vertical margins. It returns the same object, so WidgetBaseIndicator.getUIParameters can
 * create and fill it in one expression.
 */
package com.obvizo.v2.core.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The look of a widget's cells, read from the widget's settings (WidgetsSettings): its fonts,
 * colours, margins, shape and thumbnails. Subclasses read their own keys on top of these.
 */
public class WidgetCommonBaseUIParameters extends CommonListCellBaseUIParameters {

    public String mWidgetId;
    /** Background of the whole widget, with its opacity. */
    public int mWidgetBackgroundColor;
    /** Vertical margins of the widget, in pixels (the horizontal ones are mMarginLeft/Right). */
    public int mMarginTop;
    public int mMarginBottom;

    /**
     * Every field keeps its Java default (0 or null) until generateWidgetParameters runs; a zero
     * mBorderColor, for example, makes manageBorders hide all borders.
     */
    public WidgetCommonBaseUIParameters() {
    }

    public WidgetCommonBaseUIParameters generateWidgetParameters(String sectionId, String widgetId) {
        JsonNode widget = WidgetsSettings.getGbsettingsWidgets(widgetId);
        mSectionId = sectionId;
        mWidgetId = widgetId;
        // Right-to-left comes from the section when one is given, otherwise from the app-wide
        // setting.
        mIsRtl = sectionId != null ? Settings.getGbsettingsSectionsIsrtl(sectionId) : Settings.getGbsettingsIsrtl();
        mCommonGutter = Settings.getGbsettingsGutter();

        GBMargin margin = WidgetsSettings.getGbsettingsWidgetsMargin(widgetId, true);
        mMarginLeft = margin.getMarginLeft();
        mMarginRight = margin.getMarginRight();
        mMarginTop = margin.getMarginTop();
        mMarginBottom = margin.getMarginBottom();

        // The widget background colour and its separate opacity setting are merged into one colour
        // int by UiUtils.addOpacity.
        mWidgetBackgroundColor = UiUtils.addOpacity(WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(widgetId),
                WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId));
        mCellBackgroundColor = WidgetsSettings.getGbsettingsWidgetsCellbackgroundcolor(widgetId);
        mBorderColor = WidgetsSettings.getGbsettingsWidgetsBordercolor(widgetId);
        mDividerColor = WidgetsSettings.getGbsettingsWidgetsSeparatorcolor(widgetId);

        // The widget's own "shape" object wins; when it has none, the global shape settings are
        // used, and the same fallback applies to "shadow" below.
        JsonNode shape = Settings.getObject(widget, "shape");
        mBackgroundShape = new GBSettingsShape(shape != null ? shape : Settings.getGbsettingsShape());
        // Thumbnails share the background shape object, so manageThumbShapeWithUIRules rounds
        // thumbnails with the widget's own radius.
        mThumbShape = mBackgroundShape;
        JsonNode shadow = Settings.getObject(widget, "shadow");
        mShadow = new GBSettingsShadow(shadow != null ? shadow : Settings.getGbsettingsShadow());

        mTitleFont = WidgetsSettings.getGbsettingsWidgetsTitlefont(widgetId);
        mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsSubtitlefont(widgetId);
        mTextFont = WidgetsSettings.getGbsettingsWidgetsSubtitlefont(widgetId);
        // A widget without a "thumbFormat" key gets square thumbnails.
        mThumbFormat = Settings.getThumbFormat(widget, "thumbFormat", SettingsConstants.ThumbFormat.SQUARE);
        return this;
    }
}
