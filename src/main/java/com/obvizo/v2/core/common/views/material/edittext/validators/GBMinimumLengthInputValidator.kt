package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator
import com.obvizo.v2.core.data.languages.Languages

/**
 * A validator which makes sure the length of the input is at least a certain amount of [Char]
 */
open class GBMinimumLengthInputValidator(length: Int) : GBUIInputValidator() {

    /**
     * A negative length is clamped to 0, which accepts every input.
     */
    private val mLength = if (length < 0) 0 else length

    override val errorMessage: String
        get() = Languages.getFieldLengthError(mLength)

    /**
     * A validator which makes sure the length of the input is at least a certain amount of [Char]
     * An empty input is always accepted here
     *
     * @param text the input text
     * @return true if the input text is empty or long enough
     */
    override fun isInputValid(text: String) = text.length >= mLength || text.isEmpty()

}
