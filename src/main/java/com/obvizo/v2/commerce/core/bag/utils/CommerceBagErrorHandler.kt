/*
 * Derives whether checkout is allowed for the bag, publishes it through mBagState and shows or
 * hides the bag stock banner. initializeHandler must run first: it sets the stock case to all in
 * stock, loads any checkout error code and attaches observers bound to the context, which must be
 * a LifecycleOwner. Bag list updates classify the stock case, and a change updates the banner, may
 * trigger field-warning feedback and re-checks state. Editing, item removal, network updates and
 * onResume only re-run checkBagState, which combines the error code, editing flag, network and
 * stock case.
 */
package com.obvizo.v2.commerce.core.bag.utils

import android.content.Context
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment.BagStockCase
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.languages.Languages

import java.lang.ref.WeakReference

class CommerceBagErrorHandler {
    /**
     * checkBagState writes a value on every call, and resetBagState writes one when there is no
     * checkout error; LiveData setValue must run on the main thread.
     */
    var mBagState = MutableLiveData<BagState>()

    /**
     * -1 means no checkout error; otherwise it holds the code copied by resetBagState from the
     * repository's checkoutError.
     */
    private var mCurrentErrorCode = -1
    /**
     * Null until initializeHandler runs; checkBagState treats null as checkout disabled.
     */
    private var mCurrentBagStockState: BagStockCase? = null
    /**
     * Armed when the stock case changes to NOT_ENOUGH_QUANTITY, so the next bag list emission is
     * consumed without re-evaluating the stock case.
     */
    private var mDisplayNotEnoughQuantityBanner = false

    /**
     * Held weakly, so feedback is skipped once the view has been collected.
     */
    private var refererViewRef: WeakReference<View>? = null

    /** ----------------------------------------------------------------------------------------------------------------**/
    /** ----------------------------------------------- Initialization  ----------------------------------------------**/
    /** ----------------------------------------------------------------------------------------------------------------**/

    fun setRefererView(refererView: View?) {
        // A null argument leaves any earlier reference in place.
        refererView?.let {
            refererViewRef = WeakReference(it)
        }
    }

    fun initializeHandler(context: Context) {
        // Starting from all in stock means the first list emission changes the banner only if the
        // bag has a stock issue.
        mCurrentBagStockState = BagStockCase.ALL_IN_STOCK
        // Loads any pending checkout error code before the observers can call checkBagState.
        resetBagState()

        initObservers(context)
    }

    /**
     * Each observe call casts context to LifecycleOwner, so a context that is not a LifecycleOwner
     * throws ClassCastException.
     */
    fun initObservers(context: Context) {
        val listBagItemsObs: Observer<List<GBBagVariant>?> = Observer { t ->
            t?.let {
                // Computed before the flag check, but the result is only used when the flag is not
                // set.
                val newBagStockCase = getBagCase(it)

                // If we have a local product not enough quantity issue we have to reset this state so that it doesn't
                // go to the next product  banner display logic.
                if (mDisplayNotEnoughQuantityBanner) {
                    mDisplayNotEnoughQuantityBanner = false
                }
                // If the bag stock state has changed we want to manage its display
                else if (mCurrentBagStockState != newBagStockCase) {
                    manageBagStockCase(newBagStockCase)
                    // Only a change to NOT_ENOUGH_QUANTITY arms the flag, so just the next emission is skipped.
                    manageBagQuantities()

                    // If the case is different of a full in stock product inventory, give the user some feedback
                    if(newBagStockCase != BagStockCase.ALL_IN_STOCK) {
                        // Feedback fires only on a transition into a case other than all in stock,
                        // not on repeated emissions of the same case.
                        refererViewRef?.get()?.let { refererView ->
                            ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, refererView)
                        }
                    }
                }

            }
        }

        // The emitted value is ignored here and in the next two observers; each change only
        // recomputes checkout availability.
        val productCartObs: Observer<Boolean?> = Observer { t ->
            checkBagState()
        }

        val bagItemRemoved: Observer<Int?> = Observer {
            checkBagState()
        }

        val networkStateObserver: Observer<Boolean?> = Observer {
           checkBagState()
        }

        // LiveData delivers its current value to a new observer once the owner is started, so
        // these observers may fire right away.
        CommerceRepository.getInstance().bagRepository.listBagVariants.observe(context as LifecycleOwner, listBagItemsObs)
        CommerceRepository.getInstance().bagRepository.isBagEditingQuantity.observe(context as LifecycleOwner, productCartObs)
        CommerceRepository.getInstance().bagRepository.notifyItemPositionRemoved.observe(context as LifecycleOwner, bagItemRemoved)
        GBNetworkManager.instance().mHasNetworkConnectionLiveData.observe(context as LifecycleOwner, networkStateObserver)
    }

    fun onResume() {
        checkBagState()
    }

    /** ----------------------------------------------------------------------------------------------------------------**/
    /** ---------------------------------------------- Stock Case Management ----------------------------------------------**/
    /** ----------------------------------------------------------------------------------------------------------------**/

    private fun getBagCase(productList: List<GBBagVariant>): BagStockCase {
        // Order matters: when both out-of-stock and not-enough-quantity helpers report true, the
        // combined case wins even if the whole bag is also out of stock.
        return when {
            (CommerceBagRepositoryData.hasOutOfStockProduct(productList) && CommerceBagRepositoryData.hasNotEnoughQuantityProduct(productList)) -> BagStockCase.NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK
            CommerceBagRepositoryData.isWholeBagOutOfStock(productList) -> BagStockCase.ALL_OUT_OF_STOCK
            CommerceBagRepositoryData.hasNotEnoughQuantityProduct(productList) -> BagStockCase.NOT_ENOUGH_QUANTITY
            CommerceBagRepositoryData.hasOutOfStockProduct(productList) -> BagStockCase.CERTAINS_OUT_OF_STOCK
            else -> BagStockCase.ALL_IN_STOCK
        }
    }

    private fun manageBagStockCase(newCase: BagStockCase) {
        // Stored before checkBagState, so the new case's isCheckoutEnabled decides availability.
        mCurrentBagStockState = newCase
        val message = when (newCase) {
            BagStockCase.CERTAINS_OUT_OF_STOCK -> {
                BannerMessageManager.BannerMessageData(
                    Languages.getCommerceBagAlertNoStock(),
                    BannerMessageManager.InfoBannerType.ERROR,
                    true)
            }
            BagStockCase.ALL_OUT_OF_STOCK -> {
                BannerMessageManager.BannerMessageData(
                    Languages.getCommerceBagAlertNoStockAtAll(),
                    BannerMessageManager.InfoBannerType.ERROR,
                    true)
            }
            BagStockCase.NOT_ENOUGH_QUANTITY -> {
                BannerMessageManager.BannerMessageData(
                    Languages.getCommerceBagAlertQuantity(),
                    BannerMessageManager.InfoBannerType.ERROR,
                    true)
            }
            // The combined case reuses the partial out-of-stock text.
            BagStockCase.NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK -> {
                BannerMessageManager.BannerMessageData(
                    Languages.getCommerceBagAlertNoStock(),
                    BannerMessageManager.InfoBannerType.ERROR,
                    true)
            }
            BagStockCase.ALL_IN_STOCK -> {
                // If there is no more out of stock product, remove the banner
                BannerMessageManager.getInstance().hideMessage("COMMERCE_BAG")
                // Null skips the displayMessage call below.
                null
            }
        }
        // mBagState is updated before the new banner is displayed.
        checkBagState()

        message?.let {
            // Uses the same COMMERCE_BAG key as the hideMessage calls in this class.
            BannerMessageManager.getInstance().displayMessage("COMMERCE_BAG", it)
        }
    }

    fun checkBagState () {
        // Starts enabled; each branch can only downgrade it to disabled.
        var newState = BagState.BAG_CHECKOUT_ENABLED
        val bagRepository = CommerceRepository.getInstance().bagRepository
        // Checking error code from validate cart operation
        when (mCurrentErrorCode) {
            // In those cases we don't allow checkout
            2019,
            2020,
            2021,
            2022 -> {
                // We let another chance to user to checkout if they have to edit products
                if (!bagRepository.isBagEditingQty && bagRepository.notifyItemPositionRemoved.value == null) {
                    // Checkout stays disabled while a code from 2019 to 2022 is held and the user
                    // has neither edited quantities nor removed an item.
                    newState = BagState.BAG_CHECKOUT_DISABLED
                }
                // If they did, we reset current state and continue check others data
                else {
                    // Re-reads checkoutError; if it is still set, the code is kept and this branch
                    // runs again on the next call.
                    resetBagState()
                    val currentBagStockState = mCurrentBagStockState
                    // Any one of these disables checkout: editing in progress, no network, no
                    // stock case yet, or a stock case that disallows checkout.
                    if (bagRepository.isBagEditingQty || !GBNetworkManager.instance().hasNetwork() || currentBagStockState == null || !currentBagStockState.isCheckoutEnabled) {
                        newState = BagState.BAG_CHECKOUT_DISABLED
                    }
                }
            }
            else -> {
                val currentBagStockState = mCurrentBagStockState
                if (bagRepository.isBagEditingQty || !GBNetworkManager.instance().hasNetwork() || currentBagStockState == null || !currentBagStockState.isCheckoutEnabled) {
                    newState = BagState.BAG_CHECKOUT_DISABLED
                }
            }
        }

        // Published even when unchanged, so observers receive a value on every check.
        mBagState.value = newState
    }

    /**
     * With no checkout error, clears the code, hides the banner and forces enabled; otherwise it
     * only copies the error code and leaves mBagState alone.
     */
    private fun resetBagState() {
        // Checking error code from validate cart operation
        val checkoutError = CommerceRepository.getInstance().bagRepository.checkoutError
        if (checkoutError == null) {
            mCurrentErrorCode = -1
            // Hiding banner
            BannerMessageManager.getInstance().hideMessage("COMMERCE_BAG")
            BagState.BAG_CHECKOUT_ENABLED.also { mBagState.value = it }
        } else {
            mCurrentErrorCode = checkoutError.errorCode
        }
    }

    private fun manageBagQuantities() {
        // Assumed non-null because it is called only right after manageBagStockCase has stored a
        // case.
        val currentBagStockState = mCurrentBagStockState!!
        if (currentBagStockState == BagStockCase.NOT_ENOUGH_QUANTITY)
            mDisplayNotEnoughQuantityBanner = true
    }

    /**
     * Checkout availability values published through mBagState.
     */
    enum class BagState {
        BAG_CHECKOUT_DISABLED,
        BAG_CHECKOUT_ENABLED,
    }
}
