package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ProgressBar

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.common.quickbuy.QuickBuyPopupManager
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.modules.commerce.data.types.BagActionType
import com.obvizo.v2.modules.commerce.data.types.BagRequestType

/**
 * Custom view that implements a quick buy button like the one used in Grenadine for the classic section
 */
class QuickBuyClassicGrenadineButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GBConstraintLayout(context, attrs, defStyle) {

    enum class ButtonState {
        IDLE, LOADING, SUCCESS
    }

    private val ANIMATION_DURATION: Long = 250
    private val SUCCESS_STATE_DURATION: Long = 1000

    private val mBuyButton: GBButtonIcon
    private val mProgressBar: ProgressBar
    private val mSuccessIcon: GBImageView

    private var currentButtonState = ButtonState.IDLE

    /**
     * Whether the bag can still take more of the current variant, kept apart from the
     * loading / success states of the button
     */
    var hasMoreStock = true

    private var mBagObserver: Observer<GBBag?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_classic_grenadine_button, this, true)
        mBuyButton = findViewById(R.id.quick_buy_button)
        mProgressBar = findViewById(R.id.quick_buy_progress_bar)
        mSuccessIcon = findViewById(R.id.quick_buy_success_button)
    }

    /**
     * initialize the button UI (different colors and icons/texts)
     */
    fun initUI(settingsButton: GBSettingsButton, isRTL: Boolean) {
        val context: Context = mBuyButton.context

        //
        // button UI configuration
        //
        mBuyButton.text = Languages.getCommerceQuickBuyAddToCartShort()

        //style the add to cart button as the add button
        GBButtonGlobalStyleHelper.startHelperButton(mBuyButton).styleButtonWithLevelAndIcon(
            1,
            settingsButton,
            BitmapDrawable(
                context.resources,
                UiUtils.generateSettingsIconBitmap("add_shopping_cart")
            ),
            getPx(16)
        )

        //manipulate the style a little to make it more compact
        mBuyButton.minimumWidth = 0
        mBuyButton.minimumHeight = 0
        mBuyButton.textView.textSize = 14f
        val padding = getPx(6)
        // End padding is 12 px-converted units against 6 elsewhere, giving the text room after the
        // icon.
        mBuyButton.setPaddingRelative(padding, padding, getPx(12), padding)
        mBuyButton.textView.maxLines = 1
        mBuyButton.textView.ellipsize = TextUtils.TruncateAt.END
        mBuyButton.textView.isAllCaps = false

        //style of the success icon background
        val successButtonStyle = GBSettingsButton().apply {
            // Success background is a 10% opacity version of the main button's colors, so the
            // check icon, tinted with the full button color, stands out on it.
            borderColor = UiUtils.addOpacity(settingsButton.borderColor, 0.1f)
            style = settingsButton.style
            background.color = UiUtils.addOpacity(settingsButton.background.color, 0.1f)
            // This settings object is built in code rather than parsed from JSON, so validation is
            // turned off.
            shouldValidateJson = false
        }

        mSuccessIcon.apply {
            setImageBitmap(UiUtils.createColoredBitmap(UiUtils.generateSettingsIconBitmap("check"),
                settingsButton.background.color))
            background = UiUtils.generateButtonShapeClone(context, successButtonStyle)
        }

        // The spinner uses the title color so it matches the text it replaces during loading.
        mProgressBar.progressTintList = ColorStateList.valueOf(settingsButton.titleColor)

        //setup the pivotX of the animation depending on the RTL
        setIsRtl(isRTL)
        mBuyButton.setIsRtl(isRTL)
        // pivot X set to 1 by default corresponds to LTR scale regarding the left margin
        // if RTL, the pivot must be set at 0 corresponding to the right margin
        mScalePivotX =  if(isRTL) 0f else 1f

        //at start, set the button in IDLE state
        setButtonState(ButtonState.IDLE)
    }

    //Overriding this method enables the disabled UI update
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        mBuyButton.isEnabled = enabled
        // Disabled look is 40% opacity on the inner button only; the container itself keeps full
        // alpha.
        mBuyButton.alpha = if (enabled) 1.0f else 0.4f
    }

    private var mScalePivotX = 1f

    /**
     * The transition animations only play for LOADING to SUCCESS and SUCCESS to IDLE; any other
     * jump, such as a failed request going from LOADING to IDLE, just swaps visibilities with no
     * animation. The comparison must read currentButtonState before it is overwritten at the end.
     */
    private fun setButtonState(newState: ButtonState)
    {
        when(newState)
        {
            ButtonState.LOADING -> {
                applyLoadingState()
            }
            ButtonState.SUCCESS -> {
                if(currentButtonState == ButtonState.LOADING) animateAddedToCartAction()
                applySuccessState()
            }
            ButtonState.IDLE -> {
                if(currentButtonState == ButtonState.SUCCESS) animateToIDLE()
                applyIdleState()
            }
        }

        currentButtonState = newState
    }

    private fun applyIdleState() {
        // IDLE re-enables the button only when the bag can still take more of this variant, so
        // returning from LOADING or SUCCESS does not undo an out-of-stock state set by the bag
        // observer.
        isEnabled = hasMoreStock

        mBuyButton.visibility = View.VISIBLE
        mBuyButton.textView.visibility = View.VISIBLE
        mBuyButton.iconView.visibility = View.VISIBLE
        mSuccessIcon.visibility = View.INVISIBLE
        mProgressBar.visibility = View.INVISIBLE
    }

    private fun applyLoadingState() {
        isEnabled = false

        mBuyButton.visibility = View.VISIBLE
        mBuyButton.textView.visibility = View.INVISIBLE
        mBuyButton.iconView.visibility = View.INVISIBLE

        mSuccessIcon.visibility = View.INVISIBLE

        mProgressBar.visibility = View.VISIBLE
    }

    private fun applySuccessState() {
        mBuyButton.visibility = View.INVISIBLE
        mSuccessIcon.visibility = View.VISIBLE
        mProgressBar.visibility = View.INVISIBLE
    }

    private fun animateAddedToCartAction()
    {
        val exitAnimation = AlphaAnimation(1.0f, 0.0f)
        // Shrinks the button horizontally to half width around mScalePivotX, so it collapses
        // toward the trailing edge (right in LTR, left in RTL) while fading out; the vertical
        // scale stays 1.
        val scaleAnimation = ScaleAnimation( 1f, 0.5f, 1f, 1f,
            Animation.RELATIVE_TO_SELF, mScalePivotX,
            Animation.RELATIVE_TO_SELF, 0.5f)

        val enterAnimation = AlphaAnimation(0.0f, 1.0f).apply { duration = ANIMATION_DURATION }


        // true shares the decelerate interpolator between the fade and the scale so both ease out
        // together over 250 ms.
        val animationSet = AnimationSet(true)
        animationSet.duration = ANIMATION_DURATION
        animationSet.interpolator = DecelerateInterpolator()

        animationSet.addAnimation(exitAnimation)
        animationSet.addAnimation(scaleAnimation)

        mBuyButton.startAnimation(animationSet)
        mSuccessIcon.startAnimation(enterAnimation)
    }

    private fun animateToIDLE()
    {
        val exitAnimation = AlphaAnimation(0.0f, 1.0f)
        // Mirror of the added-to-cart animation: grows back from half width at the same pivot
        // while fading in, with an accelerate curve.
        val scaleAnimation = ScaleAnimation( 0.5f, 1f, 1f, 1f,
            Animation.RELATIVE_TO_SELF, mScalePivotX,
            Animation.RELATIVE_TO_SELF, 0.5f)

        val enterAnimation = AlphaAnimation(1.0f, 0.0f).apply { duration = ANIMATION_DURATION }


        val animationSet = AnimationSet(true)
        animationSet.duration = ANIMATION_DURATION
        animationSet.interpolator = AccelerateInterpolator()

        animationSet.addAnimation(exitAnimation)
        animationSet.addAnimation(scaleAnimation)

        mBuyButton.startAnimation(animationSet)
        mSuccessIcon.startAnimation(enterAnimation)
    }

    fun refreshVariant(sectionId: String, variant: GBVariant) {
        setButtonState(ButtonState.IDLE)
        mBuyButton.setOnClickListener {
            // Taps during LOADING or SUCCESS are ignored, so one add-to-cart request is in flight
            // at most per button.
            if (currentButtonState != ButtonState.IDLE) return@setOnClickListener

            // Products with option values never go through the loading/success states here; the
            // popup handles the selection, so only option-less variants are added directly with
            // quantity 1.
            if (variant.option_values.isEmpty()) {
                //no option, we can add the product to cart directly
                //check if variant has enough stock
                val bag: GBBag = CommerceRepository.getInstance().bagRepository.gbBagLive.value!!
                // When the bag cannot take more of the variant, nothing happens: no stats event,
                // no state change.
                if (bag.hasVariantMoreStock(variant.id)) {
                    if (StatsManager.getInstance().commerceStatsManager != null) StatsManager.getInstance().commerceStatsManager!!.trackCartEvent(variant, 1, BagActionType.ADD)

                    setButtonState(ButtonState.LOADING)

                    CommerceRepository.getInstance().addToCartRequest(
                        variant,
                        1,
                        1,
                        BagRequestType.PUT,
                        false,
                        BagActionType.ADD
                    ) { responseApi ->
                        (context as Activity).runOnUiThread {
                            // The callback may arrive off the main thread, so state changes are
                            // posted to the activity's UI thread; this requires the view's context
                            // to be an Activity.
                            if (responseApi.isSuccess) {
                                // SUCCESS is held for SUCCESS_STATE_DURATION (1000 ms) and then
                                // reset to IDLE, which replays the reverse animation.
                                setButtonState(ButtonState.SUCCESS)

                                //to have a "cool" animation for a specific duration (configurable above)
                                Handler(Looper.getMainLooper()).postDelayed(
                                    { setButtonState(ButtonState.IDLE) },
                                    SUCCESS_STATE_DURATION
                                )
                            } else {
                                setButtonState(ButtonState.IDLE)
                            }
                        }
                    }
                }
            }
            else
            {
                //there are options, we have to show a dialog so that users can select their special options
                QuickBuyPopupManager.initalizePopup(context, sectionId, variant.product.id, variant.id)
            }
        }

        // Initial enabled state before the bag is observed; options-based variants keep this value
        // because the observer only updates option-less ones.
        isEnabled = variant.hasStock()
        // The view's context must also be a LifecycleOwner. Each call to refreshVariant replaces
        // the previous bag observer of this view, tied to that lifecycle.
        mBagObserver?.let { CommerceRepository.getInstance().bagRepository.gbBagLive.removeObserver(it) }
        val bagObserver = Observer<GBBag?> { gbBag: GBBag? ->
            if (gbBag != null)
            {
                //check if the local bag has more stock only if the variant has none options
                if(variant.option_values.isEmpty()) {
                    //check if the local bag contains this variant, and if it has enough stock
                    hasMoreStock = variant.hasStock() && gbBag.hasVariantMoreStock(variant.id)
                    // Recomputed on every bag change, so adding the last available unit disables
                    // the button even while it shows SUCCESS.
                    isEnabled = variant.hasStock() && gbBag.hasVariantMoreStock(variant.id)
                }
            }
        }
        mBagObserver = bagObserver
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe(context as LifecycleOwner, bagObserver)
    }
}
