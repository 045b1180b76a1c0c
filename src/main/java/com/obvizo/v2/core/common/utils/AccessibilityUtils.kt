/*
 * Sends a spoken announcement through the system accessibility manager, doing nothing when no
 * service is on.
 */
package com.obvizo.v2.core.common.utils

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

class AccessibilityUtils {

    companion object {

        /**
         * Has the screen reader (when one is on) read the text out.
         */
        fun announceAccessibilityEvent(context: Context?, text: String?) {
            // A null context, or no accessibility manager, ends the call silently.
            val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return
            // Nothing is sent when accessibility is off or the text is null or empty.
            if (!manager.isEnabled || text.isNullOrEmpty()) {
                return
            }
            @Suppress("DEPRECATION")
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            event.text.add(text)
            event.packageName = context.packageName
            manager.sendAccessibilityEvent(event)
        }
    }
}
