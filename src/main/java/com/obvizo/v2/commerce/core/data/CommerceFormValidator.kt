package com.obvizo.v2.commerce.core.data

import androidx.lifecycle.LiveData
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos.FieldVisibility
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.core.users.data.GBCustomerAddress.CheckoutAddressType

/**
 * Visibility rules come from the commerce settings LiveData. While it has no value, every
 * mandatory check passes and no field counts as hidden.
 */
object CommerceFormValidator {

    var mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos> =
        CommerceRepository.getInstance().commerceInfos
        private set

    /**
     * Rebinds to the repository's current LiveData, so later checks read the settings held there.
     */
    fun resetData() {
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().commerceInfos
    }

    /**
     * Check validation according to checkout address type:
     * - Normal: all fields must not be empty and VAT number and company fields must be valid
     * according to visibility setting.
     * - Fast: always valid.
     */
    fun isAddressValid(customerAddress: GBCustomerAddress?): Boolean {
        if (customerAddress == null) {
            return false
        }

        // Only the fast type skips field checks; every other type, including unknown ones, goes
        // through the full normal validation.
        return when(customerAddress.checkoutAddressType) {
            CheckoutAddressType.CHECKOUT_ADDRESS_FAST -> true
            else -> isCheckoutAddressNormalValid(customerAddress)
        }
    }

    /**
     * Checkout address is only valid if VAT number and company are valid (according to visibility
     * settings) and other commerce form fields are not empty.
     */
    fun isCheckoutAddressNormalValid(address: GBCustomerAddress): Boolean {
        return Utils.isStringValid(address.firstName) &&
                Utils.isStringValid(address.lastName) &&
                isCompanyValid(address.company) &&
                isVatNumberValid(address.vatNumber) &&
                Utils.isStringValid(address.street) &&
                Utils.isStringValid(address.zipcode) &&
                Utils.isStringValid(address.city) &&
                Utils.isStringValid(address.country) &&
                Utils.isStringValid(address.firstName)
    }

    /**
     * Checkout address is only valid if VAT number and company are valid (according to visibility
     * settings) and street, zipcode, city and country are not empty.
     */
    fun isCheckoutAddressFastValid(customerAddress: GBCustomerAddress?): Boolean {
        if (customerAddress == null) {
            return false
        }

        return isCompanyValid(customerAddress.company) &&
                isVatNumberValid(customerAddress.vatNumber) &&
                Utils.isStringValid(customerAddress.street) &&
                Utils.isStringValid(customerAddress.zipcode) &&
                Utils.isStringValid(customerAddress.city) &&
                Utils.isStringValid(customerAddress.country)
    }

    /**
     * Like the fast address check, but first and last name are also required.
     */
    fun isCheckoutDifferentBillingAddressFastValid(billingAddress: GBCustomerAddress?) : Boolean {
        if (billingAddress == null) {
            return false
        }

        return Utils.isStringValid(billingAddress.firstName) &&
                Utils.isStringValid(billingAddress.lastName) &&
                isCompanyValid(billingAddress.company) &&
                isVatNumberValid(billingAddress.vatNumber) &&
                Utils.isStringValid(billingAddress.street) &&
                Utils.isStringValid(billingAddress.zipcode) &&
                Utils.isStringValid(billingAddress.city) &&
                Utils.isStringValid(billingAddress.country)
    }

    // Returns true if the company name is valid or optional
    fun isCompanyValid(company: String?): Boolean {
        return if (mCommerceBaseInfosLiveData.value?.company_visibility ==
            FieldVisibility.MANDATORY) Utils.isStringValid(company)
        else true
    }
    // Returns true if the company name should be entered.
    // Returns false if it's not hidden and already exists in the customer profile
    fun shouldDisplayCompanyField(company: String?): Boolean {
        return if (mCommerceBaseInfosLiveData.value?.company_visibility ==
            FieldVisibility.HIDDEN) false
        else !Utils.isStringValid(company)
    }

    fun shouldDisplayVATnumberField(profileVATNumber: String?, orderVATNumber: String?): Boolean {
        return if (mCommerceBaseInfosLiveData.value?.vat_number_visibility ==
            FieldVisibility.HIDDEN) false
        else !(Utils.isStringValid(profileVATNumber) && profileVATNumber == orderVATNumber)
    }

    fun isVatNumberValid(vatNumber: String?): Boolean {
        return if (mCommerceBaseInfosLiveData.value?.vat_number_visibility ==
            FieldVisibility.MANDATORY) Utils.isStringValid(vatNumber)
        else true
    }

    // Returns true if the customer note is valid or optional
    fun isCustomerNoteValid(customerNote: String?): Boolean {
        return if (mCommerceBaseInfosLiveData.value?.customer_note_visibility ==
            FieldVisibility.MANDATORY) Utils.isStringValid(customerNote)
        else true
    }

    // Returns true if the phone number is valid or optional
    fun isPhoneNumberValid(phoneNumber: String?): Boolean {
        // A phone number is accepted once it has at least 4 characters. An empty optional number
        // passes, and so does any number when the field is hidden. A 3-character number fails
        // whether the field is optional or mandatory.
        return if (mCommerceBaseInfosLiveData.value?.phone_number_visibility ==
            FieldVisibility.OPTIONAL && Utils.isStringValid(phoneNumber)) {
            // If the field is optional phone number valid if length >= 4
            phoneNumber!!.length >= 4
        } else if (mCommerceBaseInfosLiveData.value?.phone_number_visibility ==
            FieldVisibility.MANDATORY) {
            // If the field is mandatory phone number valid if it exists and length >= 4
            if (!Utils.isStringValid(phoneNumber) || phoneNumber!!.length < 4) false
            else true
        } else true
    }
    // If the field is HIDDEN, don't display it
    // If the phone number from the profile is valid don't display it
    fun shouldDisplayPhoneNumberField(phoneNumber: String?): Boolean {
        return if (mCommerceBaseInfosLiveData.value?.phone_number_visibility ==
            FieldVisibility.HIDDEN) false
        else !(Utils.isStringNonNull(phoneNumber) && phoneNumber!!.length >= 4)
    }

}
