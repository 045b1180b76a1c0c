/*
 * Hosts the checkout screen under the shared navbar. It picks a fast-checkout or a regular
 * checkout fragment from the cached commerce info, and it sets up the Stripe payment sheet manager
 * when that module is active. Google Pay results that arrive through onActivityResult are passed
 * on to the Google Pay manager. onStart and onStop keep the app-wide foreground counter and stats
 * tracking in step. Leaving before the bag repository reports the payment finished sends the user
 * to the home root on the bag section, not just back to the previous screen.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class CommerceCheckoutActivity: GBNavbarActivity() {

    /**
     * Read-only access to the navbar inherited from GBNavbarActivity.
     */
    val navbar: CommonNavbar
        get() = mNavBar

    companion object {
        /**
         * Builds an explicit intent that carries the section id under the "sectionId" extra key.
         */
        fun startActivity(context: Context, sectionId: String) {
            val intent = Intent(context, CommerceCheckoutActivity::class.java)
            intent.putExtra("sectionId", sectionId)
            context.startActivity(intent)
        }

        val checkoutBannerId = "checkoutBanner"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)
        mContent.setBackgroundColor(Color.TRANSPARENT)
        mContent.isFocusableInTouchMode = true

        // Reads the LiveData value once. If the commerce info is still null, the regular checkout
        // fragment is used, and the choice is not revisited if the value changes later.
        val commerceInfo = CommerceRepository.getInstance().commerceInfos.value
        if (commerceInfo != null && commerceInfo.isFastCheckoutEnabled) {
            // The replace runs on every onCreate, including recreation, so the container always
            // gets a freshly built fragment for mSectionId.
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, CommerceFastCheckoutFragment.newInstance(mSectionId))
                    .commit()
        } else {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, CommerceCheckoutFragment.newInstance(mSectionId))
                    .commit()
        }

        // The payment sheet manager is given this activity during onCreate, so it exists before
        // the activity is started.
        if(GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
            GBPaymentStripeModuleManager.getInstance().bridgeImplementation.initPaymentSheetManager(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result reaching this activity is forwarded after the base class handles it,
        // whatever its request code, so filtering is left to the Google Pay manager.
        GBGooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Whichever checkout fragment is in the container, or null before the transaction committed in
     * onCreate has executed.
     */
    val checkoutFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    public override fun onStart() {
        super.onStart()
        // The counter is shared with the other checkout activities. Tracking starts only if it
        // isn't already running, so moving between these screens doesn't restart it.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking)
            StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    public override fun onStop() {
        // The decrement comes before the zero check, so the last visible screen sees zero and
        // stops global tracking. Extern stats for this activity stop in every case.
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    override fun finish() {
        // Example: with isPaymentFinish false, backing out replaces this activity's intent with
        // one for HomeRootActivity on the COMMERCE_BAG section. FLAG_ACTIVITY_CLEAR_TOP clears the
        // activities above an existing home instance in the task. Once payment is finished, this
        // screen simply closes.
        if (!CommerceRepository.getInstance().bagRepository.isPaymentFinish) {
            val myIntent = Intent(this, HomeRootActivity::class.java)
            intent = myIntent
            intent.putExtra(
                    "sectionId",
                    Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
            )
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.VERTICAL)
        }
        super.finish()
    }

    /**
     * This screen always reports its navbar as collapsed.
     */
    override fun isNavbarCollapsed(): Boolean {
        return true
    }
}
