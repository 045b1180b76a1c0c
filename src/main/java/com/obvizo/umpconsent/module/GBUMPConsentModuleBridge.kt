package com.obvizo.umpconsent.module

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.obvizo.v2.modules.umpconsent.interfaces.ITcfv2PopupManager

/**
 * Bridge of the consent module, found by name by GBUMPConsentModuleManager: updates the consent
 * information through the UMP SDK, then shows its consent form when one is required, or the
 * privacy options form when forced.
 */
class GBUMPConsentModuleBridge : ITcfv2PopupManager {

    override fun initTcfv2Popup(activity: Activity, forceLoadPopup: Boolean) {
        showPopup(activity, forceLoadPopup)
    }

    override fun initTcfv2Popup(activity: Activity, forceLoadPopup: Boolean, listener: ITcfv2PopupManager.TcfPopupDismissListener) {
        showPopup(activity, forceLoadPopup)
    }

    private fun showPopup(activity: Activity, forceLoadPopup: Boolean) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // The form is shown only after the consent information update succeeds; if it fails, only
        // the error is logged.
        consentInformation.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            if (forceLoadPopup) {
                // When forced, the privacy options form is shown whether or not consent is
                // required.
                UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError -> logError(formError?.message) }
            } else {
                // When no consent is required, no form is shown and the callback gets a null
                // error.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError -> logError(formError?.message) }
            }
        }, { formError -> logError(formError.message) })
    }

    private fun logError(message: String?) {
        // A null message, on success, logs nothing.
        if (message != null) Log.w("GBUMPConsentModule", message)
    }
}
