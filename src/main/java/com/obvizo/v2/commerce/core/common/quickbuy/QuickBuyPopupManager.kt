package com.obvizo.v2.commerce.core.common.quickbuy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment

/**
 * Manages the quick buy popup
 */
object QuickBuyPopupManager {
    private val TAG = QuickBuyPopupManager::class.java.simpleName

 // Initalize quick buy pop up by adding the quick buy pop up fragment to the fragment manager

    fun initalizePopup(context: Context, sectionId: String, productId:String, variantId:String) {
        // The cast requires a FragmentActivity context, otherwise it throws ClassCastException.
        val ft = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        // Using commitAllowingStateLoss lets this run after the activity state is saved, but the
        // added popup may be lost if the activity is recreated.
        ft.add(QuickBuyPopupFragment.newInstance(sectionId,productId, variantId), QuickBuyPopupFragment.TAG).commitAllowingStateLoss()
    }
}
