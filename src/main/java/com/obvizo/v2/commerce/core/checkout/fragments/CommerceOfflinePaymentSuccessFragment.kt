/*
 * Reuses the parent payment success screen for offline payments and swaps only the body text.
 * newInstance stores the section id and payment response in the arguments bundle. onViewCreated
 * lets the parent set up the screen first, then puts in the offline confirmation text with the
 * buyer's email in place of [EMAIL].
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.View
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages

class CommerceOfflinePaymentSuccessFragment : CommercePaymentSuccessFragment() {

    companion object {

        private val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"


        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommerceOfflinePaymentSuccessFragment {
            val fragment = CommerceOfflinePaymentSuccessFragment()

            val args = Bundle()

            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The parent runs first, so this text replaces whatever the parent set, not the reverse.
        super.onViewCreated(view, savedInstanceState)

        textTextView.text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email)
    }
}
