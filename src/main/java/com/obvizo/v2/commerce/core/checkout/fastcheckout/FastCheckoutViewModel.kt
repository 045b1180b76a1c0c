/*
 * Runs a fast checkout flow on top of the shared checkout view model, reusing its order, billing,
 * shipping and signup LiveData. The selected shipping type steers most decisions. Pickup sends
 * only name, phone and email to the order and skips address checks, while other types go through
 * the base address update and full address validation. Form addresses are tagged as fast checkout
 * addresses before they are published. `saveCurrentOrderInformation` must run before
 * `resetShippingMethodSelection`, because the reset reads the order id and addresses from that
 * saved value.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress

import org.json.JSONObject

class FastCheckoutViewModel(application: Application) :
    CommerceCheckoutViewModel(application) {
    /**
     * Holds the shipping type the user picked; null means none yet. While it is null,
     * `updateCustomerAddressAPI` sends nothing and `hasCheckoutInitialized` returns false.
     */
    val mShippingTypeSelected = MutableLiveData<GBShippingMethod.ShippingType>()
    /**
     * Holds the order as it was at the last `saveCurrentOrderInformation` call;
     * `resetShippingMethodSelection` takes its id and addresses from here rather than from the
     * live order.
     */
    private val mLocalOrderLiveData = MutableLiveData<GBOrder>()

    /**
     * Seeds both address forms during construction, so observers see a default address before any
     * user input.
     */
    init {
        generateDefaultCustomerAddress()
    }

    /**
     * Both forms receive the same address instance, so a change made through one form's value
     * shows in the other until one of them is replaced. `setValue` requires the main thread.
     */
    fun generateDefaultCustomerAddress(): GBCustomerAddress {
        val address = GBCustomerAddress()
        address.country = CommerceUtils.getDefaultCountryString()
        address.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mBillingUserForm.setValue(address)
        mShippingUserForm.setValue(address)

        return address
    }

    fun saveCurrentOrderInformation() {
        mLocalOrderLiveData.setValue(mOrderLiveData.getValue())
    }

    /**
     * Clears the selection locally, then patches the saved order with an empty shipping method. On
     * success it posts the returned order and re-sends the saved shipping and billing addresses.
     * On failure it stops loading and shows the error banner.
     */
    fun resetShippingMethodSelection() {
        mShippingMethodSelected.value = ""
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderShippingMethod(
            mLocalOrderLiveData.getValue()?.id,
            "",
            mSelectedDeliverySlot.value
        ) { responseAPI ->
            if (responseAPI.isSuccess) {
                mOrderLiveData.postValue(responseAPI.getDataResponse())
                updateCustomerAddressAPI(
                    mLocalOrderLiveData.getValue()?.shippingAddress,
                    mLocalOrderLiveData.getValue()?.billingAddress
                )
            } else {
                changeIsLoadingState(false)
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId, responseAPI.getErrorResponse()
                )
            }

            // Runs after both outcomes, so the initial-load flag is recomputed even when the patch
            // fails.
            mIsInitialOrderLoadFinished.postValue(
                hasCheckoutInitialized()
            )
        }
    }

    /**
     * Uses `postValue`, so it may be called from a background thread; the value is marked as a
     * fast checkout address before it is published.
     */
    override fun setBillingUserForm(value: GBCustomerAddress?) {
        if (value != null) {
            value.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        }
        mBillingUserForm.postValue(value)
    }

    /**
     * Mirrors `setBillingUserForm` for the shipping form.
     */
    override fun setShippingUserForm(value: GBCustomerAddress?) {
        if (value != null) {
            value.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        }
        mShippingUserForm.postValue(value)
    }

    override fun updateCustomerAddressAPI(
        shippingAddress: GBCustomerAddress?,
        billingAddress: GBCustomerAddress?
    ) {
        // Clears the current order's pending-update flag before either update path runs.
        if (mOrderLiveData.value != null) {
            mOrderLiveData.value?.toUpdateOnServer = false
        }
        // With no shipping type chosen, no address is sent to the server.
        if (mShippingTypeSelected.value == null) {
            return
        }

        // Pickup needs no delivery address, so only the order's contact fields are patched.
        if (mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            updateCustomerOrderAddress(shippingAddress)
        } else {
            super.updateCustomerAddressAPI(shippingAddress, billingAddress)
        }
    }

    /**
     * Builds the contact payload from three sources: names from the given address, phone from the
     * order and email from the signup data. Any value failing `isStringValid` is sent as an empty
     * string. A non-null address is also published as the billing form.
     */
    fun updateCustomerOrderAddress(address: GBCustomerAddress?) {
        if (address != null) {
            address.toUpdateOnServer = false
            mBillingUserForm.postValue(address)
        }

        val orderInfosJson = JSONObject()
        orderInfosJson.put(
            "first_name",
            if (Utils.isStringValid(address?.firstName)) address?.firstName else ""
        )
        orderInfosJson.put(
            "last_name",
            if (Utils.isStringValid(address?.lastName)) address?.lastName else ""
        )
        orderInfosJson.put(
            "phone",
            if (Utils.isStringValid(mOrderLiveData.value?.phone)) mOrderLiveData.value?.phone else ""
        )
        orderInfosJson.put(
            "email",
            if (Utils.isStringValid(getSignupLiveData().value?.email)) getSignupLiveData().value?.email else ""
        )

        CheckoutAPIManager.patchOrderParams(
            mOrderLiveData.value?.id,
            orderInfosJson
        ) { response ->
            changeIsLoadingState(false)
            if (response.isSuccess) {
                mOrderLiveData.postValue(response.getDataResponse())
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId, response.getErrorResponse()
                )
            }
        }
    }

    /**
     * Needs at least one shipping method of the selected type; an order offering only delivery
     * methods while pickup is selected returns false.
     */
    public override fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        if (!order.hasShippingMethods()) {
            return false
        }

        return order.hasShippingMethodsWithShippingType(mShippingTypeSelected.value)
    }

    /**
     * Returns null when nothing blocks payment. Checks run in order: names, phone, the pickup
     * shortcut, then the shipping, billing and separate-billing addresses. A name passes if either
     * the shipping form or the order has it, e.g. an empty form first name with an order first
     * name "Ann" passes.
     */
    public override fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        if (
            (!Utils.isStringNonNull(getDefaultUserFormData().value?.firstName) && !Utils.isStringNonNull(
                order.firstName
            )) ||
            (!Utils.isStringNonNull(getDefaultUserFormData().value?.lastName) && !Utils.isStringNonNull(
                order.lastName
            )) ||
            !CommerceFormValidator.isPhoneNumberValid(order.phone)
        ) {
            return ReadyToPayState.INVALID_USER_DETAILS_FORM
        }

        // Pickup orders skip every address check.
        if (mShippingTypeSelected.value != null && mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            return null
        }

        if (!CommerceFormValidator.isCheckoutAddressFastValid(mShippingUserForm.value)) {
            return ReadyToPayState.INVALID_SHIPPING_ADDRESS
        }

        if (!CommerceFormValidator.isCheckoutAddressFastValid(mBillingUserForm.value)) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        }

        // `!!` expects the differs-from-billing flag to be set already. The stricter
        // separate-billing validation applies only when that flag is true.
        return if (mShippingFormDiffersFromBilling.value!! && !CommerceFormValidator.isCheckoutDifferentBillingAddressFastValid(
                mBillingUserForm.value!!
            )
        ) ReadyToPayState.INVALID_BILLING_ADDRESS else null
    }

    /**
     * The shipping form is the default user form, so the name checks above read shipping-form
     * names.
     */
    override fun getDefaultUserFormData(): MutableLiveData<GBCustomerAddress> {
        return mShippingUserForm
    }

    /**
     * Pickup users are registered without an address; other shipping types use the base
     * registration.
     */
    override fun registerUser() {
        if (mShippingTypeSelected.value != null && mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            registerUserNoAddress()
            return
        }
        super.registerUser()
    }

    /**
     * Loading is turned on before the readiness check. A non-ready order shows a generic error and
     * clears loading at once. Otherwise the `!!` reads rely on `isReadyToPay` having passed with a
     * loaded order and signup data.
     */
    fun registerUserNoAddress() {
        changeIsLoadingState(true)
        if (isReadyToPay()) {
            val order = mOrderLiveData.value!!
            val signupData = getSignupLiveData().value!!

            CheckoutAPIManager.registerUserNoAddress(
                signupData.email,
                signupData.password,
                order.phone,
                order.firstName,
                order.lastName
            ) { response ->
                changeIsLoadingState(false)
                if (response != null && response.isSuccess) {
                    updateUserRegisteredToPay()

                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        response?.errorResponse
                    )
                }
            }
        } else {
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorGeneric("-1000"),
                    BannerMessageManager.InfoBannerType.ERROR
                )
            )
            changeIsLoadingState(false)
        }
    }

    /**
     * Sends only billing; shipping is passed as null.
     */
    override fun updateBillingAddress(userFormData: GBCustomerAddress?) {
        updateCustomerAddressAPI(null, userFormData)
    }

    override fun updateShippingAddress(userFormData: GBCustomerAddress?) {
        // When the forms match, one address object is sent as both shipping and billing, flagged
        // `isShipping = false`.
        if (mShippingFormDiffersFromBilling.value!!) {
            updateCustomerAddressAPI(userFormData, mBillingUserForm.value)
        } else {
            userFormData?.isShipping = false
            updateCustomerAddressAPI(userFormData, userFormData)
        }
    }

    /**
     * When the forms match, the billing side gets a copy of the shipping address. This lets
     * shipping stay flagged true while billing is flagged false, which a single shared object
     * could not hold.
     */
    override fun refreshFormAddresses() {
        if (mShippingFormDiffersFromBilling.value!!) {
            mBillingUserForm.value?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.value, mBillingUserForm.value)
        } else {
            mShippingUserForm.value?.isShipping = true
            val newBillingAddress = GBCustomerAddress.getCopyOf(mShippingUserForm.value)
            newBillingAddress?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.value, newBillingAddress)
        }
    }

    /**
     * Initialization also requires a shipping type to be chosen.
     */
    public override fun hasCheckoutInitialized(): Boolean {
        return super.hasCheckoutInitialized() &&
                mShippingTypeSelected.value != null
    }

    /**
     * Patches company, VAT number, customer note, phone and names from the current order. Unlike
     * the address paths, it does not change the loading state, and it does nothing while no order
     * is loaded.
     */
    override fun updateOrder() {
        if (mOrderLiveData.value != null) {
            mOrderLiveData.value!!.toUpdateOnServer = false

            val companyParamsJson = JSONObject()
            companyParamsJson.put("company", mOrderLiveData.value?.company)
            companyParamsJson.put("vat_number", mOrderLiveData.value?.vatNumber)
            companyParamsJson.put("customer_note", mOrderLiveData.value?.customerNote)
            companyParamsJson.put("phone", mOrderLiveData.value?.phone)
            companyParamsJson.put("first_name", mOrderLiveData.value?.firstName)
            companyParamsJson.put("last_name", mOrderLiveData.value?.lastName)

            CheckoutAPIManager.patchOrderParams(
                mOrderLiveData.value?.id,
                companyParamsJson
            ) { response ->
                if (response.isSuccess) {
                    mOrderLiveData.postValue(response.getDataResponse())
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId, response.getErrorResponse()
                    )
                }
            }
        }
    }

    /**
     * Adds local checks only when the base reports `NOT_READY_FROM_API`. For example, that state
     * with an empty last name becomes `MANDATORY_FORM_NOT_VALID`. A pickup order also needs a
     * valid VAT number and company. Any other base state is returned unchanged.
     */
    override fun getReadyToPayState(): ReadyToPayState {
        val baseCheckoutState = super.getReadyToPayState()

        if (baseCheckoutState == ReadyToPayState.NOT_READY_FROM_API) {
            if (!Utils.isStringValid(mOrderLiveData.value?.firstName) ||
                !Utils.isStringValid(mOrderLiveData.value?.lastName)
            ) {
                return ReadyToPayState.MANDATORY_FORM_NOT_VALID
            }

            if (mOrderLiveData.value?.shippingType == GBShippingMethod.ShippingType.PICKUP) {
                if (!CommerceFormValidator.isVatNumberValid(mOrderLiveData.value?.vatNumber) ||
                    !CommerceFormValidator.isCompanyValid(mOrderLiveData.value?.company)
                ) {
                    return ReadyToPayState.MANDATORY_FORM_NOT_VALID
                }
            }
        }

        return baseCheckoutState
    }
}
