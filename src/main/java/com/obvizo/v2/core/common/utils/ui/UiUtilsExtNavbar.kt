@file:JvmName("UiUtilsExtKt")
@file:JvmMultifileClass

package com.obvizo.v2.core.common.utils.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.obvizo.v2.core.common.navbar.views.CommonNavbar

/**
 * Keeps the view's top padding at the navbar's height, so that its content starts below the
 * navbar laid over it; follows the navbar's height while the view's screen lives.
 */
fun View.applyNavbarHeightAsPaddingTop(navbar: CommonNavbar) {
    // Applied at once, so the padding is right before the LiveData delivers its first value.
    setPaddingTop(navbar.currentNavbarHeightValue)
    // The lifecycle owner can only be found once the view is in an attached tree. Without an
    // owner, the padding stays at the height set above.
    val observe = {
        findViewTreeLifecycleOwner()?.let { owner ->
            navbar.navbarHeightLiveData.observe(owner, Observer { height -> setPaddingTop(height ?: 0) })
        }
    }
    if (isAttachedToWindow) {
        observe()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed on the first attach, so observe runs once. Later attach and detach
                // cycles add no further observers.
                removeOnAttachStateChangeListener(this)
                observe()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}
