/*
 * Exposes the view group that holds a component's content.
 */
package com.obvizo.v2.core.widgets.story

import android.view.ViewGroup

interface IContainerProvider {
    val contentContainer: ViewGroup
}
