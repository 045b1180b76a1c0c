/*
 * A list cell for a bag reminder that inflates a fixed layout, keeps references to its child
 * views, and is styled and filled in by its caller. BagReminderItemUIParams reads one section's
 * fonts, thumbnail format, shape and colours. initUI applies them, gets a view model keyed by that
 * section from the hosting activity, and registers a pre-draw listener that reports the cell's
 * measured height to it. setPrice fills the price row afterwards. initUI needs an activity context
 * and parameters that were already generated.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import com.google.android.flexbox.FlexboxLayout

/**
 * Each of the three constructors inflates the same layout into this view and binds the same
 * thirteen child references, so every lateinit view field is set once any constructor returns.
 */
class BagReminderItemView : RelativeLayout {

    lateinit var foregroundView: GBRelativeLayout
    lateinit var imageContainer: FrameLayout
    lateinit var imageView: GBImageView
    lateinit var infosContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var outOfStockTextView: GBTextView
    lateinit var quantityContainer: LinearLayout
    lateinit var quantityTextView: GBTextView
    lateinit var priceContainer: FlexboxLayout
    lateinit var priceTextView: GBTextView
    lateinit var strikePriceTextView: GBTextView
    /**
     * Stays null until initUI runs, which is why the pre-draw listener reaches it through a safe
     * call.
     */
    private var mViewModel: BagReminderViewModel? = null
    lateinit var separatorView: View

    /**
     * Used when the cell is built in code. Attaching the layout to this view makes findViewById
     * search the inflated children.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)
        foregroundView = findViewById(R.id.view_foreground)
        imageContainer = findViewById(R.id.view_image_container)
        imageView = findViewById(R.id.view_iv_image)
        infosContainer = findViewById(R.id.view_infos_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        outOfStockTextView = findViewById(R.id.view_tv_out_of_stock)
        quantityContainer = findViewById(R.id.view_container_quantity)
        quantityTextView = findViewById(R.id.view_tv_quantity)
        priceContainer = findViewById(R.id.view_price_container)
        priceTextView = findViewById(R.id.view_tv_price)
        strikePriceTextView = findViewById(R.id.view_tv_strike_price)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    /**
     * Used when the cell is inflated from XML with attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)
        foregroundView = findViewById(R.id.view_foreground)
        imageContainer = findViewById(R.id.view_image_container)
        imageView = findViewById(R.id.view_iv_image)
        infosContainer = findViewById(R.id.view_infos_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        outOfStockTextView = findViewById(R.id.view_tv_out_of_stock)
        quantityContainer = findViewById(R.id.view_container_quantity)
        quantityTextView = findViewById(R.id.view_tv_quantity)
        priceContainer = findViewById(R.id.view_price_container)
        priceTextView = findViewById(R.id.view_tv_price)
        strikePriceTextView = findViewById(R.id.view_tv_strike_price)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    /**
     * Used when a default style attribute is supplied as well.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)
        foregroundView = findViewById(R.id.view_foreground)
        imageContainer = findViewById(R.id.view_image_container)
        imageView = findViewById(R.id.view_iv_image)
        infosContainer = findViewById(R.id.view_infos_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        outOfStockTextView = findViewById(R.id.view_tv_out_of_stock)
        quantityContainer = findViewById(R.id.view_container_quantity)
        quantityTextView = findViewById(R.id.view_tv_quantity)
        priceContainer = findViewById(R.id.view_price_container)
        priceTextView = findViewById(R.id.view_tv_price)
        strikePriceTextView = findViewById(R.id.view_tv_strike_price)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    /**
     * Holds the design values for one section, read with the COMMERCE_BAG design type. The setters
     * are private, so only generateParameters writes them.
     */
    class BagReminderItemUIParams : CommonListCellBaseUIParameters() {
        var salePriceFont: GBSettingsFont? = null
            private set
        var strikePriceFont: GBSettingsFont? = null
            private set
        var titleFont: GBSettingsFont? = null
            private set
        var subtitleFont: GBSettingsFont? = null
            private set
        var thumbFormat: SettingsConstants.ThumbFormat? = null
            private set
        private var backgroundColor: Int = 0
        var separatorColor: Int = 0
            private set

        /**
         * Returns this so creation and filling can be chained in one expression, such as
         * BagReminderItemUIParams().generateParameters(id).
         */
        override fun generateParameters(sectionId: String): BagReminderItemUIParams {
            super.generateParameters(sectionId)

            val type = DesignSettings.DesignType.COMMERCE_BAG
            salePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, type)
            strikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, type)
            titleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, type)
            subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, type)
            thumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, type)
            backgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, type)
            separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, type)
            mThumbShape = DesignSettings.getGbsettingsSectionsDesignShape(mSectionId, type)

            return this
        }
    }

    fun initUI(uiParams: BagReminderItemUIParams) {
        // Throws ClassCastException if the view was created with a context that is not a
        // FragmentActivity.
        val activity = context as FragmentActivity
        // Keying by section id within the activity scope means every cell of one section shares a
        // single view model instance, and so a single itemCellHeight value.
        mViewModel = ViewModelProviders.of(activity).get(uiParams.mSectionId, BagReminderViewModel::class.java)

        foregroundView.setIsRtl(Settings.getGbsettingsSectionsIsrtl(uiParams.mSectionId))

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        foregroundView.setPadding(padding, padding, padding, padding)

        titleTextView.setGBSettingsFont(uiParams.titleFont)
        // The quantity text uses the sale price font, so it matches the price next to it.
        quantityTextView.setGBSettingsFont(uiParams.salePriceFont)
        subtitleTextView.setGBSettingsFont(uiParams.subtitleFont)

        strikePriceTextView.setGBSettingsFont(uiParams.strikePriceFont)
        // Prices are forced left-to-right so the formatted amount keeps its order even when the
        // section is right-to-left.
        strikePriceTextView.textDirection = View.TEXT_DIRECTION_LTR
        priceTextView.setGBSettingsFont(uiParams.salePriceFont)
        priceTextView.textDirection = View.TEXT_DIRECTION_LTR

        separatorView.setBackgroundColor(uiParams.separatorColor)

        // The out-of-stock label is sized like the subtitle. The double-bang throws
        // NullPointerException if the subtitle font or its size is null.
        outOfStockTextView.textSize = uiParams.subtitleFont?.size?.toFloat()!!

        val layoutParams = imageView.layoutParams
        // Square and 4:3 thumbnails share one fixed height from resources. Portrait derives its
        // height from the width already in the layout, so a width of 100 px gives 150 px. Any
        // other format, or null, leaves the height as inflated.
        when (uiParams.thumbFormat) {
            SettingsConstants.ThumbFormat.SQUARE, SettingsConstants.ThumbFormat.RATIO_43 -> {
                layoutParams.height = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_image_width)
            }
            SettingsConstants.ThumbFormat.PORTRAIT -> {
                layoutParams.height = (layoutParams.width * 1.5).toInt()
            }
            else -> {}
        }
        // Assigning the params back requests a new layout, so the changed height is applied.
        imageView.layoutParams = layoutParams

        // The container gets a transparent fill with a border in the separator colour and the
        // thumbnail's corner radius. mThumbShape must be set, or the double-bang throws.
        imageContainer.background = UiUtils.createRectangleBackground(Color.TRANSPARENT, uiParams.mThumbShape!!.getRadiusBasedOnType(true), uiParams.separatorColor)
        imageView.setGBSettingsShape(uiParams.mThumbShape)
        // Report the measured cell height to the view model once the view has been laid out
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            // Returning true lets every frame draw. The listener removes itself only after a
            // height above zero has been measured, so it keeps running on each pre-draw until then
            // and reports exactly one value.
            override fun onPreDraw(): Boolean {
                if (measuredHeight > 0) {
                    mViewModel?.itemCellHeight?.value = measuredHeight

                    viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        })
    }

    /**
     * Shows the price row and formats the sale price. The strike price is shown only when it is
     * above zero. For example, setPrice(19.9, 0.0) hides the strike view, while setPrice(19.9,
     * 29.9) shows both prices.
     */
    fun setPrice(salePrice: Double, strikePrice: Double) {
        priceContainer.visibility = View.VISIBLE
        priceTextView.text = CommerceUtils.getFormattedPrice(salePrice)
        priceTextView.visibility = View.VISIBLE
        if (strikePrice > 0) {
            strikePriceTextView.visibility = View.VISIBLE
            strikePriceTextView.text = CommerceUtils.getFormattedPrice(strikePrice)
            // OR-ing adds the strike-through flag and keeps the flags already on the paint. The
            // flag is not cleared when a later call hides the view.
            strikePriceTextView.paintFlags = strikePriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            strikePriceTextView.visibility = View.GONE
        }
    }
}
