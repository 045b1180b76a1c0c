/*
 * A spinner that shows a card's brand icon and, when the card is co-branded, opens a dropdown for
 * picking a brand. notifyCoBrandedCardsChanged rebuilds the adapter's itemsList in place and
 * enables the spinner only when there is more than one brand. setBrandIcon stores the icon, tint
 * and arrow state in the adapter for the collapsed view. setRowsTextColor has to be called before
 * notifyCoBrandedCardsChanged, because the color is copied into each item only when the list is
 * built.
 */
package com.obvizo.v2.commerce.core.common.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import com.obvizo.gbuikit.utils.dpToPx
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.common.StripeUtils
import com.obvizo.v2.core.common.utils.ui.GutterType
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.common.utils.ui.setStartMargin
import com.obvizo.v2.core.common.views.CustomSelectionSpinner
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBCardBrand
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.data.Settings

class GBCoBrandedCardView : CustomSelectionSpinner {

    data class CoBrandedCardItem(
        val cardBrand: String,
        val rowTextColor: Int? = null,
        val cardIcon: Drawable? = null,
    )

    /**
     * Copied into each item at build time, so changing it later leaves existing rows unchanged.
     */
    private var rowTextColor: Int = 0
    private val spinnerAdapter: CoBrandedCardSpinnerAdapter

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) :
            super(context, attributeSet, 1) {
        spinnerAdapter = CoBrandedCardSpinnerAdapter(context)
        adapter = spinnerAdapter
        isClickable = true
        // Stays disabled until notifyCoBrandedCardsChanged receives more than one brand.
        isEnabled = false
        elevation = 24.dpToPx.toFloat()
        /**
         * Fixed white background for the dropdown popup
         */
        setPopupBackgroundResource(android.R.color.white)
    }


    fun getBrands() : List<CoBrandedCardItem> = spinnerAdapter.itemsList

    fun setRowsTextColor(rowTextColor : Int) {
        this.rowTextColor = rowTextColor
    }

    fun setBrandIcon(drawable: Drawable, tintColor: Int, isCoBranded: Boolean) {
        spinnerAdapter.setBrandIcon(drawable, tintColor, isCoBranded)
    }


    /**
     * For brands [A, B] the list becomes [prompt, A, B]; for zero or one brand it stays empty, and
     * getCount still reports one row.
     */
    fun notifyCoBrandedCardsChanged(coBrandedCards: List<GBCardBrand>) {
        // Enabled only in case of co-branded cards
        this.isEnabled = coBrandedCards.size > 1
        val items = spinnerAdapter.itemsList
        items.clear()
        if (coBrandedCards.size > 1) {
            // Prompt row at position 0 has no icon, so its dropdown row hides the icon view.
            items.add(CoBrandedCardItem(
                cardBrand = Languages.getSelectCardBrand()
            ))
            coBrandedCards.forEach { cardBrand ->
                items.add(CoBrandedCardItem(
                    cardBrand = cardBrand.displayName,
                    rowTextColor = this.rowTextColor,
                    cardIcon = StripeUtils.getSvgBrandIcon(cardBrand.displayName),
                ))
            }

        }
        spinnerAdapter.notifyDataSetChanged()
    }

    class CoBrandedCardSpinnerAdapter(context: Context) :
        ArrayAdapter<CoBrandedCardItem>(context, R.layout.co_branded_card_dropdown) {

        /**
         * The outer view mutates this list directly; ArrayAdapter's own storage is not used, so
         * getCount and getItem are overridden to read from here.
         */
        val itemsList = ArrayList<CoBrandedCardItem>()

        private var cardIcon: Drawable? = null
        private var tintColor: Int = 0
        private var isCoBranded: Boolean = false

        init {
            setDropDownViewResource(R.layout.co_branded_card_item)
        }

        override fun getCount(): Int {
            // Reports one row for an empty list so the spinner still has a position whose
            // collapsed view can draw the brand icon; getItem supplies a blank item for it.
            return if (itemsList.isEmpty()) 1 else itemsList.size
        }

        fun setBrandIcon(cardIcon: Drawable, tintColor: Int, isCoBranded: Boolean) {
            this.cardIcon = cardIcon
            this.tintColor = tintColor
            this.isCoBranded = isCoBranded
            this.notifyDataSetChanged()
        }

        override fun getDropDownView(
            position: Int, convertView: View?, parent: ViewGroup
        ): View {
            // Rows are inflated only when there is no recycled view, so padding and margin are
            // reapplied on every call.
            val view = convertView
                ?: LayoutInflater.from(context)
                    .inflate(R.layout.co_branded_card_item, parent, false)
            val space = Settings.getGbsettingsGutter().getDynamicGutter()
            // With a gutter of 16, position 0 gets 16 on top, the last row gets 16 at the bottom,
            // and every other edge gets 8, so adjacent rows sum to one gutter.
            view.setPadding(
                space,
                if (position == 0) space else space / 2, // half gutter for top
                space,
                if (position == itemsList.size - 1) space else space / 2 // half gutter for bottom
            )
            val cardIcon = view.findViewById<GBImageView>(R.id.co_branded_card_icon)
            val cardIconDrawable = getItem(position).cardIcon
            cardIcon.setImageDrawable(cardIconDrawable)
            // Hides the icon view when the item has no drawable, as with the prompt row.
            cardIcon.isVisible = cardIconDrawable != null

            val cardBrand = view.findViewById<GBTextView>(R.id.co_branded_card_brand)
            cardBrand.setStartMargin(Settings.getGbsettingsGutter().getDynamicGutter(GutterType.HALF))
            cardBrand.text = getItem(position).cardBrand
            return view
        }

        /**
         * The collapsed view ignores position and draws the adapter-wide icon set by setBrandIcon,
         * not the selected item's icon.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView
                ?: LayoutInflater.from(context)
                    .inflate(R.layout.co_branded_card_dropdown, parent, false)

            view.findViewById<GBImageView>(R.id.co_branded_card_icon)
                .setImageDrawable(cardIcon)

            val arrowView = view.findViewById<GBImageView>(R.id.co_branded_card_selection_icon)
            // The arrow image is loaded only when the card is co-branded; otherwise the view is
            // just hidden.
            arrowView.isVisible = isCoBranded
            if (isCoBranded) {
                arrowView
                    .setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon("arrow_drop_down",tintColor)))
            }
            return view
        }


        override fun getItem(position: Int): CoBrandedCardItem {
            // An out-of-range position, such as 0 on an empty list, yields a blank item instead of
            // throwing.
            return itemsList.getOrNull(position) ?: CoBrandedCardItem(cardBrand = "")
        }
    }
}
