/*
 * Builds a commerce catalog list cell: it inflates a fixed layout into the content area it
 * inherits from CommonCell3, then styles the title, description, prices, out-of-stock label, an
 * optional thumbnail and a quick-buy button. The nested parameters class reads the section's
 * COMMERCE design settings into inherited and own fields, and initUI applies those values to the
 * views. generateParameters has to run before initUI, because initUI reads the lateinit
 * mQuickBuyButton. The thumbnail comes from one of two ViewStubs, chosen by thumb position, so it
 * exists only when thumbnails are shown.
 */
package com.obvizo.v2.commerce.core.catalog.list.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyClassicGrenadineButton
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.common.utils.ui.setStartMargin
import com.obvizo.v2.core.common.utils.ui.setTopMargin
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.cells.CommonCell3
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class CatalogListGrenadineClassicCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CommonCell3<CatalogListGrenadineClassicCell.CatalogListGrenadineUIParameters>(context, attrs, defStyleAttr) {

    private val LAYOUT_ID = R.layout.catalog_list_grenadine_classic_cell

    // Classic
    var mThumbShadow: GBBackgroundViewV2? = null
    /**
     * The lazy value is computed once, on first access, from whatever mThumbShadow holds at that
     * moment. initUI first reads it right after assigning mThumbShadow from an inflated stub.
     */
    val mThumb: GBImageView? by lazy { mThumbShadow?.findViewById<GBImageView>(R.id.cell_thumb) }

    /**
     * These lookups search the whole cell, and they resolve only after the init block has inflated
     * the layout that contains these ids.
     */
    val mTitleView: GBTextView by lazy { findViewById<GBTextView>(R.id.cell_title) }
    val mDescriptionView: GBTextView by lazy { findViewById<GBTextView>(R.id.cell_description) }
    val mStrikePriceView: GBTextView by lazy { findViewById<GBTextView>(R.id.cell_strike_price) }
    val mSalePriceView: GBTextView by lazy { findViewById<GBTextView>(R.id.cell_sale_price) }
    val mBuyButton: QuickBuyClassicGrenadineButton by lazy { findViewById<QuickBuyClassicGrenadineButton>(R.id.cell_buy_button_container) }

    val mNoStockView: GBTextView by lazy { findViewById<GBTextView>(R.id.cell_out_of_stock) }

    init {
        // attachToRoot is true, so the layout's views become children of mCellContent, which the
        // base class must already provide.
        LayoutInflater.from(context).inflate(LAYOUT_ID, mCellContent, true)
    }

    override fun initUI(uiParameters: CatalogListGrenadineUIParameters) {
        super.initUI(uiParameters)

        // One gutter value is used for the padding on all four sides and for every margin set
        // below, so the spacing stays uniform.
        val gutter = uiParameters.mCommonGutter.getDynamicGutter()
        mCellContent.setPadding(gutter, gutter, gutter, gutter)

        if (uiParameters.mShowThumb) {
            // LEFT uses the left stub. Every other position uses the right stub and also gets a
            // start margin, which separates it from the text. A ViewStub can be inflated only
            // once, so this branch expects initUI to run once per cell.
            if (uiParameters.mThumbPosition == SettingsConstants.ThumbPosition.LEFT){
                mThumbShadow = mCellContent.findViewById<ViewStub>(R.id.cell_left_thumb_shadow).inflate() as GBBackgroundViewV2
            }else{
                mThumbShadow = mCellContent.findViewById<ViewStub>(R.id.cell_right_thumb_shadow).inflate() as GBBackgroundViewV2
                mThumbShadow?.setStartMargin(uiParameters.mCommonGutter.getDynamicGutter())
            }

            // mThumb is null when the inflated shadow has no cell_thumb child, and the safe call
            // then skips shaping.
            mThumb?.setGBSettingsShape(uiParameters.mThumbShape)
        }

        mTitleView.apply {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mTitleFont)
            setStartMargin(uiParameters.mCommonGutter.getDynamicGutter())
        }

        mDescriptionView.apply {
            setIsRtl(uiParameters.mIsRtl)
            setGBSettingsFont(uiParameters.mSubtitleFont)
            setTopMargin(uiParameters.mCommonGutter.getDynamicGutter())
        }

        mStrikePriceView.apply {
            setGBSettingsFont(uiParameters.mStrikePriceFont)
        }

        mSalePriceView.apply {
            setGBSettingsFont(uiParameters.mSalePriceFont)
            setTopMargin(uiParameters.mCommonGutter.getDynamicGutter())
        }

        mNoStockView.apply {
            setGBSettingsFont(uiParameters.mNoStockFont)
            setTopMargin(uiParameters.mCommonGutter.getDynamicGutter())
        }

        // The label text comes from Languages, not from the section parameters, so every section
        // shows the same wording.
        mNoStockView.text = Languages.getCommerceProductNoStock()

        mBuyButton.apply {
            initUI(uiParameters.mQuickBuyButton, uiParameters.mIsRtl)
            // GONE rather than INVISIBLE, so a disabled button takes no room in the layout.
            visibility = if (uiParameters.mQuickBuyEnabled) View.VISIBLE else View.GONE
            setStartMargin(uiParameters.mCommonGutter.getDynamicGutter())
        }
    }

    /**
     * Holds the per-section design values for this cell. Fields with private setters change only
     * through generateParameters.
     */
    class CatalogListGrenadineUIParameters : CommonListCellBaseUIParameters() {

        var mSalePriceFont: GBSettingsFont? = null
            private set
        var mStrikePriceFont: GBSettingsFont? = null
            private set
        var mNoStockFont: GBSettingsFont? = null
            private set

        var mQuickBuyEnabled: Boolean = false
            private set
        /**
         * Reading this before generateParameters has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mQuickBuyButton: GBSettingsButton

        override fun generateParameters(sectionId: String): CatalogListGrenadineUIParameters {
            // The base runs first, so the assignments below override anything it sets for the same
            // fields.
            super.generateParameters(sectionId)
            val designType = DesignSettings.DesignType.COMMERCE

            mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(sectionId, designType)
            mBorderColor = DesignSettings.getGbsettingsSectionsDesignBorderColor(sectionId, designType)
            mBorderSize = DesignSettings.getGbsettingsSectionsDesignBorderSize(sectionId, designType, true)
            mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, designType)
            mDividerType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, designType)
            mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, designType)
            mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, designType)

            mShowThumb = DesignSettings.getGbsettingsSectionsDesignShowthumb(sectionId, designType)
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, designType)
            mThumbPosition = DesignSettings.getGbsettingsSectionsDesignThumbposition(sectionId, designType)
            mTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, designType)
            mSubtitleFont = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionId, designType)
            mNoStockFont = DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionId, designType)

            // "[PRODUCT_SHORTDESC]" is passed as the default template for the section's infos
            // content.
            mInfosContentType = DesignSettings.getGbsettingsSectionsDesignInfosTemplateWithDefault(sectionId, designType, "[PRODUCT_SHORTDESC]")
            mShowInfos = DesignSettings.getGbsettingsSectionsDesignInfosEnabled(sectionId, designType)

            mQuickBuyEnabled = DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(sectionId, designType)
            val quickBuyButtonSetting = DesignSettings.getGbsettingsSectionsDesignGrenadineQuickBuyButton(sectionId, designType)
            // Falls back to the level-1 button settings whenever the section's own quick-buy
            // button fails isSettingsValid.
            mQuickBuyButton = if (quickBuyButtonSetting.isSettingsValid) quickBuyButtonSetting else Settings.getGbsettingsButtonLevelObject(1)
            // The title size is forced to 14 on whichever button object was chosen. The safe call
            // does nothing when that button has no title font.
            mQuickBuyButton.titleFont?.setSize(14)

            mDefaultBitmap = null

            mBackgroundShape = DesignSettings.getGbsettingsSectionsDesignShape(sectionId, designType)
            // The same shape setting drives both the cell background and the thumbnail.
            mThumbShape = DesignSettings.getGbsettingsSectionsDesignShape(sectionId, designType)
            mShadow = DesignSettings.getGbsettingsSectionsDesignShadow(sectionId, designType)

            // Returns this same instance so the call can be chained or assigned directly.
            return this
        }
    }
}
