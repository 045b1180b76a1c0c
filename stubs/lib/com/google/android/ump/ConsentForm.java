/*
 * STAND-IN for the UMP SDK's consent form (not served): only its dismiss listener. See
 * UserMessagingPlatform.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
