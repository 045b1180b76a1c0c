/*
 * A quick-buy widget that inflates a layout holding a buy button and a progress bar, and wires
 * them up in initUI. For a variant with no option values, a click checks the current bag's stock,
 * tracks a cart event, shows loading and sends a one-unit add-to-cart request; its callback clears
 * loading on the UI thread. Variants with option values open the quick-buy popup instead. A bag
 * observer keeps hasMoreStock and the enabled state current, and setIsLoading reads hasMoreStock
 * so that ending a load never re-enables a button that has no more stock.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.common.quickbuy.QuickBuyPopupManager
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.modules.commerce.data.types.BagActionType
import com.obvizo.v2.modules.commerce.data.types.BagRequestType

class QuickBuyContainer : RelativeLayout {

    lateinit var buyButton: GBButtonIcon
    lateinit var progressBar : ProgressBar

    /**
     * Starts true and only the bag observer lowers it, for variants without option values.
     */
    var hasMoreStock = true

    /**
     * Kept so that the next initUI call can detach it from the bag live data.
     */
    private var mBagObserver: Observer<GBBag>? = null

    /**
     * Each constructor inflates the same layout into this view and looks up both children, so
     * buyButton and progressBar are set before initUI runs.
     */
    constructor(context: Context?): super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.quick_buy_container, this, true)
        buyButton = findViewById(R.id.quick_buy_button)
        progressBar = findViewById(R.id.view_progress_bar_loading)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.quick_buy_container, this, true)
        buyButton = findViewById(R.id.quick_buy_button)
        progressBar = findViewById(R.id.view_progress_bar_loading)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        LayoutInflater.from(this.context).inflate(R.layout.quick_buy_container, this, true)
        buyButton = findViewById(R.id.quick_buy_button)
        progressBar = findViewById(R.id.view_progress_bar_loading)
    }

    /**
     * May be called again for another variant; the click listener and the bag observer are both
     * replaced.
     */
    fun initUI(uiParams : UIParams, variant : GBVariant){

        // Set style
        GBButtonGlobalStyleHelper.startHelperButton(buyButton).styleButtonWithLevel(2, uiParams.quickBuyButtonSettings)

        buyButton.text = Languages.getCommerceQuickBuyAddToCart()
        buyButton.textView.maxLines = 1
        buyButton.textView.ellipsize = TextUtils.TruncateAt.END

        buyButton.setOnClickListener { view ->
            when {
                variant.option_values.isEmpty() -> {
                    // Requires the bag live data to already hold a value, since this non-null cast
                    // throws on null; when the bag reports no more stock, the click does nothing.
                    val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value as GBBag
                    if(bag.hasVariantMoreStock(variant.id)) {
                        if(StatsManager.getInstance().commerceStatsManager != null) StatsManager.getInstance().commerceStatsManager.trackCartEvent(variant, 1, BagActionType.ADD)
                        setIsLoading(true)
                        // The callback may arrive off the main thread, so it hops to the UI thread
                        // through the button's Activity context before clearing loading.
                        val onBuyResult: (CommerceAPIResponse<*>) -> Unit = {
                            with((buyButton.context as Activity)) {
                                runOnUiThread {
                                    setIsLoading(false)
                                }
                            }
                        }
                        CommerceRepository.getInstance().addToCartRequest(variant, 1, 1, BagRequestType.PUT, false, BagActionType.ADD, onBuyResult)
                    }
                }
                else -> {
                    // Passes the section, product and variant ids to the popup instead of adding
                    // directly.
                    QuickBuyPopupManager.initalizePopup(buyButton.context, uiParams.sectionId, variant.product.id, variant.id)
                }
            }
        }

        val bagLiveData = CommerceRepository.getInstance().bagRepository.gbBagLive
        // The view's context must be a LifecycleOwner, or this cast throws; the observer stops
        // with that owner's lifecycle. It replaces the one from this view's previous initUI.
        mBagObserver?.let { bagLiveData.removeObserver(it) }
        val bagObserver = Observer<GBBag> {
                    bag ->
                    bag?.let {
                        if (variant.option_values.isEmpty()) {
                            // For example, a variant that has stock but whose bag reports no more
                            // of it gives false. This disables the container and, through
                            // setEnabled, the button.
                            hasMoreStock = variant.hasStock() && bag.hasVariantMoreStock(variant.id)
                            isEnabled = variant.hasStock() && bag.hasVariantMoreStock(variant.id)
                        }
                    }
                }
        mBagObserver = bagObserver
        bagLiveData.observe(context as LifecycleOwner, bagObserver)

        // Leaves the view not loading: the label is restored, and the view is enabled only if
        // hasMoreStock.
        setIsLoading(false)
    }

    override fun setEnabled(newState: Boolean) {
        super.setEnabled(newState)
        buyButton.isEnabled = newState
        // A disabled button is drawn at 40% opacity.
        buyButton.alpha = if(newState) 1.0f else 0.4f
    }

    fun setIsLoading(isLoading : Boolean) {
        // With isLoading false and hasMoreStock false, this still yields false, so finishing a
        // request keeps an out-of-stock button disabled.
        isEnabled = !isLoading && hasMoreStock
        buyButton.text = if(isLoading) "" else Languages.getCommerceQuickBuyAddToCart()
        // The label is cleared while loading, and the spinner shows only if the button itself is
        // visible.
        progressBar.visibility = if(isLoading && buyButton.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }
}
