/*
 * A RelativeLayout that shows a labelled bag subtotal that stays current. Every constructor
 * repeats the same steps: inflate the subtotal layout into this view, bind the container and the
 * two text views, and add horizontal padding. initUI must then be called before anything is shown.
 * It applies the section's RTL flag and fonts, sets the localized label, and observes the shared
 * live bag so each new subtotal is formatted into the value view. The context given to initUI must
 * be a LifecycleOwner, because it scopes the observer.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Displays the subtotal of the bag
 */
class BagReminderSubtotalContainer : RelativeLayout {

    /**
     * Bound in each constructor from the inflated layout, so they can be used right after
     * construction.
     */
    lateinit var subtotalContainer: GBRelativeLayout
    lateinit var labelTextView: GBTextView
    lateinit var valueTextView: GBTextView

    /**
     * Holds the observer that initUI creates and registers; it stays null until then.
     */
    private var obsLiveBag: Observer<GBBag?>? = null

    constructor(context: Context?) : super(context){
        // Inflating with attachToRoot true adds the layout's children to this view, which is why
        // findViewById on this finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_subtotal_layout, this, true)

        subtotalContainer =
            this.findViewById(R.id.subtotal_container) as GBRelativeLayout
        labelTextView =
            this.findViewById(R.id.view_tv_subtotal_label) as GBTextView
        valueTextView =
            this.findViewById(R.id.view_tv_subtotal_value) as GBTextView

        // Only left and right get the padding; top and bottom are set to zero.
        val padding = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_subtotal_layout, this, true)

        subtotalContainer =
            this.findViewById(R.id.subtotal_container) as GBRelativeLayout
        labelTextView =
            this.findViewById(R.id.view_tv_subtotal_label) as GBTextView
        valueTextView =
            this.findViewById(R.id.view_tv_subtotal_value) as GBTextView

        val padding = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_subtotal_layout, this, true)

        subtotalContainer =
            this.findViewById(R.id.subtotal_container) as GBRelativeLayout
        labelTextView =
            this.findViewById(R.id.view_tv_subtotal_label) as GBTextView
        valueTextView =
            this.findViewById(R.id.view_tv_subtotal_value) as GBTextView
        val padding = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    /**
     * context is cast to LifecycleOwner; a context that is not one makes the cast throw.
     */
    fun initUI(sectionId: String, context: Context?) {
        subtotalContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val expressHeaderTitleFont =
            DesignSettings.getGbsettingsSectionsDesignHeadertitlefont(sectionId, designType)
        labelTextView.setGBSettingsFont(expressHeaderTitleFont)

        val valueFont = DesignSettings.getGbsettingsSectionsDesignSubtotalpricefont(sectionId, designType)
        valueTextView.setGBSettingsFont(valueFont)

        labelTextView.setText(Languages.getCommerceBagSubtotal())
        // Forces left-to-right so the formatted price keeps its character order even when the
        // section is right-to-left.
        valueTextView.setTextDirection(View.TEXT_DIRECTION_LTR)

        obsLiveBag = Observer { gbBag ->
            if (gbBag?.subtotalValue != null) {
                valueTextView.setText(CommerceUtils.getFormattedPrice(gbBag.subtotalValue))
            }
        }

        // LiveData sends its current value once the owner is started, so an existing subtotal
        // shows at once. The observer is removed automatically when the owner is destroyed.
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe(context as LifecycleOwner, obsLiveBag!!)
    }
}
