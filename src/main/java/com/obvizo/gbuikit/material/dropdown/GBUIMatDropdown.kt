package com.obvizo.gbuikit.material.dropdown

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem

/**
 * The toolkit's material dropdown contract.
 */
interface GBUIMatDropdown {

    /** Told when the user picks a choice. */
    interface OnDropdownEventListener {
        /**
         * Receives the picked choice together with its position.
         */
        fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem)
    }
}
