/*
 * Holds screen state for a bag view, while the bag and the shop infos are read from the
 * CommerceRepository singleton rather than kept here. Order recovery, card loading and Google Pay
 * each go through a manager with a callback. Only the payment outcome is stored here, in a
 * LiveData written from those callbacks. A Google Pay payment takes two calls in order: postOrder
 * creates an order from the bag, and only then is that order's id handed to the payment module.
 */
package com.obvizo.v2.commerce.core.data.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser

/**
 * State of a bag section: the bag, the "Modify" mode, and Google Pay straight from the bag.
 */
class CommerceBagSectionViewModel : ViewModel() {

    private val mIsModifyActivatedLive = MutableLiveData(false)
    private val mPaymentResponseLiveData = MutableLiveData<GBPaymentResponse?>()

    fun getCommerceBagRepositoryData(): CommerceBagRepositoryData = CommerceRepository.getInstance().bagRepository

    fun getCommerceBaseInfosLiveData(): LiveData<GBCommerceBaseInfos> = CommerceRepository.getInstance().commerceInfos

    fun getIsModifyActivatedLive(): MutableLiveData<Boolean> = mIsModifyActivatedLive

    fun getPaymentResponseLiveData(): LiveData<GBPaymentResponse?> = mPaymentResponseLiveData

    fun toggleModifyActivation() {
        // A null value counts as false, so the first toggle from an unset state turns Modify on.
        mIsModifyActivatedLive.value = !(mIsModifyActivatedLive.value ?: false)
    }

    fun reloadList() {
        CommerceRepository.getInstance().loadCommerceBag()
    }

    /**
     * Makes the bag of an unfinished order (the order id of a link) the current bag.
     */
    fun recoverOrder(orderId: String) {
        // Only failures are handled here; a successful recovery needs nothing from this callback.
        CheckoutAPIManager.recoverOrder(orderId) { response ->
            if (!response.isSuccess) {
                BannerMessageManager.getInstance().onAPIResponse(response.errorResponse)
                // After a failed recovery the current bag is loaded again, so the screen does not
                // stay on a state the recovery left behind.
                CommerceRepository.getInstance().loadCommerceBag()
            }
        }
    }

    /**
     * Loads the saved cards of the logged-in user.
     */
    fun loadPaymentCards() {
        // Without a valid user, no request is made and nothing is logged.
        if (GBAppUser.instance().isValid) {
            GBApiCommerceUserManager.instance().getCardsList(GBApplication.getAppContext(), object : GBApiUserManager.GBApiUserListener {
                override fun onRequestSuccess() {}

                override fun onRequestFailed(error: String?) {
                    GBLog.e(TAG, "Loading cards failed: $error")
                }
            }, false)
        }
    }

    /**
     * Both conditions must hold. A readiness value that is not set yet (null) counts as not ready.
     */
    fun isGPayReadyToPay(): Boolean =
        GBPaymentGPayModuleManager.getInstance().isModuleActivated &&
                GBGooglePayManager.getInstance().isReadyToPayLiveData.value == true

    /**
     * Makes an order of the bag and pays it with Google Pay; the payment's answer is published
     * (null when it could not be made).
     */
    fun payGooglePay() {
        // Returns without posting anything when no bag is loaded or the module is off, so
        // observers see no new value in those cases.
        val bag: GBBag = CommerceRepository.getInstance().bagRepository.gbBagLive.value ?: return
        if (!GBPaymentGPayModuleManager.getInstance().isModuleActivated) return
        // The order is posted first. Its id then goes to the module's bridge, and a failed or null
        // payment response is published as null.
        CheckoutAPIManager.postOrder(bag, CommerceAPIManagerListener<GBOrder> { orderResponse: CommerceAPIResponse<GBOrder> ->
            val order = orderResponse.dataResponse
            // A successful answer that carries no order is handled like a failure.
            if (!orderResponse.isSuccess || order == null) {
                BannerMessageManager.getInstance().onAPIResponse(orderResponse.errorResponse)
                // postValue can be called from any thread. A null value tells observers that no
                // payment was made.
                mPaymentResponseLiveData.postValue(null)
                return@CommerceAPIManagerListener
            }
            (GBPaymentGPayModuleManager.getInstance().bridgeImplementation as IPaymentGPayModuleInterface)
                .executePayment(order.id, false) { paymentResponse ->
                    mPaymentResponseLiveData.postValue(
                        if (paymentResponse != null && paymentResponse.isSuccess) paymentResponse.dataResponse else null)
                }
        })
    }

    companion object {
        private const val TAG = "CommerceBagSectionViewModel"
    }
}
