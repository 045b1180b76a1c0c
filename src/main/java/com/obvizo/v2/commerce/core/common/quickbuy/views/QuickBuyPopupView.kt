/*
 * Inflates the quick buy popup layout into this RelativeLayout, binds its child views to public
 * fields, and styles them from per-section design settings. Construction inflates and binds, and
 * initUI must follow before the popup is shown. initUI reads every style from DesignSettings under
 * the COMMERCE_PRODUCTDETAILS design type for the given section. Where settings are missing, it
 * falls back to global Settings values. The add-to-cart button receives the same section and view
 * model and styles itself.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIPadding
import com.obvizo.gbuikit.styles.GBUISpinnerStyle
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDetailsAddtocartButton
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import com.google.android.flexbox.FlexboxLayout

/**
 * View handling the content display of the quick buy popup
 */
class QuickBuyPopupView : RelativeLayout {

    companion object

    /**
     * An instance property declared above the init block, so it is already set when init runs;
     * property initializers and init blocks run in declaration order.
     */
    private val LAYOUT_ID = R.layout.quick_buy_popup_view

    /**
     * All constructors chain to the three-argument form, which passes defStyleAttr 0 to the
     * RelativeLayout constructor when none is given.
     */
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The lateinit view fields below are assigned in the init block, so they can be used as soon
     * as construction finishes.
     */
    lateinit var dismissLayer: View

    lateinit var quickBuyContainer: LinearLayout

    lateinit var titleTextView: GBTextView

    lateinit var closeButtonContainer: LinearLayout

    lateinit var closeButton: GBImageView

    lateinit var separatorView: View

    lateinit var productImageView: GBImageView

    lateinit var productNameTextView: GBTextView

    lateinit var priceContainer: FlexboxLayout

    lateinit var strikePriceTextView: GBTextView

    lateinit var priceTextView: GBTextView

    lateinit var optionsList: GBRecyclerView

    lateinit var quantityDropdown: GBMatDropdown

    lateinit var addtocartButton: CatalogProductDetailsAddtocartButton

    lateinit var outOfStockTextView: GBTextView

    init {
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can reach them; inflation must come before those lookups.
        LayoutInflater.from(context).inflate(
            LAYOUT_ID,
            this,
            true
        )
        dismissLayer = findViewById(R.id.dismiss_layer)
        quickBuyContainer = findViewById(R.id.view_quick_buy_container)
        titleTextView = findViewById(R.id.view_popup_title)
        closeButtonContainer = findViewById(R.id.view_close_button_container)
        closeButton = findViewById(R.id.view_close_button)
        separatorView = findViewById(R.id.view_separator)
        productImageView = findViewById(R.id.view_product_image)
        productNameTextView = findViewById(R.id.view_product_name)
        priceContainer = findViewById(R.id.view_price_container)
        strikePriceTextView = findViewById(R.id.view_strike_price)
        priceTextView = findViewById(R.id.view_price)
        optionsList = findViewById(R.id.view_options_list)
        quantityDropdown = findViewById(R.id.view_quantity_dropdown)
        addtocartButton = findViewById(R.id.view_add_to_card_button)
        outOfStockTextView = findViewById(R.id.view_out_of_stock)
    }

    /**
     * Call once after construction. sectionId selects which section's design settings apply, and
     * viewModel is used only by the add-to-cart button.
     */
    fun initUI(sectionId: String, viewModel: ProductDetailsViewModel) {
        // A section background of 0 is treated as unset and replaced by the global background
        // color.
        quickBuyContainer.setBackgroundColor(
            DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
            )
                .let { if (it != 0) it else Settings.getGbsettingsBackgroundcolor() })

        //get fonts color from settings
        val font = DesignSettings.getGbsettingsSectionsDesignTitlefont(
            sectionId,
            DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
        ).apply {
            // The section title font keeps its other settings, but its size is forced to 24. Its
            // color is reused below for the popup title and the close icon.
            size = 24
        }
        productNameTextView.gbSettingsFont = font

        val salePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(
            sectionId,
            DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
        )
        val strikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(
            sectionId,
            DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
        )
        // Both price fonts are forced to size 18 whatever the settings hold, so sale and strike
        // prices line up in the price container.
        salePriceFont.size = 18
        strikePriceFont.size = 18
        priceTextView.gbSettingsFont = salePriceFont
        strikePriceTextView.gbSettingsFont = strikePriceFont

        //get add to cart button settings
        val addToCartButonSettings = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(
            sectionId,
            DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
        )

        //Set quantity dropdown style
        quantityDropdown.apply {
            primaryColor = GBUIColor(
                DesignSettings.getGbsettingsSectionsDesignQuantitycolor(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
                )
            )
            secondaryColor = GBUIColor(
                DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
                )
            )
            // The dropdown border follows the add-to-cart button's style so the two controls
            // match. Any other style leaves borderType unchanged.
            when (addToCartButonSettings.style) {
                SettingsConstants.ButtonStyleV2.SQUARE -> borderType =
                    GBUISpinnerStyle.BorderType.SQUARE
                SettingsConstants.ButtonStyleV2.ROUNDED -> borderType =
                    GBUISpinnerStyle.BorderType.ROUNDED
                SettingsConstants.ButtonStyleV2.SQUARE_ROUNDED -> borderType =
                    GBUISpinnerStyle.BorderType.SQUAREROUNDED
                else -> {
                    // nothing
                }
            }

            dropdownWidth =
                resources.getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width)
            // spinnerSyle is nullable. When it is null, these padding, centering and width tweaks
            // are skipped without error.
            spinnerSyle?.contentPadding = GBUIPadding(0, 0, 0, 0)
            spinnerSyle?.centerContent = true
            spinnerSyle?.valueMaxEms = 2
        }

        addtocartButton.initUI(sectionId, viewModel)

        titleTextView.setTextColor(font.color)
        // SRC_IN keeps the icon's shape and replaces its color with the title font color.
        closeButton.drawable.colorFilter = PorterDuffColorFilter(font.color, PorterDuff.Mode.SRC_IN)

        separatorView.setBackgroundColor(Settings.getGbsettingsSeparatorcolor())

        // The dropdown is only ever hidden here. When quantity is enabled, its visibility stays as
        // the layout defines it.
        if (!DesignSettings.getGbsettingsSectionsDesignQuantityEnabled(
                sectionId,
                DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
            )
        ) {
            quantityDropdown.visibility = View.GONE
        }

        // The out-of-stock label gets its localized text and font now but starts hidden. Nothing
        // in initUI makes it visible.
        outOfStockTextView.apply {
            text = Languages.getCommerceProductNoStock()
            gbSettingsFont =
                (DesignSettings.getGbsettingsSectionsDesignNoStockFont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
                ))
            visibility = View.GONE
        }

        // The product image takes its shape from the section's design settings.
        productImageView.setGBSettingsShape(
            DesignSettings.getGbsettingsSectionsDesignShape(
                sectionId,
                DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
            )
        )
    }
}
