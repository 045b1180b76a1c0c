/*
 * Shows a multi-line order-note field in the checkout and writes the typed note into the order
 * held by the shared checkout view model. The write is debounced, so the order is updated only
 * after typing pauses. Construction inflates the layout and binds the child views.
 * initUI(UIParams) then resolves the view model, styles the title and the field, adds a text
 * watcher and restores any saved note. Each keystroke marks the form as being edited and reposts
 * one delayed update on a single Handler. getFieldViewWithError and displayFieldError let the
 * surrounding form check and flag the note field.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutCustomerNoteContainer : CommerceCheckoutBaseView {

    val TAG = "CommerceCheckoutCustomerNoteContainer"
    lateinit var titleContainer: GBLinearLayout
    lateinit var customerNoteTitleTextView: GBTextView
    lateinit var customerNoteField: GBProfileBasicField


    constructor(context: Context?) : super(context) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context)
    }

    /**
     * Every constructor calls this. It attaches the layout to this view and assigns the lateinit
     * child fields, which initUI relies on.
     */
    private fun inflate(context: Context?){
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)
        titleContainer = findViewById(R.id.order_note_title_container)
        customerNoteTitleTextView = findViewById(R.id.tv_order_note_title)
        customerNoteField = findViewById(R.id.view_tv_order_note_field)
    }



    companion object {
        /**
         * Debounce delay in milliseconds between the last keystroke and the order update.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    /**
     * textWatcher used to update mOrderLiveData  with a delay (typing stopped)
     */
    val mNoteTextWatcher = onNoteTextWatcher()

    /**
     * Manage delay before updating the order on server
     */
    val mUpdateOrderDelayHandler = Handler()


    //================================================
    // InitUI
    //================================================

    fun initUI(uiParams: UIParams) {
        // This must run first, because it sets mSectionID and mViewModel, which the field setup
        // and note restore below read.
        super.initUI(uiParams.sectionId)
        titleContainer.setIsRtl(uiParams.isRtl)

        // The background is the checkout info list colour for this section, with that section's
        // configured opacity applied to it.
        setBackgroundColor(
                UiUtils.addOpacity(
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
                )
        )

        customerNoteTitleTextView.apply{
            setGBSettingsFont(uiParams.titleFont)
            text = uiParams.titleText
        }

        val fieldUIParams = GBAbsField.UIParams()
        fieldUIParams.mFieldBorderColor = uiParams.borderColor
        fieldUIParams.mLabelColor = uiParams.borderColor
        fieldUIParams.mFieldTextFont = uiParams.textFont
        fieldUIParams.mIsRtl = uiParams.isRtl
        // Falls back to a fixed English hint when the placeholder fails Utils.isStringNonNull.
        val hintText = uiParams.placeHolderText.takeIf { Utils.isStringNonNull(it) } ?: "Enter your message"

        customerNoteField.apply {
            // The second argument comes from the base infos' customer_note_visibility. It is null
            // if the view model or its data is not yet available.
            initField(fieldUIParams, mViewModel?.mCommerceBaseInfosLiveData?.value?.customer_note_visibility)
            setLabel(hintText)
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
            editText.apply {
                isSingleLine = false
                imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
            }
            editTextContainer.apply {
                editText.maxLines = 4
                maxLength = 200
                // A new watcher instance is queued here. Its onTextChanged drives the debounced
                // update below.
                textWatcherQueue.add(onNoteTextWatcher())
                enableNestedScroll()
                leftMargin = 0
                rightMargin = 0
                backgroundView.setPadding(0, backgroundView.paddingTop, 0, backgroundView.paddingBottom)
            }
        }

        // Restores a note already stored on the loaded order into the field.
        val customerNoteText = this.mViewModel?.mOrderLiveData?.value?.customerNote
        if (Utils.isStringNonNull(customerNoteText)) {
            customerNoteField.setText(customerNoteText)
        }
    }


    //================================================
    // Text watcher
    //================================================

    private fun onNoteTextWatcher() = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Marks the form as being edited until the delayed update runs.
            mViewModel?.changeEditingFormState(true)
            // Sends the field's current value rather than s, on the delayed path. Each keystroke
            // cancels the previous pending update, so a burst of typing produces a single write.
            updateOrderCustomerNoteOnServer(true, customerNoteField.getFieldData())
        }

        override fun afterTextChanged(s: Editable?) {
        }

    }


    //================================================
    // Update order on server
    //================================================

    fun updateOrderCustomerNoteOnServer(withDelay : Boolean, customerNote : String?) {

        // stop all pending updateOrder calls
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)


        // With no order loaded, the method returns here. Because pending callbacks were cleared
        // first, a missing order also drops any queued update.
        mViewModel?.mOrderLiveData?.value ?: return

        if (withDelay) {
            // update the order once typing has stopped
            val updateOrderRunnable = Runnable {

                // The editing flag set by the watcher is cleared once the delayed update runs.
                mViewModel?.changeEditingFormState(false)

                // Reads the stored note when the runnable fires, not when it was posted. Example:
                // typing "a" then "ab" within 1000 ms leaves only the "ab" runnable. If the
                // order's note is still "", that runnable writes "ab" and calls updateOrder once.
                val oldNote = mViewModel?.mOrderLiveData?.value?.customerNote

                // if the note changed
                if (customerNote != oldNote) {
                    // Mutates the current order object in place: it flags it for a server update
                    // and sets the note before updateOrder is called. The LiveData value itself is
                    // not replaced.
                    mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true
                    mViewModel?.mOrderLiveData?.value?.customerNote = customerNote
                    mViewModel?.updateOrder()
                }

            }
            mUpdateOrderDelayHandler.postDelayed(updateOrderRunnable, TIME_TO_UPDATE_MULTIPLE)
        }
        else {
            // Immediate path. It clears the editing flag and writes the note now; any delayed
            // update was already removed above.
            mViewModel?.changeEditingFormState(false)
            val oldNote = mViewModel?.mOrderLiveData?.value?.customerNote

            // if the note changed
            if (customerNote != oldNote) {
                mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true
                mViewModel?.mOrderLiveData?.value?.customerNote = customerNote
                mViewModel?.updateOrder()
            }

        }

    }


    //================================================
    // Form Validations
    //================================================

    fun getFieldViewWithError(fieldId: Int = -1): View? {

        // A fieldId of -1 means a whole-form check. A field that is not VISIBLE never reports an
        // error.
        if ((fieldId == R.id.view_tv_order_note_field || fieldId == -1) && customerNoteField.visibility == View.VISIBLE) {
            if (!customerNoteField.isFieldReadyToBeSent) return customerNoteField
        }

        return null
    }

    fun displayFieldError(fieldId: Int = -1) {

        // Uses the same selection as getFieldViewWithError, and animates the shop's required-field
        // message when the note is not ready to be sent.
        if ((fieldId == R.id.view_tv_order_note_field || fieldId == -1) && customerNoteField.visibility == View.VISIBLE) {
            if (!customerNoteField.isFieldReadyToBeSent) customerNoteField.animateFieldError(Languages.getShopErrorFieldRequired())
        }

    }






    // ================================================
    // UI Params auxiliary class
    // ================================================

    data class UIParams(val sectionId: String,
                        val titleFont: GBSettingsFont,
                        val titleText: String,
                        val textFont: GBSettingsFont,
                        private val placeHolderColor: Int,
                        val placeHolderText: String,
                        val borderColor: Int,
                        val isRtl: Boolean
    ) : BaseUIParameters()

}
