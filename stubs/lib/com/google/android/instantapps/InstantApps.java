/*
 * STAND-IN for com.google.android.instantapps:instantapps (not served), which Stripe's SDK calls
 * when it confirms a payment. Whether the app runs as an instant app is asked of the package
 * manager, as the platform answers it since Android O.
 */
package com.google.android.instantapps;

import android.content.Context;

public final class InstantApps {
    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
