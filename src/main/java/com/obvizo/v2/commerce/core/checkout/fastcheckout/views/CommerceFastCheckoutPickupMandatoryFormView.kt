/*
 * Pickup version of the mandatory form that changes only how order edits reach the server. Each
 * call first clears any pending delayed update on the shared handler, so of several calls made
 * within the delay only the last one sends. Nothing is sent while the form is not visible. The
 * delayed path sends only if the company or VAT field is visible when the timer fires. The
 * immediate path always marks the order and sends it.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel

class CommerceFastCheckoutPickupMandatoryFormView : CommerceFastCheckoutMandatoryFormView {

    /** ---------------------------------------------------------------------------------------
     * Internal methods
     * ---------------------------------------------------------------------------------------*/
    override fun updateOrderOnServer(withDelay: Boolean) {
        // A pending delayed update is dropped even when this call then sends nothing because the
        // form is hidden.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        if(visibility == View.VISIBLE) {
            (mViewModel as? FastCheckoutViewModel)?.changeEditingFormState(false)

            if(withDelay) {
                mUpdateOrderDelayHandler.postDelayed({
                    // Field visibility is checked when the delayed runnable runs, not when it is
                    // posted.
                    if(mCompanyMandatoryTextField.visibility == View.VISIBLE || mVatMandatoryTextField.visibility == View.VISIBLE) {
                        mCurrentOrder?.toUpdateOnServer = true
                        mOrderLiveData.value = mCurrentOrder
                        mViewModel?.updateOrder()
                    }
                }, TIME_TO_UPDATE_MULTIPLE)
            }
            else {
                mCurrentOrder?.toUpdateOnServer = true
                // postValue delivers the order to observers later, so updateOrder on the next line
                // can run before they see it. The delayed path uses a direct set instead.
                mOrderLiveData.postValue(mCurrentOrder)
                mViewModel?.updateOrder()
            }
        }
    }

    /** ---------------------------------------------------------------------------------------
     * Constructors
     * ---------------------------------------------------------------------------------------*/
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

}
