/*
 * Runs the checkout screen. On creation it turns the current bag into a server order. Each later
 * user edit (shipping method, delivery slot, addresses, coupon, terms, login or registration) is
 * sent as a request through CheckoutAPIManager, and the order the server returns replaces
 * mOrderLiveData. getReadyToPayState folds the order, the guest forms, the signup data and the
 * selected payment method into one ReadyToPayState. startPaymentFlow uses that state to register
 * the user first, to pay, or to publish why paying is blocked. executePayment picks a payment
 * module bridge by type; most callbacks end in onPaymentResponse, while Stripe Elements results go
 * out through a channel. mSectionId must be set before a Stripe, Mercado Pago or PayPal payment,
 * and mOrderFieldsState exists only after a successful order load.
 */
package com.obvizo.v2.commerce.core.checkout.data

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceRepositoryData
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.utils.ConsumableData
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.StripeIntent
import com.stripe.android.stripecardscan.payment.card.ScannedCard
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.ref.WeakReference

open class CommerceCheckoutViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Log tag used by the GBLog error calls in loadCheckoutOrder and loadPaymentCards.
     */
    private val TAG = CommerceCheckoutViewModel::class.java.simpleName

    companion object {
        /**
         * Each value carries isReadyToPay, and READY_TO_PAY is the only value where it is true, so
         * isReadyToPay() is true exactly when getReadyToPayState returns READY_TO_PAY. Every other
         * value names the first failed check, in the order getReadyToPayState tests them.
         */
        enum class ReadyToPayState(val isReadyToPay : Boolean){

            /**
             * Returned while a load or edit is in progress, while there is no order yet, and while
             * mIsLoading still holds no value just after construction.
             */
            NOT_READY_PROCESSING_PENDING(false),
            INVALID_USER_DETAILS_FORM(false),
            INVALID_BILLING_ADDRESS(false),
            INVALID_SHIPPING_ADDRESS(false),
            NO_SHIPPING_METHOD(false),
            NO_PAYMENT_VALID(false),
            SIGNUP_FORM_NOT_VALID(false),
            TOS_NOT_ACCEPTED(false),
            NOT_READY_FROM_API(false),
            MANDATORY_FORM_NOT_VALID(false),
            CUSTOMER_NOTE_NOT_VALID(false),
            NO_DELIVERY_SLOTS_AVAILABLE(false),
            NO_DELIVERY_SLOT_SELECTED(false),

            READY_TO_PAY(true),

        }
    }


    /**
     * A rendezvous channel created with no capacity argument, so each send suspends until a
     * collector takes the value. initStripePaymentSheet therefore sends from viewModelScope and
     * does not block the sheet callback.
     */
    internal val mStripeElementPaymentResultChannel = Channel<GBPaymentResponse>()
    /**
     * receiveAsFlow hands each Stripe Elements result to one collector only, so a result is
     * consumed once and is not replayed to a screen that resubscribes.
     */
    val mStripeElementPaymentResultFlow: Flow<GBPaymentResponse> = mStripeElementPaymentResultChannel.receiveAsFlow()


    /**
     * Read with !! in getReadyToPayState, so it gets a value first in init; while true the state
     * stays NOT_READY_PROCESSING_PENDING.
     */
    val mIsFormEditing: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Written only at construction and by displayPaymentFailingReason, so it shows the last reason
     * published, not a live state.
     */
    val mReadyToPayStateLive: MutableLiveData<ReadyToPayState> = MutableLiveData()
    /**
     * Written through setIsPayingLoading. isPayingLoading dereferences it with !!, which holds
     * after init because init sets it to false directly.
     */
    val mIsPayingLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Reset to false when each payment starts and on each payment error. isPaymentPending reads it
     * with !!, so it is set to false directly in init.
     */
    val mIsPendingPayment: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Shared bag from the repository. loadCheckoutOrder sends its current value to create the
     * order.
     */
    private val mBagLiveData: LiveData<GBBag> = CommerceRepository.getInstance().getBagRepository().getGbBagLive()
    /**
     * The server-side order. It is registered with the bag repository as the pending order in
     * init, and the order returned by every successful patch replaces it.
     */
    val mOrderLiveData: MutableLiveData<GBOrder> = MutableLiveData()

    /**
     * Starts as the login state. isAcceptedTermsOfService reads it only for guests, so for
     * logged-in users it has no effect.
     */
    private val mIsAcceptedToS : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Carries the invalid promo code message from applyCoupon. It is posted null at construction
     * so no message shows at first.
     */
    val mErrorMessageLiveData: MutableLiveData<String> = MutableLiveData()
    val mIsLoading: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Guest shipping form. getNotLoggedUserFormPayState validates it, and refreshFormAddresses and
     * updateBillingAddress send it.
     */
    val mShippingUserForm: MutableLiveData<GBCustomerAddress> = MutableLiveData()

    /**
     * Guest billing form. It is the default form for company and VAT checks through
     * getDefaultUserFormData.
     */
    val mBillingUserForm: MutableLiveData<GBCustomerAddress> = MutableLiveData()

    /**
     * Posted false in init. refreshFormAddresses, updateBillingAddress, updateCustomerAddressAPI
     * and registerUser read it with !!, so it must hold a value before they run.
     */
    val mShippingFormDiffersFromBilling: MutableLiveData<Boolean> = MutableLiveData()
    var mShippingFormDiffersFromBillingInitialized: Boolean = false

    /**
     * Supplies the guest_order_enabled and delivery_slots_enabled flags that
     * shouldCreateAccountFirst, isSignupFormValid and getReadyToPayState branch on.
     */
    val mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos> = CommerceRepository.getInstance().getCommerceInfos()

    // To display errors in form (on validation of form attempts)
    val mDisplayFormErrors: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Copy of the user's saved Stripe cards. loadPaymentCards refreshes it from the user
     * singleton, and changePaymentCard edits its default source in place.
     */
    val mStripeData: MutableLiveData<GBCustomerStripeData> = MutableLiveData()

    /**
     * Holds the current payment choice. The update methods below change the held object in place
     * and post it again, so observers see the same instance.
     */
    val mPaymentMethodLiveData: MutableLiveData<CommerceCheckoutPaymentMethod> = MutableLiveData()

    /**
     * Last shipping method id the server confirmed. While it is non-null, a later method change
     * shows the loader.
     */
    val mShippingMethodSelected: MutableLiveData<String> = MutableLiveData()

    /**
     * Posted false at construction.
     */
    val mIsOneClickEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /** used for displaying one-pay button if connected or not */
    val mIsOneClickAbleToDisplay: MutableLiveData<Boolean> = MutableLiveData()

    /** Set once the initial order load has finished */
    val mIsInitialOrderLoadFinished : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Shared with the repository, so a payment result set elsewhere appears here. It is reset to
     * null in init, so an earlier result does not count as this checkout being paid.
     */
    val mPaymentResponseLiveData: MutableLiveData<GBPaymentResponse?> = CommerceRepository.getInstance().getPaymentResponse()

    /** Only if Stripe is activated */
    var mStripeConfirmPaymentIntentResponseLiveData : MutableLiveData<StripePaymentIntentResult?> ?= null

    /**
     * A val, so it is non-null for the whole lifetime exactly when the Stripe module was active at
     * construction.
     */
    val mStripePaymentResponseLiveData : MutableLiveData<PaymentIntentResult>?

    val mMercadoPagoPaymentResponseLiveData: LiveData<MercadoPagoPaymentResponse>?


    private val mSignupDataLiveData : MutableLiveData<CommerceCheckoutSignupData> = MutableLiveData()
    /**
     * Held weakly so that the view model does not keep the registering view alive;
     * getOnCheckoutViewCallback returns null once it is gone.
     */
    private var onCheckoutViewCallback: WeakReference<CheckoutViewCallback>?= null

    /**
     * Guest opted to create an account. shouldCreateAccountFirst and isSignupFormValid read it
     * with !!, so init posts false.
     */
    val mIsCreateAccountActive : MutableLiveData<Boolean> = MutableLiveData()

    val mScannedCreditCard : MutableLiveData<ScannedCard> = MutableLiveData()

    /**
     * Slot the server accepted for the current shipping method. changeShippingMethodSelection
     * clears it. While it is non-null, choosing another slot shows the loader.
     */
    val mSelectedDeliverySlot : MutableLiveData<GBDeliverySlots> = MutableLiveData()

    /**
     * Error body of the last failed payment. It is cleared to null when a payment response
     * succeeds.
     */
    val mPaymentErrorResponseLiveData: MutableLiveData<ErrorAPIResponse?> = MutableLiveData()

    /** Set while the user account is being created during checkout */
    val mIsUserRegistering : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * User sections id
     */
    lateinit var mSectionId : String

    /**
     * Replaced by a new LiveData on each successful order load, so an observer of an earlier
     * instance gets no further updates. updateUserLoggedin writes to it and throws
     * UninitializedPropertyAccessException if no load has succeeded yet.
     */
    lateinit var mOrderFieldsState : MutableLiveData<OrderFieldsState>

    /**
     * Held weakly; getViewListContainer checks both initialization and a live reference.
     */
    lateinit var mListContainer: WeakReference<GBRecyclerView>
    lateinit var mIsGooglePayReadyToPay: LiveData<Boolean>

    /**
     * Order matters here: mIsFormEditing and the paying and pending flags get values before
     * getReadyToPayState and isPaymentPending can read them with !!.
     */
    init {
        mIsFormEditing.value = false
        // mIsLoading has no value yet (changeIsLoadingState only posts it later), so this
        // evaluates to NOT_READY_PROCESSING_PENDING.
        mReadyToPayStateLive.value = getReadyToPayState()
        mIsPayingLoadingLiveData.value = false
        mIsPendingPayment.value = false

        // Lets the bag repository see the order being built. deleteCurrentOrder removes the
        // registration.
        CommerceRepository.getInstance().getBagRepository().setPendingOrder(mOrderLiveData)

        mIsAcceptedToS.value = GBApiUserManager.instance().isLoggedIn

        mErrorMessageLiveData.postValue(null)

        // Posted through the main looper, so mIsLoading stays null until the constructing thread
        // gives control back.
        changeIsLoadingState(false)

        mShippingFormDiffersFromBilling.postValue(false)
        mDisplayFormErrors.postValue(false)

        // Snapshot of the saved cards that initDefaultPaymentMethod reads just below.
        mStripeData.value = GBAppUser.instance()?.customer?.stripeData

        // Creates an empty payment choice, selects Stripe by name, then applies the default saved
        // card if there is one.
        mPaymentMethodLiveData.value = CommerceCheckoutPaymentMethod()
        changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
        initDefaultPaymentMethod()

        mIsOneClickEnabledLiveData.postValue(false)

        mIsOneClickAbleToDisplay.value = true

        mIsInitialOrderLoadFinished.value = false
        // Starts the order creation request. The result arrives later on the main thread and sets
        // mIsInitialOrderLoadFinished again.
        loadCheckoutOrder()

        mPaymentResponseLiveData.value = null

        // The Stripe cache LiveData exists only when the module is active; payWithCreditCard and
        // payWithStripeElements test it for null before caching.
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated){
            mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
            mStripePaymentResponseLiveData = MutableLiveData()
        }
        else {
            mStripeConfirmPaymentIntentResponseLiveData = null
            mStripePaymentResponseLiveData = null
        }

        // Initializes the Mercado Pago module and exposes its response LiveData, which
        // isPaymentPending checks for a pending status.
        if (GBPaymentMercadoPagoModuleManager.isModuleActivated){
            (GBPaymentMercadoPagoModuleManager.bridgeImplementation as IPaymentMercadoPagoModuleInterface).initModule()
            mMercadoPagoPaymentResponseLiveData = (GBPaymentMercadoPagoModuleManager.bridgeImplementation as IPaymentMercadoPagoModuleInterface).getLiveMercadoPagoResponse
        }
        else {
            mMercadoPagoPaymentResponseLiveData = null
        }

        // Set directly, so it takes effect at once. If init runs on the main thread, any payment
        // method posted earlier in init through setCommerceCheckoutPaymentMethod is applied after
        // this line and replaces the null.
        mPaymentMethodLiveData.value = null

        // Load payment methods
        CommerceRepository.getInstance().loadPaymentServices()

        // Empty signup data, so isSignupFormValid sees an object rather than null for guests.
        mSignupDataLiveData.postValue(CommerceCheckoutSignupData())
        mIsCreateAccountActive.postValue(false)
        mIsUserRegistering.value = false

    }

    /**
     * Prefers the view model's card copy and falls back to the user singleton. When neither has a
     * default source, the payment choice is left unchanged.
     */
    fun initDefaultPaymentMethod() {
        val defaultCustomerSource = mStripeData.value?.defaultCustomerSource
            ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
        if (defaultCustomerSource != null) {
            updatePaymentCard(defaultCustomerSource)
        }
    }

    /**
     * Writes only on a real change, because setValue would otherwise notify observers again with
     * the same flag.
     */
    fun changeEditingFormState(isFormEditing: Boolean) {
        if (mIsFormEditing.value != isFormEditing) {
            mIsFormEditing.value = isFormEditing
        }
    }

    /**
     * Stored weakly so the view model does not keep the list view alive.
     */
    fun setViewListContainer(listContainer: GBRecyclerView){
        mListContainer = WeakReference(listContainer)
    }

    /**
     * Returns null when the container was never set or its view has been collected.
     */
    fun getViewListContainer(): GBRecyclerView?{

        if (this::mListContainer.isInitialized && mListContainer.get()!= null ){
            return mListContainer.get()!!
        }
        else {
            return null
        }


    }

    /**
     * Returns the mutable signup data so that the form can write the email and password that
     * registerUser and isSignupFormValid read.
     */
    fun getSignupLiveData() : MutableLiveData<CommerceCheckoutSignupData>{
        return mSignupDataLiveData
    }

    /**
     * Read-only view of the account creation opt-in.
     */
    fun getIsCreateAccountActive() : LiveData<Boolean>{
        return mIsCreateAccountActive
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setIsCreateAccountActive(isCreateAccountActive: Boolean){
        mIsCreateAccountActive.value = isCreateAccountActive
    }

    /**
     * Posted to the main looper so that API callbacks on any thread can call it. The flag changes
     * asynchronously, so code that reads mIsLoading right after this call still sees the old
     * value.
     */
    fun changeIsLoadingState(isLoading : Boolean){
        Handler(Looper.getMainLooper()).post {
            mIsLoading.value = isLoading
        }
    }

    /**
     * Posted the same way as the loading flag, so isAcceptedTermsOfService keeps reading the old
     * value until the main looper runs.
     */
    private fun changeIsAcceptedToSLiveData(isAcceptedToS: Boolean) {
        Handler(Looper.getMainLooper()).post {
            mIsAcceptedToS.value = isAcceptedToS
        }
    }

    /**
     * Returns the stored paying flag. The non-null assertion holds after init, which sets the flag
     * to false directly.
     */
    fun isPayingLoading() : Boolean {
        if (mIsPayingLoadingLiveData != null && mIsPayingLoadingLiveData.value!!) {
            return mIsPayingLoadingLiveData.value!!
        }
        else {
            return false
        }
    }

    /**
     * Sends the current bag as a new order. Every branch of the callback runs on the main thread,
     * because it uses setValue and starts more requests.
     */
    fun loadCheckoutOrder() {
        changeIsLoadingState(true)
        val currentBag = mBagLiveData.value
        mIsInitialOrderLoadFinished.postValue(false)
        CheckoutAPIManager.postOrder(currentBag){ response ->
            Handler(Looper.getMainLooper()).post {
                // On success it rebuilds the phone field state, stores the order, reports begin
                // checkout and, for guests, pushes the form addresses onto the new order.
                if (response != null && response.isSuccess) {

                    changeIsLoadingState(false)
                    // A new LiveData is created on each successful load, so this line also ends
                    // the lateinit precondition that updateUserLoggedin depends on.
                    mOrderFieldsState = MutableLiveData()
                    mOrderFieldsState.value = OrderFieldsState(CommerceFormValidator.shouldDisplayPhoneNumberField(
                        response.dataResponse.phone)
                    )
                    // setValue on the main thread, so the tracking and the address refresh below
                    // read the new order at once.
                    mOrderLiveData.value = response.dataResponse

                    if (mOrderLiveData.value != null) {
                        // Reports begin checkout only when the shop currency and the stats manager
                        // both exist. The bag items are read with !!, so the bag must still hold a
                        // value here.
                        if (CommerceRepository.getInstance().commerceInfos.value?.currency != null && StatsManager.getInstance().commerceStatsManager != null) {
                            val order = mOrderLiveData.value!!
                            StatsManager.getInstance().commerceStatsManager!!.trackBeginCheckout(
                                order.subtotal, CommerceRepository.getInstance().commerceInfos.value?.currency!!, order.orderNumber,
                                CommerceRepository.getInstance().bagRepository.gbBagLive.value!!.items
                            )
                        }
                    }

                    // Guests have addresses only in local forms, so those forms are sent to the
                    // order just created.
                    if (!GBApiUserManager.instance().isLoggedIn) {
                        refreshFormAddresses()
                    }
                }
                else {
                    if (response != null && response.hasErrorData()) {
                        val errorResponse = response.errorResponse
                        // For error code 3001, the errorIds are removed from the bag and on
                        // success the whole load runs again. This repeats for as long as the
                        // server keeps answering 3001 and the removal succeeds.
                        if (errorResponse.errorCode == 3001){
                            val ids = errorResponse?.errorIds
                            CommerceRepository.getInstance().removeProductsNotFoundBag(ids,  object : CommerceRepositoryData.CommerceBagRemoveItemsListener{
                                override fun removeItemsSuccess() {
                                    loadCheckoutOrder()
                                }

                                // If the removal fails, the order is cleared and the load stops
                                // here without retrying.
                                override fun removeItemsFailed() {
                                    changeIsLoadingState(false)
                                    mOrderLiveData.postValue(null)
                                }
                            })
                        }
                        else {
                            // Any other error with data clears the order, so getReadyToPayState
                            // stays at NOT_READY_PROCESSING_PENDING.
                            changeIsLoadingState(false)
                            mOrderLiveData.postValue(null)
                        }

                        // Runs for every error that carries data, 3001 included, so the bag screen
                        // also gets the error wrapped in ConsumableData.
                        CommerceRepository.getInstance().bagRepository?.setCheckoutError(ConsumableData(response.errorResponse, 10000))

                    } else {
                        // A null response or one with no error data only stops the loader; the
                        // previous order value stays.
                        changeIsLoadingState(false)
                    }

                    // Reached on every failure, including a null response, which passes a null
                    // error response. The extra list holds only the code "3002".
                    BannerMessageManager.getInstance().onAPIResponse("COMMERCE_BAG", response?.errorResponse, arrayOf(
                        "3002"
                    ))

                    GBLog.e(
                        TAG,
                        "Couldn't get the order correctly: " + response?.jsonResponse
                    )
                }
            }
        }

    }

    /**
     * After a successful payment the server order is kept and the bag is not reloaded. Otherwise
     * the order is deleted, then the bag is reloaded; with no order, the bag is only reloaded. In
     * all cases the pending order registration is removed.
     */
    fun deleteCurrentOrder() {
        if (!isPaymentSuccessful()){
            if (mOrderLiveData.value != null) {
                CheckoutAPIManager.deleteOrder(mOrderLiveData.value?.id){
                    mOrderLiveData.postValue(null)
                    CommerceRepository.getInstance().loadCommerceBag()
                }
            } else {
                CommerceRepository.getInstance().loadCommerceBag()
            }
        }

        CommerceRepository.getInstance().getBagRepository().setPendingOrder(null)
    }

    /**
     * Runs only for a valid user. On success the card copy is refreshed from the user singleton,
     * which the manager call updates.
     */
    fun loadPaymentCards() {
        if (GBAppUser.instance().isValid){
            GBApiCommerceUserManager.instance().getCardsList(GBApplication.getAppContext(), object : GBApiUserManager.GBApiUserListener{
                override fun onRequestSuccess() {
                    mStripeData.value = GBAppUser.instance()?.customer?.stripeData
                }

                override fun onRequestFailed(error: String) {
                    GBLog.e(TAG, "Loading cards - Failed on getting user cards: $error")
                }
            }, false)
        }
    }


    /**
     * Does nothing when the id equals the order's current method. The loader shows only when a
     * method was confirmed before, so the first selection happens without it.
     */
    fun changeShippingMethodSelection(shippingMethodId: String) {
        val shippingMethodSelected = mOrderLiveData.value?.shippingMethod?.getId()
        if (shippingMethodSelected != shippingMethodId) {
            if (mShippingMethodSelected.value != null) {
                changeIsLoadingState(true)
            }

            // Cleared before the request, so the patch carries a null slot and any slot chosen for
            // the previous method is dropped.
            mSelectedDeliverySlot.value = null

            val orderId = mOrderLiveData.value?.id ?:  null

            CheckoutAPIManager.patchOrderShippingMethod(
                orderId, shippingMethodId,
            mSelectedDeliverySlot.value) { responseAPI ->
                if (responseAPI.isSuccess) {
                    // The loader is cleared only when the returned order has no slots for this
                    // method. For example, if the method has two open slots, loading stays on
                    // until a slot is patched through updateDeliverySlotSelection, whose callback
                    // clears it.
                    if (responseAPI.dataResponse == null || !DeliverySlotsUtils.hasDeliverySlotsAvailable(responseAPI.dataResponse?.getDeliverySlotsForShippingMethod(shippingMethodId))){
                        changeIsLoadingState(false)

                    }
                    mShippingMethodSelected.postValue(shippingMethodId)
                    mOrderLiveData.postValue(responseAPI.dataResponse)
                }
                else{
                    changeIsLoadingState(false)
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse)
                }
                // Posted after success and failure alike, so the flag becomes true once an order
                // exists and either has no shipping methods or has one selected.
                mIsInitialOrderLoadFinished.postValue(hasCheckoutInitialized())

            }
        }
    }

    /**
     * Sends the chosen slot with the current shipping method. The loader shows only when a slot
     * was already selected, and the callback always clears it.
     */
    fun updateDeliverySlotSelection(deliverySlot : GBDeliverySlots) {
        if (mSelectedDeliverySlot.value != null) {
            changeIsLoadingState(true)
        }

        val orderId = mOrderLiveData.value?.id ?:  null

        CheckoutAPIManager.patchOrderShippingMethod(orderId, getOrderShippingMethodId(), deliverySlot){ responseAPI ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess) {
                mSelectedDeliverySlot.postValue(deliverySlot)
                mOrderLiveData.postValue(responseAPI.dataResponse)
            }
            else{
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI.errorResponse)
            }

        }
    }

    /**
     * Maps the name to a PaymentType and changes the held object only when the type differs. With
     * no held object, null is posted again.
     */
    fun changePaymentMethodSelection(paymentMethod: String) {
        val currentPaymentMethod = mPaymentMethodLiveData.value
        if (GBPaymentServicesInfo.PaymentType.getTypeByName(paymentMethod) != currentPaymentMethod?.selectedPaymentMethod) {

            if (currentPaymentMethod != null) {
                currentPaymentMethod.selectedPaymentMethod = (
                    GBPaymentServicesInfo.PaymentType.getTypeByName(
                        paymentMethod
                    )
                )
            }
            setCommerceCheckoutPaymentMethod(currentPaymentMethod)
        }
    }

    /**
     * Copies the singleton's card list onto the view model's copy and makes sourceId the default.
     * The payment choice changes only when Stripe was not already selected: it then switches to
     * Stripe with that default source. When Stripe is already selected, only mStripeData changes.
     */
    fun changePaymentCard(sourceId: String) {
        val stripeData = mStripeData.value
        stripeData?.setSources(GBAppUser.instance().customer.stripeData.sources)
        stripeData?.defaultSource = sourceId
        mStripeData.postValue(stripeData)

        val currentPaymentMethod = mPaymentMethodLiveData.value
        if (GBPaymentServicesInfo.PaymentType.getTypeByName(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName) != currentPaymentMethod?.selectedPaymentMethod) {
            if (currentPaymentMethod != null) {
                currentPaymentMethod.selectedPaymentMethod = (
                    GBPaymentServicesInfo.PaymentType.getTypeByName(
                        GBPaymentServicesInfo.PaymentType.STRIPE.serviceName
                    )
                )
            }

            currentPaymentMethod?.customerSource = stripeData?.defaultCustomerSource
            setCommerceCheckoutPaymentMethod(currentPaymentMethod)
        }
    }

    /**
     * Change the order address to the saved address, as shipping address if isShippingAddress. Could also be used for
     * changing the saved billing address
     */
    fun changeOrderAddress(isShippingAddress: Boolean, addressId: String) {
        changeIsLoadingState(true)
        val orderUserId = mOrderLiveData.value?.id ?:  null
        // The final argument is the logged-in billing toggle, so the server knows whether this
        // address id applies to one role or both.
        CheckoutAPIManager.patchOrderAddressIdChanged(
            orderUserId, isShippingAddress,
            addressId, { responseAPI ->
                changeIsLoadingState(false)
                if (responseAPI.isSuccess){
                    mOrderLiveData.postValue(responseAPI.dataResponse)
                }
                else{
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse)
                }
            }, mUserBillingDiffersFromShipping)
    }

    /**
     * For a user who just logged in, it recomputes phone field visibility from the customer's
     * phone and attaches the user and their default address to the order. The same default address
     * is sent as both shipping and billing. A success marks terms as accepted.
     */
    fun updateUserLoggedin() {
        changeIsLoadingState(true)
        if (GBAppUser.instance().customer != null) {

            // Writes to the lateinit mOrderFieldsState, so a successful order load must come
            // first.
            mOrderFieldsState.value = OrderFieldsState(CommerceFormValidator.shouldDisplayPhoneNumberField(
                GBAppUser.instance().customer?.phone)
            )

            val updatedUser = GBAppUser.instance().customer

            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                mOrderLiveData.value?.id, GBAppUser.instance().userId,
                updatedUser?.defaultAddress, updatedUser?.defaultAddress
            ){ responseAPI ->
                if (responseAPI.isSuccess){

                    changeIsAcceptedToSLiveData(true)
                    mOrderLiveData.postValue(responseAPI.dataResponse)
                }
                else{
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse)

                }
                changeIsLoadingState(false)
            }
        }
        else {
            changeIsLoadingState(false)
        }
    }

    /**
     * Runs after checkout registration. It attaches the new user id to the order without
     * addresses, then pays at once if the returned order carries a user id.
     */
    fun updateUserRegisteredToPay() {
        changeIsLoadingState(true)
        if (GBAppUser.instance().customer != null) {

            val updatedOrder = mOrderLiveData.value?.id ?:null

            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                updatedOrder, GBAppUser.instance().userId,
                null, null
            ){ responseAPI ->
                changeIsLoadingState(false)
                if (responseAPI.isSuccess) {

                    // setValue needs the main thread, and it makes the new order readable at once
                    // by executePayment, which pays with the current selection.
                    Handler(Looper.getMainLooper()).post {
                        mOrderLiveData.value = responseAPI.dataResponse
                        if (mOrderLiveData.value != null && Utils.isStringNonNull(
                                mOrderLiveData.value!!.userId
                            )
                        ) {
                            executePayment()
                        }
                    }
                }
                else{
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse)

                }
            }
        }
        else {
            changeIsLoadingState(false)
        }
    }


    /**
     * A success does not by itself mean the code applied. The order is always updated, and if the
     * returned promo code differs from the one entered (for example the server returns null for
     * "SAVE10"), the invalid code message is posted.
     */
    fun applyCoupon(promoCode: String) {
        changeIsLoadingState(true)
        val orderId = mOrderLiveData.value?.id ?:null
        CheckoutAPIManager.patchOrderPromoCode(orderId, promoCode){ responseAPI ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess) {
                mOrderLiveData.postValue(responseAPI.dataResponse)
                if (!promoCode.equals(responseAPI.dataResponse.promoCode)){
                    mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
                }
            }
            else{
                mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
            }
        }
    }

    /**
     * Clears the toUpdateOnServer flag on each address sent and posts it back into its form. It
     * then sends both addresses with the signup email, the order phone, terms acceptance and the
     * differs flag, which must be non-null. Only the callback clears the loader; this method does
     * not set it.
     */
    open fun updateCustomerAddressAPI(shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress ?) {
        if (shippingAddress != null) {
            shippingAddress.toUpdateOnServer = false
            mShippingUserForm.postValue(shippingAddress)
        }
        if (billingAddress != null) {
            billingAddress.toUpdateOnServer = false
            mBillingUserForm.postValue(billingAddress)
        }
        val orderId = mOrderLiveData.value?.id
        val email = mSignupDataLiveData.value?.email
        val phone = mOrderLiveData.value?.phone
        CheckoutAPIManager.patchOrderAddressChanged(
            orderId, email, shippingAddress,
            billingAddress, phone, isAcceptedTermsOfService(), mShippingFormDiffersFromBilling.value!!){ responseAPI ->
                changeIsLoadingState(false)
                if (responseAPI.isSuccess){
                    mOrderLiveData.postValue(responseAPI.dataResponse)
                }
                else{
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse)

                }
            }
    }

    /**
     * Sends only company, VAT number, customer note and phone. org.json's put removes a key whose
     * value is null, so null fields are left out of the request.
     */
    open fun updateOrder() {
        if (mOrderLiveData.value != null) {
            mOrderLiveData.value!!.toUpdateOnServer = false
            val orderParams = JSONObject()
            orderParams.put("company", mOrderLiveData.value?.company)
            orderParams.put("vat_number", mOrderLiveData.value?.vatNumber)
            orderParams.put("customer_note", mOrderLiveData.value?.customerNote)
            orderParams.put("phone", mOrderLiveData.value?.phone)

            CheckoutAPIManager.patchOrderParams(mOrderLiveData.value?.id, orderParams){ responseAPI ->
                if (responseAPI.isSuccess){
                    mOrderLiveData.postValue(responseAPI.dataResponse)
                }
                else{
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse)

                }
            }
        }
    }

    /**
     * Logged-in users always count as accepted. Guests depend on mIsAcceptedToS, which must be
     * non-null when read.
     */
    fun isAcceptedTermsOfService() : Boolean {
        if (!GBApiUserManager.instance().isLoggedIn && !mIsAcceptedToS.value!!) {
            return false
        }
        return true
    }

    /**
     * Billing toggle for logged-in users. changeOrderAddress sends it; guests use
     * mShippingFormDiffersFromBilling instead.
     */
    private var mUserBillingDiffersFromShipping: Boolean = false

    /**
     * Pushes the guest forms onto the order. With separate forms both are sent; otherwise a copy
     * of the billing form marked as shipping is sent as the shipping address, so the two share no
     * instance.
     */
    open fun refreshFormAddresses(){
        if (mShippingFormDiffersFromBilling.value!!) {
            var billingAddress = mBillingUserForm.value
            billingAddress?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.value, billingAddress)
        } else {
            val billingAddress = mBillingUserForm.value
            billingAddress?.isShipping = false
            val shippingAddress = GBCustomerAddress.getCopyOf(billingAddress)
            shippingAddress?.isShipping = true
            updateCustomerAddressAPI(shippingAddress, billingAddress)
        }
    }


    /**
     * Turning the toggle on only stores it; nothing is sent until the user picks an address
     * through changeOrderAddress.
     */
    fun updateLoggedInUserDifferentBillingAddressToggleState(isDifferentBilling : Boolean){
        mUserBillingDiffersFromShipping = isDifferentBilling
        if (!isDifferentBilling){
            // If the user unsets the different billing address, the billing address is set to the shipping address
            if (Utils.isStringValid(mOrderLiveData.value?.shippingAddressId)){
                changeOrderAddress(false, mOrderLiveData.value?.shippingAddressId!!)
            }
        }
    }

    /**
     * When the forms are not separate, the same instance is marked as shipping and passed as both
     * shipping and billing, unlike refreshFormAddresses, which sends a copy.
     */
    open fun updateBillingAddress(userFormData: GBCustomerAddress?) {
        if (mShippingFormDiffersFromBilling.value!!) {
            updateCustomerAddressAPI(mShippingUserForm.value, userFormData)
        } else {
            userFormData?.isShipping = true
            updateCustomerAddressAPI(userFormData, userFormData)
        }
    }

    /**
     * Sends only the shipping address; billing goes as null.
     */
    open fun updateShippingAddress(userFormData: GBCustomerAddress?) {
        updateCustomerAddressAPI(userFormData, null)
    }

    /**
     * The local flag is posted before the request, so a guest's local acceptance changes even if
     * the server rejects it.
     */
    fun updateTermsOfService(isAccepted: Boolean) {
        changeIsAcceptedToSLiveData(isAccepted)
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderTermsOfService(mOrderLiveData.value?.id, isAccepted){ responseAPI ->
            if (responseAPI.isSuccess) {
                mOrderLiveData.postValue(responseAPI.dataResponse)
            }
            else{
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI.errorResponse)

            }

            changeIsLoadingState(false)
        }
    }

    /**
     * Chain for guests who must have an account: registration, then updateUserRegisteredToPay,
     * then executePayment. The loader is set by posting, so isReadyToPay below still sees the
     * loading value from before this call.
     */
    open fun registerUser() {
        changeIsLoadingState(true)

        if (isReadyToPay()) {
            // Both !! hold here: isReadyToPay is false with a null order, and init posts signup
            // data.
            val order = mOrderLiveData.value!!
            val user = mSignupDataLiveData.value!!

            mIsUserRegistering.postValue(true)

            CheckoutAPIManager.registerUser(user.email,
                user.password, order.phone, order.shippingAddress,
                order.billingAddress, mShippingFormDiffersFromBilling.value!!){response ->
                changeIsLoadingState(false)
                if (response != null && response.isSuccess){
                    updateUserRegisteredToPay()
                } else {
                    mIsUserRegistering.postValue(false)
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        response?.errorResponse)
                }
            }

        } else {
            // Not ready: shows the generic shop error for code "-1000" and stops the loader.
            BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                Languages.getShopErrorGeneric("-1000"),
                BannerMessageManager.InfoBannerType.ERROR))
            changeIsLoadingState(false)
        }
    }

    /**
     * Execute payment with selected payment method
     */
    fun executePayment() {
        // Pays with the selected type; the overload below falls back to the selection anyway when
        // given null.
        executePayment(mPaymentMethodLiveData.value?.selectedPaymentMethod)
    }

    /**
     * Execute payment of a certain payment type
     */
    fun executePayment(paymentType : GBPaymentServicesInfo.PaymentType?){
        // Turns on the paying loader and resets the pending flag before any module runs, so each
        // payment path must clear the loader when it ends.
        setIsPayingLoading(true)
        mIsPendingPayment.postValue(false)

        var typeToPay = paymentType
        // A null or UNKNOWN type falls back to the selected type. If that is also null or
        // unmatched, the else branch only clears the loader.
        if ((typeToPay == null) || typeToPay == GBPaymentServicesInfo.PaymentType.UNKNOWN) {
            typeToPay = mPaymentMethodLiveData.value?.selectedPaymentMethod
        }

        when (typeToPay) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> payWithCreditCard(false)
            GBPaymentServicesInfo.PaymentType.OFFLINE -> payOfflinePayment()
            GBPaymentServicesInfo.PaymentType.SANDBOX -> paySandbox()
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> payMercadoPago()
            GBPaymentServicesInfo.PaymentType.PAYPAL -> payPaypal()
            // CB_ONECLICK pays by card with the one-click stats path, and ONECLICK goes to Google
            // Pay with one-click set.
            GBPaymentServicesInfo.PaymentType.CB_ONECLICK -> payWithCreditCard(true)
            GBPaymentServicesInfo.PaymentType.ONECLICK -> payGooglePay(true)
            GBPaymentServicesInfo.PaymentType.GPAY -> payGooglePay(false)
            GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS -> payWithStripeElements()
            else -> setIsPayingLoading(false)
        }
    }

    fun startPaymentFlow() {
        // Ignored while loading; mIsLoading must already hold a value, which the main looper sets
        // shortly after construction.
        if (!mIsLoading.value!!) {
            if (isReadyToPay()) {
                // Guests who must or chose to create an account register first; the payment then
                // starts from updateUserRegisteredToPay.
                if (shouldCreateAccountFirst()) {
                    registerUser()
                } else {
                    executePayment()
                }

            } else {
                displayPaymentFailingReason()
            }
        }
    }

    /**
     * Recomputes the state and publishes it so the screen can show which check failed.
     */
    fun displayPaymentFailingReason() {
        val isReadyToPayState = getReadyToPayState()
        mReadyToPayStateLive.postValue(isReadyToPayState)
    }


    /**
     * False unless checkout is ready. A payment choice with one-click enabled returns true;
     * otherwise the result falls back to whether the user has a default saved card. For example, a
     * ready order with no choice but a saved default card returns true.
     */
    fun isOneClickPayEnabled(): Boolean {
        val commerceCheckoutPaymentMethod = mPaymentMethodLiveData.value
        if (isReadyToPay()) {
            if (commerceCheckoutPaymentMethod == null || !commerceCheckoutPaymentMethod.isOneClickEnabled()) {
                val stripeData = GBAppUser.instance()?.customer?.stripeData
                return stripeData?.defaultCustomerSource != null
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Only guests can be forced. Registration is required when the shop explicitly disables guest
     * orders (a null flag does not force it) or when the guest opted in.
     */
    fun shouldCreateAccountFirst(): Boolean{
        if (!GBApiUserManager.instance().isLoggedIn){
            if (mCommerceBaseInfosLiveData.value?.guest_order_enabled != null && !mCommerceBaseInfosLiveData.value?.guest_order_enabled!!){
                return true
            }
            if (mIsCreateAccountActive.value!!) {
                return true
            }
        }
        return false
    }

    /**
     * Logged-in users pass. For a guest with no signup data, the result is false. When guest
     * orders are enabled, an opted-in guest needs full signup validity and any other guest needs
     * only a valid email. When guest orders are disabled or the flag is null, full validity is
     * required.
     */
    fun isSignupFormValid(): Boolean  {

        if (!GBApiUserManager.instance().isLoggedIn){
            val user = mSignupDataLiveData.value
            if (user != null) {
                if ((mCommerceBaseInfosLiveData.value?.guest_order_enabled != null && mCommerceBaseInfosLiveData.value?.guest_order_enabled!!)){
                    if (mIsCreateAccountActive.value!!) {
                        return user.isValid()
                    }
                    else{
                        return user.isEmailValid()
                    }

                }

                return user.isValid()
            }
            else{
                return false
            }

        }

        return true
    }

    /**
     * A missing payment choice counts as invalid.
     */
    fun isPaymentMethodValid() : Boolean{
        val commerceCheckoutPaymentMethod : CommerceCheckoutPaymentMethod?= mPaymentMethodLiveData.value
        return commerceCheckoutPaymentMethod != null && commerceCheckoutPaymentMethod.isPaymentMethodValid()
    }

    fun isReadyToPay(): Boolean {
        val readyToPayState = getReadyToPayState()
        return readyToPayState.isReadyToPay
    }

    /**
     * Checks run in a fixed order and the first failure wins. The order is: pending work or no
     * order, then guest form checks, then the full ready test, then one diagnosis per failing
     * field. For example, a logged-in user with valid forms, payment, shipping and note but terms
     * not accepted gets TOS_NOT_ACCEPTED.
     */
    open fun getReadyToPayState() : ReadyToPayState{

        // Loading still null just after construction, loading true, or a form being edited all
        // return NOT_READY_PROCESSING_PENDING.
        if (mIsLoading == null || mIsLoading.value == null || mIsLoading.value!! || mIsFormEditing.value!!){
            return ReadyToPayState.NOT_READY_PROCESSING_PENDING
        }

        val order = mOrderLiveData.value

        if (order == null) {
            return ReadyToPayState.NOT_READY_PROCESSING_PENDING
        } else if (!GBApiUserManager.instance().isLoggedIn) {
            val notLoggedUserFormPayState = getNotLoggedUserFormPayState(order)
            if (notLoggedUserFormPayState != null) {
                return notLoggedUserFormPayState
            }
        }
        // All five must hold: the server's readyToPay flag, signup, payment choice, a valid
        // selected shipping method and the order phone.
        if (order.readyToPay && isSignupFormValid() && isPaymentMethodValid() && order.isSelectedShippingMethodValid() && CommerceFormValidator.isPhoneNumberValid(
                order.phone
            )
        ){
            return ReadyToPayState.READY_TO_PAY
        }
        else {

            // An invalid signup form is reported alone, before any order field diagnosis.
            if (isSignupFormValid()){
                // Company is required only when the default form's company fails validation and
                // the order has no company of its own; a valid order company is enough.
                if ((getDefaultUserFormData().value != null && !CommerceFormValidator.isCompanyValid(getDefaultUserFormData().value!!.company) && !Utils.isStringValid(order.company))){
                        return ReadyToPayState.MANDATORY_FORM_NOT_VALID

                } else if (!CommerceFormValidator.isPhoneNumberValid(
                        order.phone
                    )
                ) {
                    return ReadyToPayState.MANDATORY_FORM_NOT_VALID

                } else if ((getDefaultUserFormData().value != null && !CommerceFormValidator.isVatNumberValid(getDefaultUserFormData().value!!.vatNumber) && !Utils.isStringValid(order.vatNumber))){
                        return ReadyToPayState.MANDATORY_FORM_NOT_VALID
                } else if (mOrderLiveData.value?.getShippingType() != GBShippingMethod.ShippingType.TRANSPORT && mOrderLiveData.value?.getShippingType() != GBShippingMethod.ShippingType.UNKNOWN && mCommerceBaseInfosLiveData.value?.delivery_slots_enabled!!
                    && !(DeliverySlotsUtils.hasDeliverySlotsAvailable(order.getDeliverySlotsForShippingMethod(getOrderShippingMethodId()))
                        && mOrderLiveData.value?.shippingMethod?.getSelectedDeliverySlot() != null)){
                    // Delivery slots are enabled and no usable slot is selected
                    if (!DeliverySlotsUtils.hasDeliverySlotsAvailable(
                            order.getDeliverySlotsForShippingMethod(
                                getOrderShippingMethodId()))){
                        // No slot exists for the order's current method.
                        return ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE
                    }

                    else if (mOrderLiveData.value?.shippingMethod?.getSelectedDeliverySlot() == null){
                        // Slots exist but the order's shipping method has none selected.
                        return ReadyToPayState.NO_DELIVERY_SLOT_SELECTED
                    }

                    else {
                        return ReadyToPayState.NOT_READY_PROCESSING_PENDING

                    }
                } else if (!isPaymentMethodValid()) {
                    // Payment is diagnosed after mandatory fields and delivery slots, so an order
                    // that is missing both a phone and a payment method reports
                    // MANDATORY_FORM_NOT_VALID.
                    return ReadyToPayState.NO_PAYMENT_VALID
                } else if (!hasShippingMethodsAvailable(order) || !order.hasShippingMethodSelected()) {
                    // Covers both an order with no methods and one where none is selected.
                    return ReadyToPayState.NO_SHIPPING_METHOD
                } else if (!CommerceFormValidator.isCustomerNoteValid(order.customerNote)){
                    return ReadyToPayState.CUSTOMER_NOTE_NOT_VALID
                } else if (!order.acceptTerms){
                    return ReadyToPayState.TOS_NOT_ACCEPTED
                }

                // All local checks passed, so the server's readyToPay flag is what blocks payment.
                return ReadyToPayState.NOT_READY_FROM_API
            }
            else{
                return ReadyToPayState.SIGNUP_FORM_NOT_VALID
            }

        }
    }

    /**
     * Hook for the form whose company and VAT values are validated; this class returns the billing
     * form.
     */
    open fun getDefaultUserFormData(): MutableLiveData<GBCustomerAddress> {
        return mBillingUserForm
    }

    /**
     * Hook; by default it asks the order whether it offers any shipping method.
     */
    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    /**
     * Guest form checks. An invalid billing form or an invalid order phone both map to
     * INVALID_BILLING_ADDRESS, and billing is tested before shipping. A null result means the
     * forms pass and the main checks continue.
     */
    open fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        if (!CommerceFormValidator.isAddressValid(mBillingUserForm.value)) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        } else if (!CommerceFormValidator.isPhoneNumberValid(order.phone)) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        }
        if (!CommerceFormValidator.isAddressValid(mShippingUserForm.value)) {
            return ReadyToPayState.INVALID_SHIPPING_ADDRESS
        }
        return null
    }

    /**
     * Changes the held choice in place and posts it again; with no held choice, null is posted.
     */
    fun updateSaveCreditCard(isSaveCard: Boolean) {
        val active = mPaymentMethodLiveData.value
        if (active != null) {
            active.saveCreditCard = isSaveCard
        }
        setCommerceCheckoutPaymentMethod(active)
    }

    /**
     * Same in-place pattern for a newly entered card.
     */
    fun updatePaymentCard(card: GBCard) {
        val active = mPaymentMethodLiveData.value
        if (active != null) {
            active.card = card
        }
        setCommerceCheckoutPaymentMethod(active)
    }

    /**
     * Same in-place pattern for a saved card source; initDefaultPaymentMethod uses this overload.
     */
    fun updatePaymentCard(card: GBCustomerSource) {
        val active = mPaymentMethodLiveData.value
        if (active != null) {
            active.customerSource = card
        }
        setCommerceCheckoutPaymentMethod(active)
    }

    /**
     * Does something only when a card is set. It uses setValue, so unlike the other update methods
     * it must run on the main thread.
     */
    fun removePaymentCard() {
        val active = mPaymentMethodLiveData.value
        if (active?.card != null) {
            if (active != null) {
                active.card = null
            }
            mPaymentMethodLiveData.value = active
        }
    }

    /**
     * Posts the value, so it can be called off the main thread, and the value lands after the
     * current main-thread work.
     */
    fun setCommerceCheckoutPaymentMethod(value: CommerceCheckoutPaymentMethod?) {
        mPaymentMethodLiveData.postValue(value)
    }


    /**
     * Posts the billing form; being open lets subclasses redirect it.
     */
    open fun setBillingUserForm(value: GBCustomerAddress?){
        mBillingUserForm.postValue(value)
    }

    /**
     * Posts the shipping form the same way.
     */
    open fun setShippingUserForm(value: GBCustomerAddress?){
        mShippingUserForm.postValue(value)
    }

    /**
     * Lets views ask the hosting screen to start a card scan or the card edit screen.
     */
    interface CheckoutViewCallback{
        fun onScanCardClick()
        fun onDisplayModifyCardClick()
    }

    /**
     * Stored weakly, like the list container.
     */
    fun setOnCheckoutViewCallback(callback: CheckoutViewCallback){
        this.onCheckoutViewCallback = WeakReference(callback)
    }

    fun getOnCheckoutViewCallback() : CheckoutViewCallback?{
        return onCheckoutViewCallback?.get()

    }


    /**
     * Updates the payment loading state, only when the value changes
     */
    fun setIsPayingLoading(isPayingLoading: Boolean) {
        // Compares with the current value, not with a value still waiting to be posted.
        if (mIsPayingLoadingLiveData.value != isPayingLoading) {
            mIsPayingLoadingLiveData.postValue(isPayingLoading)
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun updateIsInitialOrderFinished(hasFinishedInit: Boolean){
        mIsInitialOrderLoadFinished.value = hasFinishedInit
    }

    /**
     * True when an order exists and either offers no shipping method or has one selected. For
     * example, an order with three methods and none chosen returns false.
     */
    open fun hasCheckoutInitialized(): Boolean {
        val order = mOrderLiveData.value
        return order != null && (!order.hasShippingMethods() || order.hasShippingMethods() && order.hasShippingMethodSelected())
    }

    /**
     * Handles a response from any module. A success posts the result and clears the error but
     * leaves the paying loader alone. An error with data reports it and stops the loader. A null
     * response, or a failure without data, shows the generic payment failed banner and stops the
     * loader.
     */
    fun onPaymentResponse(paymentResponse: CommerceAPIResponse<GBPaymentResponse?>?) {
        if (paymentResponse != null) {

            if (paymentResponse.isSuccess) {
                mPaymentResponseLiveData.postValue(paymentResponse.dataResponse)
                mPaymentErrorResponseLiveData.postValue(null)
            }
            else if (paymentResponse.hasErrorData()) {
                // When the card was meant to be saved, the card list is reloaded and saving is
                // switched off, so the user can retry without saving again.
                if (isRegisterCardActive()) {
                    loadPaymentCards()
                    updateSaveCreditCard(false)
                }
                mPaymentResponseLiveData.postValue(null)
                mPaymentErrorResponseLiveData.postValue(paymentResponse.errorResponse)

                // Clears the pending flag so isPaymentPending no longer reports an earlier pending
                // state after this failure.
                mIsPendingPayment.postValue(false)

                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    paymentResponse.errorResponse)

                setIsPayingLoading(false)
            } else{
                setIsPayingLoading(false)
                BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorPaymentFailed(),
                    BannerMessageManager.InfoBannerType.ERROR))
            }
        }
        else{
            setIsPayingLoading(false)
            BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                Languages.getShopErrorPaymentFailed(),
                BannerMessageManager.InfoBannerType.ERROR))
        }
    }

    private fun isRegisterCardActive() : Boolean {
        // saveCreditCard is read with !!, so a held payment choice must have it set.
        if (mPaymentMethodLiveData.value != null && mPaymentMethodLiveData.value?.saveCreditCard!!){
            return true
        }
        return false
    }

    /**
     * Function to generate the payment intent on API and send to Stripe for payment
     */
    private fun payWithCreditCard(isCBOneClick: Boolean){

        // With the module off, the generic failure path in onPaymentResponse(null) stops the
        // loader.
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
            // A cached intent is reused only if its client secret is valid; the cache's subtype is
            // not checked.
            if (mStripeConfirmPaymentIntentResponseLiveData != null && mStripeConfirmPaymentIntentResponseLiveData?.value != null && Utils.isStringValid(
                    mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent?.clientSecret
                )){

                // Accurate paymentIntent response (containing client secret) is reused

                val stripeCommercePaymentInfo: GBPaymentServicesInfo? = CommerceRepository.getInstance().paymentServices.value
                if (stripeCommercePaymentInfo != null){
                    // Payment intent received, can call Stripe now
                    if (mStripeConfirmPaymentIntentResponseLiveData != null && mStripeConfirmPaymentIntentResponseLiveData?.value != null && mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent != null){
                        // The intent's status is fetched from Stripe first, because a cancelled
                        // intent cannot be confirmed and must be replaced.
                        val stripeIntent = mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent!!
                        // Retrieve the payment intent, so that we can verify whether it was cancelled

                        Stripe(
                            GBApplication.getAppContext(), stripeCommercePaymentInfo.getPlatformPublicKey(), stripeCommercePaymentInfo.getStripeAccountId())
                            .retrievePaymentIntent(stripeIntent.clientSecret, stripeCommercePaymentInfo.stripeAccountId, emptyList(), object :
                                ApiResultCallback<PaymentIntent> {
                                override fun onSuccess(result: PaymentIntent) {
                                    if (result.status == StripeIntent.Status.Canceled){
                                        // Payment intent has been cancelled, must reload
                                        mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
                                        // The new empty LiveData fails the reuse check, so this
                                        // call generates a new intent. It goes through
                                        // executePayment(), so it uses the selected payment type,
                                        // not the one originally passed.
                                        executePayment()
                                    }
                                    else {
                                        // Execute the cached payment intent, which holds the client_secret
                                        (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).executePayment(stripeIntent,
                                            mPaymentMethodLiveData.value!!)
                                    }
                                }

                                // Any retrieval error also drops the cache and starts over with a
                                // new intent.
                                override fun onError(e: Exception) {
                                    // Retrieval failed, a new payment intent is generated
                                    mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
                                    executePayment()
                                }

                            })

                    }
                }
            }
            else {
                // Generate a new payment intent and pay with it
                (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).generateAutomaticPaymentIntent(
                    mOrderLiveData.value?.id as String, mSectionId, GBAppUser.instance().userId ){
                    // The order id is cast to String, so this throws if there is no order;
                    // mSectionId must already be set.
                    response ->
                    if (!response.isSuccess){
                        setIsPayingLoading(false)
                        mPaymentResponseLiveData.postValue(null)
                        mPaymentErrorResponseLiveData.postValue(response.errorResponse)
                        mIsPendingPayment.postValue(false)


                        BannerMessageManager.getInstance().onAPIResponse(
                            CommerceCheckoutActivity.checkoutBannerId,
                            response.errorResponse)

                        return@generateAutomaticPaymentIntent
                    }

                    // The intent is cached by posting, so the cache is filled after this callback
                    // returns and a retry can reuse its client secret.
                    if (mStripeConfirmPaymentIntentResponseLiveData != null) {
                        mStripeConfirmPaymentIntentResponseLiveData?.postValue(StripePaymentIntentResult.Success(response.dataResponse))
                    }

                    // Registers the stats path; one-click card payments report ONE_CLICK.
                    if (isCBOneClick) {
                        CommerceRepository.getInstance().getBagRepository().registStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.ONE_CLICK)
                    }
                    else {
                        CommerceRepository.getInstance().getBagRepository().registStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.REGULAR)
                    }

                    (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).executePayment(response.dataResponse,
                        mPaymentMethodLiveData.value!!)


                }
            }
        }
        else {
            onPaymentResponse(null)
        }

    }

    //region Stripe elements

    /**
     * Function to generate the payment intent on API and display the Stripe payment sheet
     */
    private fun payWithStripeElements(isCBOneClick: Boolean = false){

        // Same reuse and refresh logic as payWithCreditCard, but it ends by displaying the payment
        // sheet instead of confirming the card directly.
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
            if (mStripeConfirmPaymentIntentResponseLiveData != null && mStripeConfirmPaymentIntentResponseLiveData?.value != null && Utils.isStringValid(
                    mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent?.clientSecret
                )){

                // Accurate paymentIntent response (containing client secret) is reused

                val stripeCommercePaymentInfo: GBPaymentServicesInfo? = CommerceRepository.getInstance().paymentServices.value
                if (stripeCommercePaymentInfo != null){
                    // Payment intent received, can call Stripe now
                    if (mStripeConfirmPaymentIntentResponseLiveData != null && mStripeConfirmPaymentIntentResponseLiveData?.value != null && mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent != null){
                        val stripeIntent = mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent!!
                        // Retrieve the payment intent, so that we can verify whether it was cancelled

                        Stripe(
                            GBApplication.getAppContext(), stripeCommercePaymentInfo.getPlatformPublicKey(), stripeCommercePaymentInfo.getStripeAccountId())
                            .retrievePaymentIntent(stripeIntent.clientSecret, stripeCommercePaymentInfo.stripeAccountId, emptyList(), object :
                                ApiResultCallback<PaymentIntent> {
                                override fun onSuccess(result: PaymentIntent) {
                                    if (result.status == StripeIntent.Status.Canceled){
                                        // Payment intent has been cancelled, must reload
                                        mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
                                        // Dropping the cache makes the retried call generate a new
                                        // intent.
                                        executePayment()
                                    }
                                    else {
                                        // Build Stripe payment sheet
                                        val intent = mStripeConfirmPaymentIntentResponseLiveData?.value
                                        // The sheet opens only if the cache still holds an intent
                                        // when Stripe answers.
                                        if (intent != null && intent.paymentIntent != null) {
                                            initStripePaymentSheet(intent.paymentIntent)
                                        }
                                    }
                                }

                                override fun onError(e: Exception) {
                                    // Retrieval failed, a new payment intent is generated
                                    mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
                                    executePayment()
                                }

                            })

                    }
                }
            }
            else {
                // Generate a new payment intent and display the payment sheet with it

                (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).generateAutomaticPaymentIntent(
                    mOrderLiveData.value?.id as String, mSectionId, GBAppUser.instance().userId ){
                    // executePayment calls this method without arguments, so from there it always
                    // registers the REGULAR path.
                    response ->
                    if (!response.isSuccess){
                        setIsPayingLoading(false)
                        mPaymentResponseLiveData.postValue(null)
                        mPaymentErrorResponseLiveData.postValue(response.errorResponse)
                        mIsPendingPayment.postValue(false)


                        BannerMessageManager.getInstance().onAPIResponse(
                            CommerceCheckoutActivity.checkoutBannerId,
                            response.errorResponse)

                        return@generateAutomaticPaymentIntent
                    }

                    if (isCBOneClick) {
                        CommerceRepository.getInstance().getBagRepository().registStartPaymentFlow(StatsManager.PaymentMethod.STRIPE_ELEMENTS, StatsManager.CheckoutPath.ONE_CLICK)
                    }
                    else {
                        CommerceRepository.getInstance().getBagRepository().registStartPaymentFlow(StatsManager.PaymentMethod.STRIPE_ELEMENTS, StatsManager.CheckoutPath.REGULAR)
                    }

                    if (mStripeConfirmPaymentIntentResponseLiveData != null) {
                        // Keep the intent so it can be reused on the next attempt
                        mStripeConfirmPaymentIntentResponseLiveData?.postValue(StripePaymentIntentResult.Success(response.dataResponse))
                    }

                    // The sheet uses the intent just received, not the cached copy, which is
                    // posted and not yet set.
                    initStripePaymentSheet(response.dataResponse)
                }
            }
        }
        else {
            onPaymentResponse(null)
        }

    }

    /**
     * The sheet result does not go through onPaymentResponse. The loader is cleared for every
     * result, and a minimal response is sent to whoever collects the Stripe Elements flow.
     */
    private fun initStripePaymentSheet(stripeIntent: GBStripePaymentIntent) {
        (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).displayPaymentSheet(
            stripeIntent
        ) { paymentSheetResponse ->
            setIsPayingLoading(false)

            // Only the order number, email and status are set
            val paymentResponse = GBPaymentResponse()
            paymentResponse.orderNum = mOrderLiveData.value?.orderNumber
            paymentResponse.email = mOrderLiveData.value?.email
            paymentResponse.status = paymentSheetResponse

            // send suspends until a collector receives, so it runs in viewModelScope, which
            // cancels it when the view model is cleared.
            viewModelScope.launch { mStripeElementPaymentResultChannel.send(paymentResponse) }
        }
    }

    //endregion Stripe elements

    /**
     * Function to fulfil the payment from offline payment method
     */
    private fun payOfflinePayment(){

        // Offline payment needs only the order id; its result goes straight to onPaymentResponse.
        if (GBOfflinePaymentModuleManager.isModuleActivated){
            (GBOfflinePaymentModuleManager.bridgeImplementation as IOfflinePaymentModuleInterface).executePayment(mOrderLiveData.value?.id){
                    paymentResponse -> onPaymentResponse(paymentResponse)
            }
        }
        else {
            onPaymentResponse(null)
        }

    }

    /**
     * Function to fulfill the payment by calling the Sandbox payment module
     */
    private fun paySandbox(){
        // Sandbox works the same way as offline payment.
        if (GBPaymentSandboxModuleManager.getInstance().isModuleActivated) {
            (GBPaymentSandboxModuleManager.getInstance().bridgeImplementation as IPaymentSandboxModuleInterface).executePayment(mOrderLiveData.value?.id){
                    paymentResponse -> onPaymentResponse(paymentResponse)
            }
        }
        else {
            onPaymentResponse(null)
        }

    }

    /**
     * Function that calls Mercado Pago payment module to start the payment
     */
    private fun payMercadoPago(){

        // Before another provider runs, the cached intent is replaced by a Canceled result with a
        // new empty intent. The earlier intent is then no longer the cached one.
        if (mStripeConfirmPaymentIntentResponseLiveData?.value !is StripePaymentIntentResult.Canceled){
            // Mark any pending Stripe payment intent as canceled
            if (mStripeConfirmPaymentIntentResponseLiveData != null){
                mStripeConfirmPaymentIntentResponseLiveData?.value = StripePaymentIntentResult.Canceled(GBStripePaymentIntent())
            }
        }

        // Mercado Pago gets the app context, the order id and mSectionId, so the section id must
        // be set.
        if (GBPaymentMercadoPagoModuleManager.isModuleActivated){

            (GBPaymentMercadoPagoModuleManager.bridgeImplementation as IPaymentMercadoPagoModuleInterface).executePayment(GBApplication.getAppContext(),
                mOrderLiveData.value?.id, mSectionId  ){
                    paymentResponse -> onPaymentResponse(paymentResponse)
            }
        }
        else {
            onPaymentResponse(null)
        }

    }

    /**
     * Function that calls Paypal payment module to start the payment
     */
    private fun payPaypal(){

        // PayPal replaces the cached Stripe intent the same way before it starts.
        if (mStripeConfirmPaymentIntentResponseLiveData?.value !is StripePaymentIntentResult.Canceled){
            // Mark any pending Stripe payment intent as canceled
            if (mStripeConfirmPaymentIntentResponseLiveData != null){
                mStripeConfirmPaymentIntentResponseLiveData?.value = StripePaymentIntentResult.Canceled(GBStripePaymentIntent())
            }
        }

        // PayPal is called with the order id and mSectionId.
        if (GBPaymentPaypalModuleManager.getInstance().isModuleActivated){

            (GBPaymentPaypalModuleManager.getInstance().bridgeImplementation as IPaymentPaypalModuleInterface).executePayment(
                mOrderLiveData.value?.id, mSectionId  ){
                    paymentResponse -> onPaymentResponse(paymentResponse)
            }
        }
        else {
            onPaymentResponse(null)
        }

    }

    /**
     * Function that calls Google Pay payment module to start the payment
     */
    private fun payGooglePay(isCBOneClick: Boolean){
        // A null module response is handled here with the payment failed banner and the loader
        // turned off. A non-null response goes to onPaymentResponse.
        if (GBPaymentGPayModuleManager.getInstance().isModuleActivated){
            (GBPaymentGPayModuleManager.getInstance().bridgeImplementation as IPaymentGPayModuleInterface).executePayment(
                mOrderLiveData.value?.id, isCBOneClick  ){
                    paymentResponse ->
                if (paymentResponse == null){
                    BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                        Languages.getShopErrorPaymentFailed(),
                        BannerMessageManager.InfoBannerType.ERROR))
                    setIsPayingLoading(false)


                } else{
                    onPaymentResponse(paymentResponse)
                }

            }
        }
        else {
            onPaymentResponse(null)
        }

    }

    /**
     * True only for a response with SUCCESS status. deleteCurrentOrder uses it to keep a paid
     * order.
     */
    fun isPaymentSuccessful(): Boolean {
        if (mPaymentResponseLiveData.value != null && mPaymentResponseLiveData.value?.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
            return true
        }
        return false
    }

    /**
     * Pending when the local flag is set, when the shared payment response is PENDING, or when the
     * Mercado Pago response data is PENDING; they are checked in that order.
     */
    fun isPaymentPending(): Boolean {
        if (mIsPendingPayment.value!!){
            // Payment already set to pending
            return true
        }

        if (mPaymentResponseLiveData.value != null && mPaymentResponseLiveData.value?.status == GBPaymentResponse.PaymentStatus.PENDING) {
            return true
        }

        if (mMercadoPagoPaymentResponseLiveData  != null && mMercadoPagoPaymentResponseLiveData.value?.paymentResponse?.dataResponse?.status == GBPaymentResponse.PaymentStatus.PENDING) {
            return true
        }

        return false

    }

    fun getOrderShippingMethodId() : String? {
        return mOrderLiveData.value?.getShippingMethodId()
    }

    /**
     * Each call builds a new LiveData. distinctUntilChanged lets observers fire only when the id
     * changes, not on every order update such as a coupon.
     */
    fun getOrderShippingMethodIdLiveData() : LiveData<String?> {
        return Transformations.distinctUntilChanged(Transformations.map(mOrderLiveData) { it?.shippingMethodId })
    }

    /**
     * Same pattern for the phone, so the phone field reacts only to real changes.
     */
    fun getOrderPhoneNumberLiveData() : LiveData<String?> {
        return Transformations.distinctUntilChanged(Transformations.map(mOrderLiveData) { it?.phone })
    }

    /**
     * Not distinct: it emits on every order update, with an empty list when there is no order or
     * no slots for the current method.
     */
    fun getOrderDeliverySlotsLiveData() : LiveData<List<GBDeliverySlots>> {
        return (Transformations.map(mOrderLiveData) {
            (it?.getDeliverySlotsForShippingMethod(getOrderShippingMethodId()) ?: ArrayList())
        })
    }




    /**
     * Built from CommerceFormValidator.shouldDisplayPhoneNumberField on the order or customer
     * phone.
     */
    data class OrderFieldsState(val isPhoneNumberVisible: Boolean)

    /**
     * Success is cached after an intent is generated; Canceled is set when Mercado Pago or PayPal
     * starts. The reuse check reads only the held intent's client secret.
     */
    sealed class StripePaymentIntentResult(val paymentIntent: GBStripePaymentIntent){
        class Success(paymentIntent: GBStripePaymentIntent): StripePaymentIntentResult(paymentIntent)
        class Canceled(paymentIntent: GBStripePaymentIntent): StripePaymentIntentResult(paymentIntent)
    }

}
