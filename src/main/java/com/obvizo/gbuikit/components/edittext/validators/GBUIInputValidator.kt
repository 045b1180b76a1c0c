package com.obvizo.gbuikit.components.edittext.validators

/**
 * A check of a text field's input, with the message shown when the input fails it.
 */
abstract class GBUIInputValidator {

    abstract val errorMessage: String

    /**
     * True when the text passes; otherwise the field shows errorMessage.
     */
    abstract fun isInputValid(text: String): Boolean
}
