/*
 * Shows the confirmation screen after an offline payment. The section id and payment response
 * travel through the fragment arguments from newInstance to onCreate. onViewCreated then styles
 * the views with that section's design settings, fills the texts with the order number and email,
 * wires the home button and follows the host navbar's height. The fragment must be built through
 * newInstance and hosted by a CommercePaymentSuccessActivity, whose navbar it reads.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.utils.ui.setPaddingTop
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

class CommerceMercadoPagoOfflinePaymentSuccessFragment : Fragment(), IAccessibilityInterface {

    private val TAG = CommerceMercadoPagoOfflinePaymentSuccessFragment::class.java.simpleName

    /**
     * Filled in onCreate from the arguments, so they can only be read once onCreate has run with
     * arguments present.
     */
    lateinit var sectionId: String
    lateinit var paymentResponse: GBPaymentResponse
    /**
     * These are assigned in onViewCreated from the host activity and the inflated layout, so none
     * of them can be used before the view exists.
     */
    lateinit var mNavbar: CommonNavbar
    lateinit var viewContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var textTextView: GBTextView
    lateinit var homeButton: GBButtonIcon

    companion object {

        private val LAYOUT_ID = R.layout.commerce_offline_payment_success

        private val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        /**
         * Puts both values into the arguments bundle so they are restored if the system recreates
         * the fragment. The payment response goes in as Serializable and is cast back in onCreate.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommerceMercadoPagoOfflinePaymentSuccessFragment {
            val fragment = CommerceMercadoPagoOfflinePaymentSuccessFragment()

            val args = Bundle()

            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments both fields stay unset. With arguments, a missing section id fails at
        // the !! here rather than later.
        arguments?.let {

            sectionId = arguments!!.getString(EXTRA_SECTIONID)!!
            paymentResponse = arguments!!.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        titleTextView = view.findViewById(R.id.view_tv_title)
        subtitleTextView = view.findViewById(R.id.view_tv_subtitle)
        textTextView = view.findViewById(R.id.view_tv_text)
        homeButton = view.findViewById(R.id.view_btn_home)

        // The background and every font below come from design settings looked up by this section
        // id under the COMMERCE_BAG design type.
        view.setBackgroundColor(getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG))

        val horizontalAlignment = Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)

        // The container's gravity places its children, while each text view's gravity aligns lines
        // within that view. Any other value keeps the layout's own alignment.
        when (horizontalAlignment) {
            HorizontalAlign.LEFT -> {
                viewContainer.setHorizontalGravity(Gravity.LEFT)
                titleTextView.gravity = Gravity.LEFT
                subtitleTextView.gravity = Gravity.LEFT
                textTextView.gravity = Gravity.LEFT
            }
            HorizontalAlign.CENTER -> {
                viewContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                titleTextView.gravity = Gravity.CENTER
                subtitleTextView.gravity = Gravity.CENTER
                textTextView.gravity = Gravity.CENTER
            }
            HorizontalAlign.RIGHT -> {
                viewContainer.setHorizontalGravity(Gravity.RIGHT)
                titleTextView.gravity = Gravity.RIGHT
                subtitleTextView.gravity = Gravity.RIGHT
                textTextView.gravity = Gravity.RIGHT
            }
            else -> {
            }
        }

        titleTextView.setGBSettingsFont(getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, DesignType.COMMERCE_BAG))
        titleTextView.text = Languages.getCommerceCheckoutPaymentConfirmTitle()

        subtitleTextView.setGBSettingsFont(getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, DesignType.COMMERCE_BAG))
        // The localized template has its [X] marker replaced by the order number: 'Order [X]
        // confirmed' with orderNum 1234 becomes 'Order 1234 confirmed'. A template without the
        // marker is shown unchanged.
        subtitleTextView.text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum)

        textTextView.setGBSettingsFont(getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, DesignType.COMMERCE_BAG))
        // Same substitution, with the buyer's email put in place of [EMAIL].
        textTextView.text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email)

        homeButton.styleButtonWithLevel(1, getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, DesignType.COMMERCE_BAG))
        homeButton.text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()

        // When the button's context is not the root browsing activity, the app navigates to the
        // root and finishes the host activity. Inside the root browsing activity, it opens the
        // first menu section instead.
        homeButton.setOnClickListener {
            if (homeButton.context !is AbsRootBrowsingActivity) {
                GBLinksManager.instance().navigateToRoot(homeButton.context)
                (activity as Activity?)?.finish()
            } else {
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(homeButton.context)
            }
        }

        // Keep the content below the navbar whenever its height changes
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        // The top padding is 15 passed through getPx plus the reported height, so a height of 100
        // gives getPx(15) + 100. Observing on viewLifecycleOwner stops the updates when the view
        // is destroyed.
        mNavbar.navbarHeightLiveData.observe(viewLifecycleOwner, Observer { height: Int -> viewContainer.setPaddingTop(15.getPx().plus(height)) })

        ViewCompat.setNestedScrollingEnabled(viewContainer, false)
    }

    /**
     * Announces the subtitle, which by now holds the order number. It reads a view, so it only
     * works after onViewCreated.
     */
    override fun getScreenTitleForAccessibility(): String? {
        return subtitleTextView.text.toString()
    }

}
