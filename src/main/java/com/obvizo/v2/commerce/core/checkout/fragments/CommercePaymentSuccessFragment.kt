/*
 * Shows the confirmation screen after a successful payment. The fragment reads a section id and
 * payment response from its arguments, then styles and fills a title, subtitle, text and home
 * button from per-section design settings and localized strings. newInstance builds the bundle
 * that onCreate reads, and onViewCreated depends on both fields being set. The host activity must
 * be a CommercePaymentSuccessActivity so the content can be padded below its navbar.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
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
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Success step
 */
open class CommercePaymentSuccessFragment : Fragment(), IAccessibilityInterface {
    /**
     * Keys every settings lookup in onViewCreated, and is assigned only in onCreate.
     */
    lateinit var sectionId : String
    lateinit var paymentResponse : GBPaymentResponse
    lateinit var mNavbar: CommonNavbar

    // Views
    lateinit var viewContainer : LinearLayout
    lateinit var titleTextView : GBTextView
    lateinit var subtitleTextView : GBTextView
    lateinit var textTextView : GBTextView
    lateinit var homeButton : GBButtonIcon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are expected from newInstance; without them sectionId and paymentResponse stay
        // uninitialized, and any later read throws UninitializedPropertyAccessException.
        if (arguments != null) {
            // The !! throws NullPointerException if the bundle has no section id entry.
            sectionId = arguments!!.getString(EXTRA_SECTIONID)!!
            paymentResponse = arguments!!.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's layout_* attributes are not turned into
        // LayoutParams for the container.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        titleTextView = view.findViewById(R.id.view_tv_title)
        subtitleTextView = view.findViewById(R.id.view_tv_subtitle)
        textTextView = view.findViewById(R.id.view_tv_text)
        homeButton = view.findViewById(R.id.view_btn_home)

        // Every design lookup below uses this one fixed design type for the section.
        val designType = DesignSettings.DesignType.COMMERCE_BAG

        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, designType))

        // The alignment setting moves the container's children and aligns the text inside each
        // label; a null setting keeps the layout's own gravity.
        when(Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)) {
            SettingsConstants.HorizontalAlign.CENTER -> {
                viewContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                titleTextView.setGravity(Gravity.CENTER)
                subtitleTextView.setGravity(Gravity.CENTER)
                textTextView.setGravity(Gravity.CENTER)
            }
            SettingsConstants.HorizontalAlign.LEFT -> {
                viewContainer.setHorizontalGravity(Gravity.LEFT)
                titleTextView.setGravity(Gravity.LEFT)
                subtitleTextView.setGravity(Gravity.LEFT)
                textTextView.setGravity(Gravity.LEFT)
            }
            SettingsConstants.HorizontalAlign.RIGHT -> {
                viewContainer.setHorizontalGravity(Gravity.RIGHT)
                titleTextView.setGravity(Gravity.RIGHT)
                subtitleTextView.setGravity(Gravity.RIGHT)
                textTextView.setGravity(Gravity.RIGHT)
            }
            null -> {}
        }

        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, designType))
        titleTextView.text = Languages.getCommerceCheckoutPaymentConfirmTitle()

        subtitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, designType))
        // Replaces every "[X]" with the order number, so a template "Order [X]" with orderNum
        // "1234" reads "Order 1234".
        subtitleTextView.text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum)

        textTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, designType))
        // Replaces every "[EMAIL]" placeholder with the address from the payment response.
        textTextView.text = Languages.getCommerceCheckoutPaymentConfirmText().replace("[EMAIL]", paymentResponse.email)

        // Styles the button at level 1 using the section's home button design.
        homeButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, designType))
        homeButton.text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()
        homeButton.setOnClickListener {
            // Outside the root browsing activity, the button navigates to the root and finishes
            // the current activity. Inside it, the button only sends an action to open the first
            // section.
            if (homeButton.context !is AbsRootBrowsingActivity) {
                GBLinksManager.instance().navigateToRoot(homeButton.context)
                activity?.finish()
            } else {
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(homeButton.context)
            }
        }

        // Keep the content below the navbar as its height changes
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        // Padding top is 15.getPx() plus the navbar height, so if 15.getPx() is 45 and the navbar
        // is 168, the padding becomes 213.
        val navbarHeightLiveData = mNavbar.navbarHeightLiveData
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed and does
        // not touch a stale viewContainer.
        navbarHeightLiveData.observe(viewLifecycleOwner) { navbarHeight ->
            viewContainer.setPaddingTop(15.getPx() + navbarHeight)
        }
        // Turns off nested scrolling for the container, so it does not pass scroll events to a
        // nested scrolling parent.
        ViewCompat.setNestedScrollingEnabled(viewContainer, false)
    }

    /**
     * Reads the subtitle, which holds the order number once onViewCreated has run; before that the
     * lateinit view is unset and this call throws.
     */
    override fun getScreenTitleForAccessibility(): String = subtitleTextView.text.toString()

    companion object {

        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        // Single layout shared by all instances and inflated in onCreateView.
        private val LAYOUT_ID = R.layout.commerce_payment_success

        /**
         * Creates the payment success fragment
         * @param sectionId the section id
         * @param paymentResponse the payment response
         */
        fun newInstance(sectionId: String, paymentResponse : GBPaymentResponse) : CommercePaymentSuccessFragment{
            // Only the arguments bundle carries the data, so the values survive the fragment being
            // recreated from saved state.
            val frag = CommercePaymentSuccessFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            frag.arguments = args

            return frag
        }
    }
}
