package com.obvizo.v2.core.common.utils

import android.app.Activity
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.data.Settings

/**
 * Colours the system navigation bar after what sits above it: the navbar's colour when a tab bar
 * or the player is there, the app's background colour otherwise.
 */
object NavigationBarManager {

    fun manageNavigationBarColor(activity: Activity, screenState: InsetsManager.OnScreenState?) {
        // A null screen state counts as nothing above the bar, which gives the background colour.
        // A height of 0 means that bar is absent.
        val overBars = screenState != null && (screenState.tabBarHeight > 0 || screenState.playerHeight > 0)
        activity.window.navigationBarColor = if (overBars) NavbarSettings.getGbsettingsNavbarBackgroundcolor() else Settings.getGbsettingsBackgroundcolor()
    }
}
