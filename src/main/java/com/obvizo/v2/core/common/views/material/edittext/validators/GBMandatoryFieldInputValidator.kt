package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator
import com.obvizo.v2.core.data.languages.Languages

/**
 * A validator which makes sure the field is filled: blank input (only spaces) is refused.
 */
class GBMandatoryFieldInputValidator : GBUIInputValidator() {

    override val errorMessage: String
        get() = Languages.getShopErrorFieldRequired()

    /**
     * Spaces, tabs or line breaks alone are refused; " a" passes.
     */
    override fun isInputValid(text: String) = text.isNotBlank()
}
