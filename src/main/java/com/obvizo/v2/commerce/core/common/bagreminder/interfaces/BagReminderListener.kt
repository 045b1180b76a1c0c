package com.obvizo.v2.commerce.core.common.bagreminder.interfaces

/**
 * What the bag reminder's buttons ask of the popup that shows them.
 */
interface BagReminderListener {
    /**
     * Neither callback takes arguments; the popup decides what each button does.
     */
    fun onSeeBagButtonClick()

    fun onCheckoutButtonClick()
}
