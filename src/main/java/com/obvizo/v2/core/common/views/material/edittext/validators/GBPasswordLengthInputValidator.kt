package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator
import com.obvizo.v2.core.data.languages.Languages

/**
 * A validator which makes sure a password has at least a certain number of characters.
 * An empty input is accepted here, as GBMinimumLengthInputValidator does.
 */
class GBPasswordLengthInputValidator(length: Int) : GBUIInputValidator() {

    /**
     * A negative length is treated as 0, which accepts every input. The message then shows 0.
     */
    private val mLength = if (length < 0) 0 else length

    override val errorMessage: String
        get() = Languages.getPasswordLengthError(mLength)

    /**
     * Counts UTF-16 chars, so one emoji may count as two.
     */
    override fun isInputValid(text: String) = text.isEmpty() || text.length >= mLength
}
