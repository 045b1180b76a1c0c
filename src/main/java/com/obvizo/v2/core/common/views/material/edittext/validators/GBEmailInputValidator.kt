package com.obvizo.v2.core.common.views.material.edittext.validators

import android.util.Patterns
import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator
import com.obvizo.v2.core.data.languages.Languages

/**
 * A validator which makes sure the input is an email address (surrounding spaces ignored).
 * An empty input is accepted here; a mandatory field adds GBMandatoryFieldInputValidator.
 */
class GBEmailInputValidator : GBUIInputValidator() {

    override val errorMessage: String
        get() = Languages.getShopInvalidEmailError()

    override fun isInputValid(text: String): Boolean {
        val email = text.trim()
        // Spaces-only input trims to empty and is accepted. GBMandatoryFieldInputValidator is what
        // refuses it.
        return email.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
