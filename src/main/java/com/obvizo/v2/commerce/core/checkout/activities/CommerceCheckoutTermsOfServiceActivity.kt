/*
 * Shows the terms of service inside the checkout flow. It hosts a TermsOfServiceFragment built for
 * the profile section, with the menu button hidden, a back button shown and no right-side buttons.
 * Its onStart and onStop use the same app-wide foreground counter and stats tracking as the other
 * checkout activities.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings

class CommerceCheckoutTermsOfServiceActivity: AppCompatActivity() {

    companion object {
        /**
         * No extras are passed, because the fragment's section comes from Settings rather than
         * from the caller.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, CommerceCheckoutTermsOfServiceActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var termsOfServiceFragment: TermsOfServiceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.commerce_checkout_tos_activity)

        // A new fragment is created and replaced into the container on every onCreate, including
        // recreation.
        termsOfServiceFragment = TermsOfServiceFragment.newInstance(Settings.getProfileSectionId())
        supportFragmentManager.beginTransaction()
                .replace(R.id.view_fragment_container, termsOfServiceFragment)
                .commit()

        // commit() is asynchronous, so these calls act on the fragment instance before it has been
        // attached.
        termsOfServiceFragment.showMenuButton(false)
        termsOfServiceFragment.showBackButton(true)
        termsOfServiceFragment.removeRightButtons()
    }

    public override fun onStart() {
        super.onStart()
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking)
            StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    public override fun onStop() {
        // The decrement precedes the zero check, so closing the last visible screen stops global
        // tracking.
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }
}
