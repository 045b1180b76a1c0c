package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.utils.PermissionsUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.setPaddingTop
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult
import com.stripe.android.stripecardscan.cardscan.CardScanSheet
import com.stripe.android.stripecardscan.cardscan.CardScanSheetResult
import com.stripe.android.stripecardscan.payment.card.ScannedCard
import kotlinx.coroutines.launch

/**
 * The standard checkout: the list of CommerceCheckoutOrderAdapter rows over the section's
 * CommerceCheckoutViewModel (activity-scoped, keyed by the section id). It selects the default
 * shipping method, opens the address and card screens (request codes 4001 / 4002) and the card
 * scan, shows the payment loading, and ends the payment: the Stripe result, the Stripe payment
 * sheet result, PayPal's approval page and the confirmation screen.
 */
open class CommerceCheckoutFragment : CommerceCheckoutBaseFragment(),
    CommerceCheckoutViewModel.CheckoutViewCallback,
    CommerceCheckoutUserAddressView.OnModifyClickListener {

    companion object {
        const val REQUEST_CODE_ADDRESS = 4001
        const val REQUEST_CODE_CARD = 4002

        /**
         * The section id goes in the arguments so that onCreate reads it back, including when the
         * fragment is recreated.
         */
        fun newInstance(sectionId: String) = CommerceCheckoutFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_SECTIONID, sectionId)
            }
        }
    }

    lateinit var mSectionId: String
    lateinit var mViewModel: CommerceCheckoutViewModel
    lateinit var mAdapter: CommerceCheckoutOrderAdapter

    private var mCardScanSheet: CardScanSheet? = null
    private var mLoadingDialog: CommerceCheckoutLoadingDialogFragment? = null

    /** Whether the rows were built for a logged-in user; a login during checkout rebuilds them. */
    private var mRowsBuiltLoggedIn = false

    /**
     * Set once the confirmation screen is started (here, or by a payment module while this screen
     * stops), so that no second result starts it again and the paid order is not deleted.
     */
    private var mPaymentEnded = false

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be read before generateViewModel, which keys the activity-scoped view model by
        // this id.
        mSectionId = arguments?.getString(EXTRA_SECTIONID) ?: ""

        generateViewModel()
        mViewModel.mSectionId = mSectionId
        mViewModel.setOnCheckoutViewCallback(this)

        generateAdapter()
        mAdapter.onModifyClickListener = this

        // Registers for its activity result through this fragment, so it is made before start.
        mCardScanSheet = CardScanSheet.create(this, object : CardScanSheet.CardScanResultCallback {
            override fun onCardScanSheetResult(result: CardScanSheetResult) {
                if (result is CardScanSheetResult.Completed) {
                    // Only the card number of a completed scan is kept; a cancelled or failed scan
                    // leaves the previous value.
                    mViewModel.mScannedCreditCard.value = ScannedCard(result.scannedCard.pan)
                }
            }
        }, null)

        // This runs after generateAdapter because its observers use mAdapter.
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.obvizo.v2.R.layout.commerce_checkout_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))

        view.findViewById<BannerMessageView>(R.id.view_top_banner).setBannerId(CommerceCheckoutActivity.checkoutBannerId)

        val recyclerView: GBRecyclerView = view.findViewById(R.id.list)
        recyclerView.setGBAdapter(mAdapter)
        mViewModel.setViewListContainer(recyclerView)

        (activity as? CommerceCheckoutActivity)?.navbar?.let { navbar ->
            navbar.addLeftButton(CommonNavbarButton.createCloseButton(activity, mSectionId)) {
                // Closing acts like back, so a finishing activity goes through onDestroy's order
                // cleanup.
                activity?.onBackPressed()
            }
            // Keeps the first row below the navbar as its height changes.
            navbar.navbarHeightLiveData.observe(viewLifecycleOwner) { navbarHeight ->
                recyclerView.setPaddingTop(navbarHeight)
            }
        }
    }

    override fun onStop() {
        // The confirmation clears its payment-finished flag when it closes, which may be before
        // this screen is destroyed.
        mPaymentEnded = mPaymentEnded || CommerceRepository.getInstance().bagRepository.isPaymentFinish
        super.onStop()
    }

    override fun onDestroy() {
        // Leaving the checkout without paying deletes the order made from the bag; a paid one is
        // kept, and the bag's link to it is cleared either way.
        if (activity?.isFinishing == true) {
            // Either flag counts: one can be latched at stop, and the repository flag can still be
            // set at destroy.
            if (mPaymentEnded || CommerceRepository.getInstance().bagRepository.isPaymentFinish) {
                CommerceRepository.getInstance().bagRepository.setPendingOrder(null)
            } else {
                mViewModel.deleteCurrentOrder()
            }
        }
        super.onDestroy()
    }

    //endregion

    //region Overridable parts (the fast checkout has its own)

    open fun generateViewModel() {
        // The view model is keyed by section id on the activity, so the promo code container of
        // the same section gets this same instance.
        mViewModel = ViewModelProviders.of(requireActivity()).get(mSectionId, CommerceCheckoutViewModel::class.java)
    }

    open fun generateAdapter() {
        mAdapter = CommerceCheckoutOrderAdapter(requireContext(), mSectionId, childFragmentManager)
    }

    /**
     * The method selected when the order has none: the first one offered, or "" when there is none.
     */
    open fun getDefaultShippingMethodFromOrder(order: GBOrder): String {
        return order.availableShippingMethods?.firstOrNull()?.id ?: ""
    }

    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    open fun initViewModel() {
        // These observers use the fragment's lifecycle, not the view's, so they outlive a
        // recreated view.
        mViewModel.mOrderLiveData.observe(this) { order -> onOrderChanged(order) }

        // Commerce infos decide some rows (optional signup, delivery slots, note, promo code).
        mViewModel.mCommerceBaseInfosLiveData.observe(this) {
            // Before the first order arrives, there are no rows to refresh; onOrderChanged builds
            // them.
            if (mAdapter.isIndicatorsInitialized && mViewModel.mOrderLiveData.value != null) {
                mAdapter.updateOrder(mViewModel.mOrderLiveData, true)
            }
        }

        // A guest who logs in from the signup row ("already have an account") gets the order
        // linked to the account and the logged-in rows.
        GBApiUserManager.instance().userEventLiveData.observe(this) { userEvent ->
            if (userEvent == GBApiUserHelper.UserEventType.LOGGEDIN && mAdapter.isIndicatorsInitialized && !mRowsBuiltLoggedIn) {
                mViewModel.updateUserLoggedin()
                mViewModel.loadPaymentCards()
                mViewModel.initDefaultPaymentMethod()
                // Set before the rebuild, so a repeated LOGGEDIN event does not rebuild again.
                mRowsBuiltLoggedIn = true
                mAdapter.updateOrder(mViewModel.mOrderLiveData, true)
            }
        }

        // One-click pay is offered again whenever what it depends on changes (the order is ready
        // to pay once it is no longer loading).
        val oneClickObserver = Observer<Any?> { mViewModel.mIsOneClickEnabledLiveData.postValue(mViewModel.isOneClickPayEnabled()) }
        mViewModel.mPaymentMethodLiveData.observe(this, oneClickObserver)
        mViewModel.mStripeData.observe(this, oneClickObserver)
        mViewModel.mOrderLiveData.observe(this, oneClickObserver)
        mViewModel.mIsLoading.observe(this, oneClickObserver)

        mViewModel.mIsPayingLoadingLiveData.observe(this) { isPaying ->
            if (isPaying == true) showPaymentLoading()
        }

        mViewModel.mPaymentResponseLiveData.observe(this) { response -> onPaymentResponse(response) }

        // The MercadoPago LiveData may be null, and then nothing is observed.
        mViewModel.mMercadoPagoPaymentResponseLiveData?.observe(this) { mercadoPagoResponse ->
            val paymentResponse = mercadoPagoResponse?.paymentResponse?.dataResponse
            // An offline payment ends the checkout like a paid one and opens the confirmation.
            if (paymentResponse != null && (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS
                        || paymentResponse.status == GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT)) {
                startPaymentSuccess(paymentResponse, GBPaymentServicesInfo.PaymentType.MERCADOPAGO.serviceName)
            } else if (Utils.isStringValid(mercadoPagoResponse?.errorMessage)) {
                mViewModel.setIsPayingLoading(false)
                displayError(mercadoPagoResponse!!.errorMessage!!)
            } else if (paymentResponse?.status == GBPaymentResponse.PaymentStatus.PENDING) {
                // MercadoPago's module opens its page: the checkout under it is no longer loading
                // (a rejected or left page comes back to it without a result).
                mViewModel.setIsPayingLoading(false)
            }
        }

        // The Stripe payment sheet's result: a completed sheet is confirmed with the backend.
        lifecycleScope.launch {
            // This collects for as long as the fragment's lifecycleScope lives, which is until
            // onDestroy, including while the screen is stopped.
            mViewModel.mStripeElementPaymentResultFlow.collect { response ->
                when (response.status) {
                    GBPaymentResponse.PaymentStatus.SUCCESS -> checkStripePaymentStatus()
                    GBPaymentResponse.PaymentStatus.FAILED -> displayError(Languages.getShopErrorPaymentFailed())
                    else -> {}
                }
            }
        }
    }

    //endregion

    //region Order

    private fun onOrderChanged(order: GBOrder?) {
        // Null orders are ignored, and the rows stay as they were.
        if (order == null) return

        if (!mAdapter.isIndicatorsInitialized) {
            // The login state is recorded only when the rows are first built, so the LOGGEDIN
            // observer can tell a later login apart.
            mRowsBuiltLoggedIn = GBApiUserManager.instance().isLoggedIn
        }
        mAdapter.updateOrder(mViewModel.mOrderLiveData)

        // An order with methods but none chosen gets the default one.
        if (hasShippingMethodsAvailable(order) && !order.hasShippingMethodSelected()) {
            val defaultShippingMethod = getDefaultShippingMethodFromOrder(order)
            // An empty id means no method to offer, so no selection is sent.
            if (Utils.isStringValid(defaultShippingMethod)) {
                mViewModel.changeShippingMethodSelection(defaultShippingMethod)
            }
        }
        mViewModel.updateIsInitialOrderFinished(mViewModel.hasCheckoutInitialized())
    }

    /** "Modify" on the shipping or billing address of a logged-in user. */
    override fun onClickListener(isShipping: Boolean) {
        val order = mViewModel.mOrderLiveData.value
        val addressId = if (isShipping) order?.shippingAddressId else order?.billingAddress?.id
        CommerceCheckoutCustomerActivity.startActivityForAddress(this, mSectionId, addressId, isShipping)
    }

    override fun onDisplayModifyCardClick() {
        CommerceCheckoutCustomerActivity.startActivityForCard(this, mSectionId, mViewModel.mStripeData.value?.defaultSource)
    }

    override fun onScanCardClick() {
        if (PermissionsUtils.isCameraPermissionGranted()) {
            mCardScanSheet?.present()
        } else {
            // The scanner opens from onRequestPermissionsResult once the user answers.
            PermissionsUtils.requestCameraPermissionFromFragment(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any permission result opens the scanner if camera access is now granted; the request
        // code is not checked.
        if (PermissionsUtils.isCameraPermissionGranted()) {
            mCardScanSheet?.present()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_ADDRESS -> {
                val addressId = data?.getStringExtra("ADDRESS_ID")
                // A cancelled result or one without an address id leaves the order unchanged.
                if (resultCode == Activity.RESULT_OK && Utils.isStringValid(addressId)) {
                    // A missing IS_SHIPPING extra is treated as the shipping address.
                    mViewModel.changeOrderAddress(data!!.getBooleanExtra("IS_SHIPPING", true), addressId!!)
                }
            }
            REQUEST_CODE_CARD -> {
                val sourceId = data?.getStringExtra("SOURCE_ID")
                if (resultCode == Activity.RESULT_OK && Utils.isStringValid(sourceId)) {
                    mViewModel.changePaymentCard(sourceId!!)
                }
            }
            else -> onStripePaymentResult(requestCode, data)
        }
    }

    //endregion

    //region Payment

    private fun showPaymentLoading() {
        // Only one loading dialog is shown at a time; it is given the paying LiveData to follow.
        if (mLoadingDialog?.isAdded == true) return
        val textColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).color
        val dialog = CommerceCheckoutLoadingDialogFragment.newInstance(
            mSectionId, Languages.getCommerceCheckoutPaymentLoading(), textColor, mViewModel.mIsPayingLoadingLiveData)
        mLoadingDialog = dialog
        dialog.show(childFragmentManager, "CommerceCheckoutLoadingDialogFragment")
    }

    private fun onPaymentResponse(response: GBPaymentResponse?) {
        if (response == null) return
        // With no selected method, the UNKNOWN type's service name is used.
        val paymentMethod = (mViewModel.mPaymentMethodLiveData.value?.selectedPaymentMethod
            ?: GBPaymentServicesInfo.PaymentType.UNKNOWN).serviceName
        when (response.status) {
            GBPaymentResponse.PaymentStatus.SUCCESS -> startPaymentSuccess(response, paymentMethod)
            // A payment approved on the provider's page (PayPal) goes on there; its callback
            // completes the payment.
            GBPaymentResponse.PaymentStatus.PENDING -> {
                val url = response.finalRedirectUrl
                // A pending MercadoPago payment is handled by its own observer, not here.
                if (Utils.isStringValid(url) && paymentMethod != GBPaymentServicesInfo.PaymentType.MERCADOPAGO.serviceName) {
                    mViewModel.setIsPayingLoading(false)
                    CommercePaymentExternalAuthorizationActivity.startActivity(requireContext(), url!!, mSectionId, paymentMethod)
                }
            }
            else -> {}
        }
    }

    private fun startPaymentSuccess(response: GBPaymentResponse, paymentMethod: String) {
        if (mPaymentEnded) return
        mPaymentEnded = true
        // Loading is turned off before the confirmation is started.
        mViewModel.setIsPayingLoading(false)
        CommercePaymentSuccessActivity.startActivity(requireContext(), mSectionId, response, paymentMethod)
        // Finishing with mPaymentEnded set makes onDestroy keep the paid order and only clear the
        // bag's pending link.
        activity?.finish()
    }

    /** Stripe's card confirmation (started by the Stripe module with this fragment) ends here. */
    private fun onStripePaymentResult(requestCode: Int, data: Intent?) {
        val paymentServices = CommerceRepository.getInstance().paymentServices.value
        // This does nothing when the Stripe module is off or payment services have not loaded.
        if (!GBPaymentStripeModuleManager.getInstance().isModuleActivated || paymentServices == null) return

        val stripe = Stripe(requireContext(), paymentServices.platformPublicKey!!, paymentServices.stripeAccountId)
        stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                // The result is posted whatever its outcome; only SUCCEEDED goes on to the backend
                // check.
                mViewModel.mStripePaymentResponseLiveData?.postValue(result)
                if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED) {
                    checkStripePaymentStatus()
                } else {
                    mViewModel.setIsPayingLoading(false)
                    // Stripe's own failure message is preferred, with the generic payment error
                    // when it gives none.
                    displayError(stripeBridge().getPaymentPaymentIntentResultFailureMessage(result) ?: Languages.getShopErrorPaymentFailed())
                }
            }

            override fun onError(e: Exception) {
                mViewModel.setIsPayingLoading(false)
                displayError(Languages.getShopErrorPaymentFailed())
            }
        })
    }

    /** The backend confirms the payment; on success the Stripe module opens the confirmation. */
    private fun checkStripePaymentStatus() {
        // Without an order id or an attached activity, there is nothing to confirm.
        val orderId = mViewModel.mOrderLiveData.value?.id ?: return
        val currentActivity = activity ?: return
        stripeBridge().getPaymentStatus(currentActivity, mViewModel, mSectionId, orderId, true)
    }

    private fun stripeBridge(): IPaymentStripeModuleInterface {
        return GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface
    }

    private fun displayError(message: String) {
        BannerMessageManager.getInstance().displayMessage(
            CommerceCheckoutActivity.checkoutBannerId,
            BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR))
    }

    //endregion
}
