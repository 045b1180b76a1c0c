package com.obvizo.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

/**
 * The application: loads the settings, then sets the modules going (the commerce module's
 * bridge, when it is in the build, is initialised here, and told when the network comes back or
 * goes). It also keeps what the screens share: the
 * activity in the foreground, the number of started screens (zero means the app went to the
 * background) and the system insets of the foreground window.
 */
public class GBApplication extends Application {

    /** The window's system and cutout insets, and whether the keyboard takes part of them. */
    public static class GBSystemInsets {
        private final int top;
        private final int bottom;
        private final boolean keyboardVisible;

        public GBSystemInsets(int top, int bottom, boolean keyboardVisible) {
            this.top = top;
            this.bottom = bottom;
            this.keyboardVisible = keyboardVisible;
        }

        public int getTop() {
            return top;
        }

        public int getBottom() {
            return bottom;
        }

        public boolean isKeyboardVisible() {
            return keyboardVisible;
        }
    }

    private static GBApplication sInstance;
    private static Activity sForegroundActivity;
    private static int sStartedCounter;
    /**
     * Starts at zero insets and is never set to null, so getCurrentSystemAndCutoutInsetsValue
     * never returns null, even before the first inset dispatch.
     */
    private static final MutableLiveData<GBSystemInsets> sSystemInsetsLiveData = new MutableLiveData<>(new GBSystemInsets(0, 0, false));

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Settings.init and the module start, so the static getters work while they
        // run. Before this line getAppContext returns null, and the other getters throw.
        sInstance = this;
        Settings.init(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());

        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().initCommerceModule();
        }

        // The modules hear when the network comes back or goes.
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        // The callback is never unregistered, so it lasts as long as the process. It runs on a
        // ConnectivityManager thread, not the main thread. onAvailable fires right after
        // registration when a default network is already up.
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onNetworkConnectivityChanged(true);
            }

            @Override
            public void onLost(Network network) {
                onNetworkConnectivityChanged(false);
            }
        });
    }

    private static void onNetworkConnectivityChanged(boolean isNetworkAvailable) {
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().onNetworkConnectivityChanged(isNetworkAvailable);
        }
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Resources getAppResources() {
        return sInstance.getResources();
    }

    public static String getAppName() {
        return sInstance.getApplicationInfo().loadLabel(sInstance.getPackageManager()).toString();
    }

    /** The resumed activity, or the last one that was, null before any. */
    public static Activity getForegroundActivity() {
        return sForegroundActivity;
    }

    /** Called by the screens that count for the stats in onStart. */
    public static synchronized void incrementCounter() {
        sStartedCounter++;
    }

    /** Called by the same screens in onStop. */
    public static synchronized void decrementCounter() {
        // Never drops below zero, so a stop without a matching start is ignored.
        if (sStartedCounter > 0) {
            sStartedCounter--;
        }
    }

    /** 0 when no counted screen is started, i.e. the app is in the background. */
    public static synchronized int getCounterStateForBackground() {
        return sStartedCounter;
    }

    /**
     * Whether this build is the sandbox (preview) app, whose saved preferences are kept apart from
     * the store app's: its package name ends in ".sandbox".
     */
    public static boolean isSandboxApp() {
        return sInstance.getPackageName().endsWith(".sandbox");
    }

    /** Prefix of the preference files of this app: "sandbox_" for the sandbox app, else empty. */
    public static String getSandboxDirPrefix() {
        return isSandboxApp() ? "sandbox_" : "";
    }

    public static LiveData<GBSystemInsets> getSystemAndCutoutInsetsLiveData() {
        return sSystemInsetsLiveData;
    }

    public static GBSystemInsets getCurrentSystemAndCutoutInsetsValue() {
        return sSystemInsetsLiveData.getValue();
    }

    private static class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Set again on every start. It replaces any other insets listener on the same decor
            // view.
            ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), (view, insets) -> {
                int types = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
                // The bottom is the largest of the bar, cutout and keyboard insets, not their sum.
                // For example, a 48 px bar with a 700 px keyboard gives 700.
                sSystemInsetsLiveData.setValue(new GBSystemInsets(insets.getInsets(types).top,
                        insets.getInsets(types | WindowInsetsCompat.Type.ime()).bottom,
                        insets.isVisible(WindowInsetsCompat.Type.ime())));
                // The decor view still handles the insets its usual way; the listener only records
                // them.
                return ViewCompat.onApplyWindowInsets(view, insets);
            });
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Kept through pause and stop, so this may be an activity that is no longer visible.
            sForegroundActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the stored one, so destroying an older
            // screen keeps the newer one.
            if (sForegroundActivity == activity) {
                sForegroundActivity = null;
            }
        }
    }
}
