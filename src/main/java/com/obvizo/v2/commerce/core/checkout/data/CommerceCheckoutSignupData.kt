/*
 * Holds the email and password typed into the checkout signup form and checks both before they are
 * sent.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.common.utils.Utils

class CommerceCheckoutSignupData() {
    var email : String = ""
    var password : String = ""
        get() = field
        set(value) {
            // Only a different password sets updateToServer; it starts true and is never cleared
            // in this class.
            if (value != field) {
                updateToServer = true
                field = value
            }
        }
    var updateToServer = true

    fun isEmailValid() : Boolean {
        return Utils.isStringValid(email) && Utils.isRegexValid(email, "^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}\$")
    }

    fun isPasswordValid() : Boolean {
        // For example, a seven-character password fails and an eight-character one passes.
        return Utils.isStringValid(password) && password.length >= 8
    }

    fun isValid() : Boolean {
        return (isEmailValid() && isPasswordValid())
    }
}
