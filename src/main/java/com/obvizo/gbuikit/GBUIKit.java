package com.obvizo.gbuikit;

import android.content.Context;

/**
 * The UI toolkit's access to the application.
 */
public class GBUIKit {

    private static Context sAppContext;

    /** Gives the toolkit the application context; the app calls it at start. */
    public static void init(Context context) {
        // Keeps the application context rather than the one passed, so a static field does not
        // hold an activity, and falls back to the given context when there is none.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The application context; the running application when init was not called. */
    public static Context getAppContext() {
        if (sAppContext == null) {
            try {
                // Used when init was not called. The running application is read by reflection and
                // cached in sAppContext for later calls.
                sAppContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("GBUIKit used before the application exists", e);
            }
        }
        return sAppContext;
    }
}
