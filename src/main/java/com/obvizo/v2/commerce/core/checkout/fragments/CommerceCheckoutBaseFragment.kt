/*
 * Abstract base Fragment for checkout screens that holds a section-ID argument key.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import androidx.fragment.app.Fragment

abstract class CommerceCheckoutBaseFragment : Fragment() {

    companion object {
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"
    }
}
