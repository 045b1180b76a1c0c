package com.obvizo.v2.core.common.music

import android.app.Activity

/**
 * The player that stays on screen across sections; the screens listed in [blackListActivities]
 * (e.g. the checkout) must not show it.
 */
object GBTransversalPlayerManager {

    /**
     * One list for the whole process, and any caller may add to it or remove from it.
     */
    val blackListActivities: MutableList<Class<out Activity>> = ArrayList()
}
