/*
 * Shows one order line in a checkout summary, with a thumbnail, title, info, quantity and sale and
 * strike prices. Each constructor inflates the same layout and binds the child views into the
 * fields. The caller builds a UIParameters with generateParameters(sectionId) and passes it to
 * initUI, which applies the RTL flag, fonts, separator color and thumbnail ratio and shape.
 * setPrice then fills or hides the price labels.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.PercentageImageView
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.SettingsConstants

class CommerceCheckoutOrderItemView : CommerceCheckoutBaseView {

    /**
     * Every constructor binds these from the inflated layout, so they are set before any method
     * runs.
     */
    var cellDetailContainer : GBLinearLayout
    var imageContainer : FrameLayout
    var itemImageView : PercentageImageView
    var titleTextView : GBTextView
    var infoTextView : GBTextView
    var quantityTextView : GBTextView
    var salePriceTextView : GBTextView
    var strikePriceTextView : GBTextView
    var separatorView : View

    constructor(context : Context?) : super(context) {
        // attachToRoot true puts the layout's children under this view, so the findViewById calls
        // below can find them; the inflate must come first.
        LayoutInflater.from(getContext()).inflate(R.layout.order_item_detail_cell, this, true)

        cellDetailContainer = this.findViewById(R.id.item_detail_cell_container)
        imageContainer = this.findViewById(R.id.order_details_item_image_container)
        itemImageView = this.findViewById(R.id.view_order_details_item_image)
        titleTextView = this.findViewById(R.id.view_order_details_item_title)
        infoTextView = this.findViewById(R.id.view_order_details_item_infos)
        quantityTextView = this.findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = this.findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = this.findViewById(R.id.view_order_details_item_strike_price)
        separatorView = this.findViewById(R.id.view_separator)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.order_item_detail_cell, this, true)

        cellDetailContainer = this.findViewById(R.id.item_detail_cell_container)
        imageContainer = this.findViewById(R.id.order_details_item_image_container)
        itemImageView = this.findViewById(R.id.view_order_details_item_image)
        titleTextView = this.findViewById(R.id.view_order_details_item_title)
        infoTextView = this.findViewById(R.id.view_order_details_item_infos)
        quantityTextView = this.findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = this.findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = this.findViewById(R.id.view_order_details_item_strike_price)
        separatorView = this.findViewById(R.id.view_separator)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.order_item_detail_cell, this, true)

        cellDetailContainer = this.findViewById(R.id.item_detail_cell_container)
        imageContainer = this.findViewById(R.id.order_details_item_image_container)
        itemImageView = this.findViewById(R.id.view_order_details_item_image)
        titleTextView = this.findViewById(R.id.view_order_details_item_title)
        infoTextView = this.findViewById(R.id.view_order_details_item_infos)
        quantityTextView = this.findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = this.findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = this.findViewById(R.id.view_order_details_item_strike_price)
        separatorView = this.findViewById(R.id.view_separator)
    }

    /**
     * Base initUI runs first with the section id, then the cell-specific styling is layered on
     * top.
     */
    fun initUI(uiParams: UIParameters) {
        super.initUI(uiParams.mSectionId)

        cellDetailContainer.setIsRtl(uiParams.mIsRtl)
        // Clears top and bottom padding and keeps the current left and right padding.
        setPadding(paddingLeft, 0, paddingRight, 0)

        titleTextView.setGBSettingsFont(uiParams.mItemTitleFont)
        // The quantity label shares the sale-price font rather than a font of its own.
        quantityTextView.setGBSettingsFont(uiParams.mSalePriceFont)
        infoTextView.setGBSettingsFont(uiParams.mItemSubtitleFont)
        strikePriceTextView.setGBSettingsFont(uiParams.mStrikePriceFont)
        salePriceTextView.setGBSettingsFont(uiParams.mSalePriceFont)
        separatorView.setBackgroundColor(uiParams.mSeparatorColor)

        itemImageView.setPercentageEnabled(true)
        // SQUARE and RATIO_43 both map to 1, PORTRAIT maps to 1.45, and any other format falls
        // back to 0.7.
        val ratio = when(uiParams.mThumbFormat){
            SettingsConstants.ThumbFormat.SQUARE, SettingsConstants.ThumbFormat.RATIO_43 -> 1f
            SettingsConstants.ThumbFormat.PORTRAIT -> 1.45f
            else -> 0.7f
        }
        itemImageView.setVerticalPercentageRatio(ratio)

        itemImageView.setGBSettingsShape(uiParams.mThumbShape)
    }

    /**
     * commerceBaseInfos is only tested for null here. When it is null, only the sale price is
     * hidden, and the strike label keeps whatever state it had before.
     */
    fun setPrice(salePrice: Double, strikePrice: Double, commerceBaseInfos: GBCommerceBaseInfos?) {

        if (commerceBaseInfos != null) {

            val salePriceView = this.salePriceTextView
            val strikePriceView = this.strikePriceTextView

            salePriceView.visibility = View.VISIBLE
            // Forcing LTR keeps the formatted price's digits and symbol in order inside RTL
            // layouts.
            salePriceView.textDirection = TextView.TEXT_DIRECTION_LTR
            salePriceView.text = CommerceUtils.getFormattedPrice(salePrice)

            // The strike price shows only when it is strictly positive, so 0.0 or a negative value
            // hides it with GONE, which frees its space.
            if (strikePrice > 0) {
                strikePriceView.visibility = View.VISIBLE
                strikePriceView.textDirection = TextView.TEXT_DIRECTION_LTR
                strikePriceView.text = CommerceUtils.getFormattedPrice(strikePrice)
                // OR adds the strike-through bit and keeps the other paint flags, so calling this
                // again leaves the flags the same.
                strikePriceView.paintFlags = strikePriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                strikePriceView.visibility = View.GONE
            }
        } else {
            // INVISIBLE hides the sale price but still reserves its space in the row.
            this.salePriceTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * Carries the style values read from DesignSettings for the COMMERCE_BAG design type. The
     * lateinit fonts must be filled by generateParameters before initUI reads them, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    class UIParameters(): CommonListCellBaseUIParameters() {

        lateinit var mItemTitleFont : GBSettingsFont
        lateinit var mSalePriceFont : GBSettingsFont
        lateinit var mItemSubtitleFont : GBSettingsFont
        lateinit var mStrikePriceFont : GBSettingsFont
        /**
         * Stays 0 until generateParameters runs, and the private setter limits writes to this
         * class.
         */
        var mSeparatorColor : Int = 0
            private set

        /**
         * Calls super first, then sets the checkout fonts, the separator color and the inherited
         * mThumbFormat and mThumbShape. It returns this so the result can go straight into initUI.
         */
        override fun generateParameters(sectionId: String): UIParameters {
            super.generateParameters(sectionId)
            mSeparatorColor = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mItemTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSalepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mItemSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderStrikepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mThumbShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            return this
        }
    }
}
