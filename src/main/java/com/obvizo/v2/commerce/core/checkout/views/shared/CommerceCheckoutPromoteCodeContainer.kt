/*
 * Builds the promo code block from its layout and wires it. The toggle line shows or hides the
 * entry area, and the apply button sends the trimmed code to the listener. initUI styles the
 * children. When the context is a FragmentActivity and a section id is given, initUI also binds
 * the block to that section's activity-scoped CommerceCheckoutViewModel. Its error messages then
 * fill the error line, and the overlay raised on apply drops once it reports loading is false.
 * initUI has to bind a view model before a click can raise the overlay at all.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * Promo code block of the checkout: a toggle opens the code field and its apply button. The code
 * goes to the listener given to setOnApplyClickListener; while the section's checkout view model
 * checks it, an overlay covers the field, and the error line shows the view model's error message
 * (applyCoupon posts it when the code is refused).
 */
class CommerceCheckoutPromoteCodeContainer : LinearLayout {

    lateinit var toggleLine: CommerceCheckoutToggleLineView
    lateinit var enterCodeBaseContainer: ViewGroup
    lateinit var enterCodeContainer: LinearLayout
    lateinit var codeInput: GBProfileBasicField
    lateinit var overlayContainer: View
    lateinit var applyButton: GBButtonIcon
    lateinit var errorContainer: LinearLayout
    lateinit var errorTextView: GBTextView

    /**
     * Set by setOnApplyClickListener. While it is null, a click still clears the error line but
     * sends the code nowhere.
     */
    private var onApplyClick: ((String) -> Unit)? = null
    /**
     * The view model that initUI bound to. It is compared on each initUI so that observers are
     * added once per view model, and the apply click reads it to decide whether to raise the
     * overlay.
     */
    private var observedViewModel: CommerceCheckoutViewModel? = null

    constructor(context: Context?) : super(context) {
        inflate()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate()
    }

    /**
     * Shared by all three constructors: it inflates the layout attached to this view, looks up
     * each child once and wires both listeners. This way the lateinit fields are set before any
     * other member runs.
     */
    private fun inflate() {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_promotecode_layout, this, true)
        toggleLine = findViewById(R.id.view_toggle_container)
        enterCodeBaseContainer = findViewById(R.id.view_entercode_base_container)
        enterCodeContainer = findViewById(R.id.view_entercode_container)
        codeInput = findViewById(R.id.view_edt_entercode_input)
        overlayContainer = findViewById(R.id.view_overlay_container)
        applyButton = findViewById(R.id.view_btn_apply_coupon)
        errorContainer = findViewById(R.id.view_error_code_container)
        errorTextView = findViewById(R.id.view_tv_code_error)

        // The field stays closed until the toggle is switched on.
        enterCodeBaseContainer.visibility = View.GONE
        errorContainer.visibility = View.GONE
        overlayContainer.visibility = View.GONE
        toggleLine.setSwitchListener { _, isChecked ->
            enterCodeBaseContainer.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        applyButton.setOnClickListener {
            // Trimming means a code of only spaces, e.g. "   ", becomes empty, so the click does
            // nothing.
            val code = codeInput.getFieldData().trim()
            if (code.isNotEmpty()) {
                // A previous refusal's message is cleared before the new code is sent.
                showError(null)
                // Covered until the view model has answered (see initUI).
                overlayContainer.visibility = if (observedViewModel != null) View.VISIBLE else View.GONE
                onApplyClick?.invoke(code)
            }
        }
    }

    /**
     * The promotion label serves as both the toggle text and the field label. The field border
     * takes the label color, and the entry row follows the RTL flag.
     */
    fun initUI(uiParams: UIParams) {
        setBackgroundColor(uiParams.backgroundColor)
        val label = Languages.getCommerceCheckoutPromotionLabel()
        toggleLine.initUI(label, uiParams.inputFont, uiParams.toggleColor, uiParams.toggleSelectedColor, uiParams.isRTL)
        enterCodeContainer.layoutDirection = if (uiParams.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

        val fieldParams = GBAbsField.UIParams()
        fieldParams.mFieldTextFont = uiParams.inputFont
        fieldParams.mLabelColor = uiParams.inputLabelColor
        fieldParams.mFieldBorderColor = uiParams.inputLabelColor
        fieldParams.mIsRtl = uiParams.isRTL
        codeInput.initField(fieldParams, false)
        codeInput.setLabel(label)
        codeInput.editText.setTextColor(uiParams.inputTextColor)
        codeInput.editText.setHintTextColor(uiParams.inputHintTextColor)

        applyButton.styleButtonWithLevel(1, uiParams.applyBtn)
        applyButton.setText(Languages.getOk())

        errorTextView.setGBSettingsFont(uiParams.inputFont)
        errorTextView.setTextColor(Color.RED)

        // The answer to a code comes from the section's checkout view model, observed once.
        val activity = context as? FragmentActivity ?: return
        // Without a FragmentActivity context or a section id, nothing is bound. In that case no
        // error from the view model is ever shown, and the apply click keeps the overlay hidden.
        val sectionId = uiParams.sectionId ?: return
        val viewModel = ViewModelProviders.of(activity).get(sectionId, CommerceCheckoutViewModel::class.java)
        // Identity check, so a second initUI with the same section's view model adds no duplicate
        // observers.
        if (observedViewModel !== viewModel) {
            observedViewModel = viewModel
            // Observed with the activity as owner, so these observers follow the activity's
            // lifecycle, not this view's.
            viewModel.mErrorMessageLiveData.observe(activity) { message -> showError(message) }
            // Only an explicit false lowers the overlay; true or null leave it as it is.
            viewModel.mIsLoading.observe(activity) { isLoading -> if (isLoading == false) overlayContainer.visibility = View.GONE }
        }
    }

    fun setOnApplyClickListener(onClick: (String) -> Unit) {
        onApplyClick = onClick
    }

    /**
     * A message that Utils.isStringValid rejects, null included, hides the error line; otherwise
     * the line is shown with the text.
     */
    private fun showError(message: String?) {
        errorTextView.text = message
        errorContainer.visibility = if (Utils.isStringValid(message)) View.VISIBLE else View.GONE
    }

    /**
     * Input for initUI. A null sectionId skips binding to a view model, and inputLabelColor colors
     * both the field label and its border.
     */
    class UIParams(
        val sectionId: String?,
        val backgroundColor: Int,
        val toggleColor: Int,
        val toggleSelectedColor: Int,
        val inputFont: GBSettingsFont,
        val inputTextColor: Int,
        val inputLabelColor: Int,
        val inputHintTextColor: Int,
        val applyBtn: GBSettingsButton,
        val isRTL: Boolean
    )
}
