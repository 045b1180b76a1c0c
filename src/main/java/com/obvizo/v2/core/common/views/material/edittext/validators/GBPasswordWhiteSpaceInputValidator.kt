package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator
import com.obvizo.v2.core.data.languages.Languages

/**
 * A validator which refuses a password that contains a space, a tab or a line break.
 */
class GBPasswordWhiteSpaceInputValidator : GBUIInputValidator() {

    override val errorMessage: String
        get() = Languages.getPasswordWhiteSpaceError()

    /**
     * Covers Unicode spaces too. Empty input passes.
     */
    override fun isInputValid(text: String) = text.none { it.isWhitespace() }
}
