/*
 * Decides whether to show a bag reminder popup and, if so, adds it as a fragment to the current
 * activity. initializeReminder asks shouldDisplayBagReminder, which checks the bag contents, a
 * design setting and the time since the last display. It then stores the current time and adds
 * BagReminderFragment only if isActivityValid accepts the activity. The last display time lives in
 * a private SharedPreferences file that checkBagReminderDelay reads and saveReminderDate writes.
 */
package com.obvizo.v2.commerce.core.common.bagreminder

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import java.util.concurrent.TimeUnit

object BagReminderManager {

    private val TAG = BagReminderManager::class.java.simpleName

    private const val PREF_KEY_LAST_REMINDER_DISPLAY_DATE = "lastReminderDisplayDate"

    fun initializeReminder(activity: Activity) {
        if (shouldDisplayBagReminder()) {
            // The time is saved before the activity check, so a rejected activity still restarts
            // the delay.
            saveReminderDate()
            if (isActivityValid(activity)) {
                (activity as FragmentActivity).run {
                    supportFragmentManager
                            .beginTransaction()
                            .apply {
                                add(BagReminderFragment.newInstance(), BagReminderFragment.TAG)
                                // commitAllowingStateLoss lets the transaction run even after the
                                // activity has saved its state, at the cost that the added
                                // fragment may not be restored.
                                commitAllowingStateLoss()
                            }
                }
            }
        }
    }

    fun isActivityValid(activity: Activity): Boolean {
        // Rejects activities that are not a FragmentActivity, those already holding the bag list
        // or a reminder fragment, and the checkout activity.
        when (activity) {
            is FragmentActivity -> {
                activity.supportFragmentManager.fragments.forEach {
                    if (it is CommerceBagListFragment || it is BagReminderFragment) {
                        return false
                    }
                }
                if (activity is CommerceCheckoutActivity) {
                    return false
                }
            }
            else -> return false
        }
        return true
    }

    fun shouldDisplayBagReminder(): Boolean {
        val bagList = CommerceRepository.getInstance().bagRepository.listBagVariants.value
        //shall not display if no items in bag
        if (bagList?.isEmpty() == true) {
            return false
        }

        //display disabled in design settings
        if (!DesignSettings.getGbsettingsSectionsDesignPopupReminderEnabled(Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG), DesignType.COMMERCE_BAG)) {
            return false
        }

        //delay not respected for popup display
        if (!checkBagReminderDelay()) {
            return false
        }

        return true
    }

    fun checkBagReminderDelay(): Boolean {
        val preferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Context.MODE_PRIVATE)

        // With no stored date, the reminder is due at once.
        if (preferences.contains(PREF_KEY_LAST_REMINDER_DISPLAY_DATE)) {
            val lastDisplayDate = preferences.getLong(PREF_KEY_LAST_REMINDER_DISPLAY_DATE, 0)
            // The design setting is in hours. With 24, the delay is 86,400,000 ms, and the popup
            // is due only when strictly more time than that has passed.
            val bagPopupDelay = TimeUnit.HOURS.toMillis(DesignSettings.getGbsettingsSectionsDesignShowBagPopupDelay(Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG), DesignType.COMMERCE_BAG).toLong())
            return System.currentTimeMillis() - lastDisplayDate > bagPopupDelay
        }
        return true
    }

    fun saveReminderDate() {
        val preferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Context.MODE_PRIVATE)
        // commit writes to disk synchronously on the calling thread.
        preferences.edit()?.putLong(PREF_KEY_LAST_REMINDER_DISPLAY_DATE, System.currentTimeMillis())?.commit()
    }
}
