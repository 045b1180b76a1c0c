/*
 * Builds one slideshow cell of a catalog widget and styles it from per-widget settings. Each
 * constructor inflates the cell layout into mContent and caches its child views.
 * CatalogSlideshowCellUIparams.generateWidgetParameters reads the settings for one widget id, and
 * initUI then applies them to the cached views. generateWidgetParameters must run before initUI,
 * because initUI reads the lateinit noStockFont, which is set only there.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.obvizo.v2.R as CoreR
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell
import com.obvizo.v2.data.SettingsConstants

/**
 * The child views are bound in the constructors, so every public getter returns the same instance
 * for the cell's whole life.
 */
class WCatalogSlideshowCell : WidgetCommonCell {

    /**
     * Holds the image overlay chosen by mEffectImage; initUI also drops the thumbnail alpha to 0.5
     * so the overlay shows through.
     */
    var effectContainer: FrameLayout
    var thumbnailImageView: GBImageView
    var infosContainer: LinearLayout
    var titleTextView: GBTextView
    var subtitleTextView: GBTextView
    var cellButton: GBButtonIcon
    var soldOutTextView: GBTextView

    /**
     * All three constructors repeat the same inflate-and-bind steps, so a new child view or id
     * change must be made in each of them.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

        // The layout is attached to mContent with attachToRoot true, so the findViewById calls on
        // the cell itself reach these children.
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_slideshow_cell, mContent, true)

        effectContainer = findViewById(R.id.view_effect_container)
        thumbnailImageView = findViewById(R.id.view_widget_cell_thumbnail)

        infosContainer = findViewById(R.id.view_widget_cell_infos_container)

        titleTextView = findViewById(R.id.view_widget_cell_title)
        subtitleTextView = findViewById(R.id.view_widget_cell_subtitle)
        cellButton = findViewById(R.id.view_widget_cell_button)
        soldOutTextView = findViewById(R.id.view_widget_cell_sold_out_label)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        LayoutInflater.from(context).inflate(R.layout.widget_catalog_slideshow_cell, mContent, true)

        effectContainer = findViewById(R.id.view_effect_container)
        thumbnailImageView = findViewById(R.id.view_widget_cell_thumbnail)

        infosContainer = findViewById(R.id.view_widget_cell_infos_container)

        titleTextView = findViewById(R.id.view_widget_cell_title)
        subtitleTextView = findViewById(R.id.view_widget_cell_subtitle)
        cellButton = findViewById(R.id.view_widget_cell_button)
        soldOutTextView = findViewById(R.id.view_widget_cell_sold_out_label)

    }

    constructor(context: Context) : super(context) {

        LayoutInflater.from(context).inflate(R.layout.widget_catalog_slideshow_cell, mContent, true)

        effectContainer = findViewById(R.id.view_effect_container)

        thumbnailImageView = findViewById(R.id.view_widget_cell_thumbnail)

        infosContainer = findViewById(R.id.view_widget_cell_infos_container)

        titleTextView = findViewById(R.id.view_widget_cell_title)
        subtitleTextView = findViewById(R.id.view_widget_cell_subtitle)
        cellButton = findViewById(R.id.view_widget_cell_button)
        soldOutTextView = findViewById(R.id.view_widget_cell_sold_out_label)
    }

    fun getViewImageThumbnail(): GBImageView {
        return thumbnailImageView
    }

    /**
     * Kept empty because view lookup is already done in the constructors.
     */
    override fun findViews() {

    }

    fun getViewTextTitle(): GBTextView {
        return titleTextView
    }

    fun getViewTextSubtitle(): GBTextView {
        return subtitleTextView
    }

    fun getViewButton(): GBButtonIcon {
        return cellButton
    }

    /**
     * Call after generateWidgetParameters on the same parameters object; super.initUI runs first
     * so the base cell styling is in place before these overrides.
     */
    fun initUI(uiParameters: CatalogSlideshowCellUIparams) {
        super.initUI(uiParameters)
        titleTextView.setGBSettingsFont(uiParameters.mTitleFont)
        subtitleTextView.setGBSettingsFont(uiParameters.mSubtitleFont)

        // The cast requires mContent to sit in a FrameLayout; any other parent's layout params
        // throw ClassCastException. Example: a 1080 px screen with left and right margins of 16
        // gives a width of 1048 px.
        val params = mContent.layoutParams as FrameLayout.LayoutParams
        params.width = UiUtils.getScreenWidth(context) - uiParameters.mMarginLeft - uiParameters.mMarginRight
        mContent.layoutParams = params

        invalidate()

        // Only centered alignment changes gravity here; any other alignment leaves the gravities
        // set by the layout.
        if (uiParameters.getHorizontalAlign().getGravityRTL() == Gravity.CENTER_HORIZONTAL) {
            infosContainer.gravity = Gravity.CENTER
            titleTextView.gravity = Gravity.CENTER
            subtitleTextView.gravity = Gravity.CENTER
            soldOutTextView.gravity = Gravity.CENTER
        }
        // The same common padding is used on the left and right, with no vertical padding.
        infosContainer.setPadding(resources.getDimensionPixelOffset(CoreR.dimen.widget_common_padding), 0, resources.getDimensionPixelOffset(CoreR.dimen.widget_common_padding), 0)

        titleTextView.textAlignment = uiParameters.getTextAlignment()
        subtitleTextView.textAlignment = uiParameters.getTextAlignment()

        cellButton.setText(uiParameters.buttonTitle)
        cellButton.setBackgroundResource(CoreR.drawable.edit_text_rounded_border)
        // Applies style level 2 from actionButtonSettings after the rounded border background,
        // which it may override.
        cellButton.styleButtonWithLevel(2, uiParameters.actionButtonSettings)

        // buttonDisplay defaults to false, so the button stays hidden unless the settings enable
        // it.
        cellButton.visibility = if (uiParameters.buttonDisplay) View.VISIBLE else View.GONE

        mContent.setBackgroundColor(Color.TRANSPARENT)
        mWidgetContent.setBackgroundColor(Color.TRANSPARENT)

        // 1: gradient overlay, 2: black overlay
        when (uiParameters.mEffectImage) {
            // Any value other than 1 or 2 touches neither the effect container nor the thumbnail
            // alpha, so a reused cell keeps what an earlier call set.
            1 -> {
                effectContainer.background = UiUtils.generateGradientBackground(uiParameters.mGrandient)
                thumbnailImageView.alpha = 0.5f
            }
            2 -> {
                effectContainer.setBackgroundColor(Color.BLACK)
                thumbnailImageView.alpha = 0.5f
            }
        }

        // The sold-out label always starts hidden after initUI, whatever the stock state.
        soldOutTextView.text = Languages.getCommerceProductNoStock()
        soldOutTextView.setGBSettingsFont(uiParameters.noStockFont)
        soldOutTextView.textAlignment = uiParameters.getTextAlignment()
        soldOutTextView.gravity = soldOutTextView.gravity
        soldOutTextView.visibility = View.GONE
    }

    // class generating UI parameters
    class CatalogSlideshowCellUIparams : WidgetCommonBaseUIParameters() {

        /**
         * These defaults hold until generateWidgetParameters overwrites them.
         */
        private var horizontalAlign: SettingsConstants.HorizontalAlign = SettingsConstants.HorizontalAlign.LEFT
        var buttonDisplay: Boolean = false
            private set
        private var textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        lateinit var noStockFont: GBSettingsFont

        private var mCellOpacity = 1f
        private var mWidgetBackgroundOpacity = 1f
        private var mCellBackgroundOpacity = 1f
        var actionButtonSettings = GBSettingsButton()
            private set
        /**
         * Fallback title, replaced by the configured title on every generateWidgetParameters call.
         */
        var buttonTitle = "Buy now"
            private set
        var mGrandient = GBSettingsGradient()
            private set
        /**
         * Defaults to 1, the gradient overlay, per the effect codes handled in initUI.
         */
        var mEffectImage = 1
            private set

        fun getTextAlignment(): Int {
            return textAlignment
        }

        fun getHorizontalAlign(): SettingsConstants.HorizontalAlign {
            return horizontalAlign
        }

        /**
         * The base parameters are generated first, then the widget-specific values; returning this
         * lets the caller chain straight into initUI.
         */
        override fun generateWidgetParameters(sectionId: String, widgetId: String): CatalogSlideshowCellUIparams {
            super.generateWidgetParameters(sectionId, widgetId)
            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId)
            // The fallback here is VIEW_START, while the field's default before this call is
            // TEXT_START.
            textAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_VIEW_START)
            mCellOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId)
            mWidgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId)
            mCellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId)
            actionButtonSettings = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId)
            buttonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(widgetId)
            buttonDisplay = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetId)
            mGrandient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId)
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId)

            // This is the only assignment of the lateinit font; reading it earlier throws
            // UninitializedPropertyAccessException.
            noStockFont = WidgetsSettings.getGbsettingsWidgetsNoStockFont(widgetId)

            // The default thumbnail bitmap is fetched through DataManager using the image URL
            // stored in this widget's settings.
            mDefaultBitmap = DataManager.instance().getSettingsBitmap(WidgetsSettings.getGbsettingsWidgetsDefaultthumbImageurl(widgetId))
            return this
        }
    }
}
