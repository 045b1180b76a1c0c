/*
 * Rejects input shorter than a set character count and names that count in its error message.
 */
package com.obvizo.gbuikit.components.edittext.validators.charactercount

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/**
 * Accepts an input of at least [minimumCount] characters.
 */
open class GBUIMinimumCountInputValidator(val minimumCount: Int) : GBUIInputValidator() {

    override val errorMessage: String
        get() = "Enter at least $minimumCount characters"

    /**
     * A minimum of zero or less accepts any text, even empty.
     */
    override fun isInputValid(text: String): Boolean = text.length >= minimumCount
}
