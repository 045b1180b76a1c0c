package com.obvizo.v2.commerce.core.data;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CommerceRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogProductAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;
import com.obvizo.v2.commerce.core.data.requests.OrdersAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The shop's data hub: base infos, payment services, the bag, the catalog lists and product pages
 * by key. Screens observe its LiveData; its loads run on the request pool.
 */
public class CommerceRepository extends CommerceRepositoryData {

    /**
     * Told when a variant matching an option selection has been looked for.
     */
    public interface CommerceVariantLoadingListener {
        void loadingFinished();
    }

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static CommerceRepository sInstance;

    private final CommerceBagRepositoryData mBagRepository = new CommerceBagRepositoryData();
    private final Map<String, CatalogListRepositoryData> mCatalogListRepositories = new HashMap<>();
    private final Map<String, CatalogProductDetailsRepositoryData> mProductDetailsRepositories = new HashMap<>();

    public static synchronized CommerceRepository getInstance() {
        if (sInstance == null) {
            sInstance = new CommerceRepository();
            // Only the first call starts the infos load; any cached infos were posted just before.
            sInstance.loadCommerceInfos();
        }
        return sInstance;
    }

    private CommerceRepository() {
        GBCommerceBaseInfos cachedInfos = CommerceCacheManager.getInstance().getCommerceBaseInfos();
        if (cachedInfos != null) {
            // postValue lets the constructor run off the main thread; observers get the value
            // later on the main thread.
            mCommerceInfos.postValue(cachedInfos);
        }
        GBBag cachedBag = CommerceCacheManager.getInstance().getCommerceBag();
        if (cachedBag != null) {
            mBagRepository.setGBBag(cachedBag);
        }
    }

    /*************************************************************************/
    // shop infos and payment services
    /*************************************************************************/

    /**
     * Loads the shop's base infos (the cached ones first when there are some).
     */
    public void loadCommerceInfos() {
        CatalogAPIManager.getCommerceInfos(new CommerceAPIManagerListener<GBCommerceBaseInfos>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBCommerceBaseInfos> response) {
                // A failed load keeps the current value, cached infos included.
                if (response.isSuccess() && response.getDataResponse() != null) {
                    mCommerceInfos.postValue(response.getDataResponse());
                }
            }
        });
    }

    /**
     * Loads the payment services the shop offers to the current user.
     */
    public void loadPaymentServices() {
        // The request runs on a pool thread, so the answer is posted. A failure keeps the last
        // services, and addCard does nothing while there are none.
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(0, CommerceAPIUtils.getPaymentApiAvailableServicesUrl()) {
            @Override
            public void run() {
                CommerceAPIResponse<GBPaymentServicesInfo> response = new CommerceAPIResponse<GBPaymentServicesInfo>()
                        .handleAPIResponse(AuthJWTRequests.get(mUrl, null), GBPaymentServicesInfo.class, false);
                if (response.isSuccess() && response.getDataResponse() != null) {
                    mPaymentServices.postValue(response.getDataResponse());
                }
            }
        });
    }

    /*************************************************************************/
    // bag
    /*************************************************************************/
    public CommerceBagRepositoryData getBagRepository() {
        return mBagRepository;
    }

    /**
     * Loads the current bag from the server and publishes it.
     */
    public void loadCommerceBag() {
        loadCommerceBag(null);
    }

    private void loadCommerceBag(final Runnable onLoaded) {
        // Cleared below, whatever the answer.
        mBagRepository.setIsLoadingDisplayed(true);
        BagAPIManager.getBag(new CommerceAPIManagerListener<GBBag>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBBag> response) {
                if (response.isSuccess() && response.getDataResponse() != null) {
                    // The id is set before the bag, and only from a successful answer.
                    mBagRepository.setBagId(response.getDataResponse().id);
                    mBagRepository.setGBBag(response.getDataResponse());
                }
                mBagRepository.setIsLoadingDisplayed(false);
                // Run on the main thread after the bag id posted above is set.
                if (onLoaded != null) new Handler(Looper.getMainLooper()).post(onLoaded);
            }
        });
    }

    public void addToCartRequest(GBVariant variant, int quantity, BagActionType actionType) {
        addToCartRequest(variant, quantity, -1, BagRequestType.PUT, false, actionType, null);
    }

    /**
     * Sends a bag item change, then reloads the bag; a refused change shows the server's message.
     * A bag is loaded first when none is known yet.
     * @param quantity    with PUT, the units added to the bag; with PATCH, the item's new quantity
     *                    (0 removes it)
     * @param position    the item's row in the bag list, for a removal made from the bag (-1 if none);
     *                    the bag screen is told the row of the item id the server answers, which is
     *                    that row
     * @param isFromBag   true when the change is made on the bag screen, which is then told a
     *                    quantity is being edited
     * @param actionType  ADD or REMOVE, as the statistics of the caller
     * @param callback    given the server's answer, may be null
     */
    public void addToCartRequest(final GBVariant variant, final int quantity, final int position,
                                 final BagRequestType requestType, final boolean isFromBag,
                                 final BagActionType actionType,
                                 final Function1<? super CommerceAPIResponse, Unit> callback) {
        // Cleared in the answer, success or not.
        if (isFromBag) {
            mBagRepository.setBagEditingQuantity(true);
        }
        mBagRepository.setIsLoadingDisplayed(true);

        final Runnable sendRequest = new Runnable() {
            @Override
            public void run() {
                BagAPIManager.addToCart(variant.getId(), quantity, requestType, new CommerceAPIManagerListener<GBBagVariant>() {
                    @Override
                    public void onRequestResponse(CommerceAPIResponse<GBBagVariant> response) {
                        if (response.isSuccess()) {
                            // Removing with PATCH 0 drops the item locally at once, before the
                            // reload brings the new bag.
                            if (requestType == BagRequestType.PATCH && quantity == 0 && response.getDataResponse() != null) {
                                mBagRepository.removeVariantFromLocalBag(response.getDataResponse().id);
                            }
                            // The loading flag stays on until this reload clears it.
                            loadCommerceBag();
                        } else {
                            BannerMessageManager.getInstance().onAPIResponse(response.getErrorResponse());
                            // No reload follows a refusal, so the flag is cleared here.
                            mBagRepository.setIsLoadingDisplayed(false);
                        }
                        // The product page's add-to-cart state is reset on every answer.
                        if (variant.product != null) {
                            CatalogProductDetailsRepositoryData productData = mProductDetailsRepositories.get(
                                    CatalogProductDetailsRepositoryData.getRepositoryKey(variant.product.id));
                            if (productData != null) productData.setIsAddingToCartValue(false);
                        }
                        if (isFromBag) {
                            mBagRepository.setBagEditingQuantity(false);
                        }
                        // Called last, after the bag and product states are updated.
                        if (callback != null) callback.invoke(response);
                    }
                });
            }
        };

        // Without a bag id, the bag is loaded first; its onLoaded runs even when that load fails,
        // so the change is still sent.
        if (mBagRepository.getBagId().getValue() == null) {
            loadCommerceBag(sendRequest);
        } else {
            sendRequest.run();
        }
    }

    /**
     * Removes from the bag the items the server no longer knows (their variant ids), then reloads
     * the bag.
     */
    public void removeProductsNotFoundBag(final List<String> variantIds, final CommerceBagRemoveItemsListener listener) {
        // Nothing to remove counts as success at once, with no request or reload.
        if (variantIds == null || variantIds.isEmpty()) {
            if (listener != null) listener.removeItemsSuccess();
            return;
        }
        // The counters are atomic, as answers may come on different threads; each answer counts
        // down once.
        final AtomicInteger remaining = new AtomicInteger(variantIds.size());
        final AtomicInteger failures = new AtomicInteger(0);
        // A variant id listed twice is sent twice and counted twice.
        for (String variantId : variantIds) {
            BagAPIManager.addToCart(variantId, 0, BagRequestType.PATCH, new CommerceAPIManagerListener<GBBagVariant>() {
                @Override
                public void onRequestResponse(CommerceAPIResponse<GBBagVariant> response) {
                    if (!response.isSuccess()) failures.incrementAndGet();
                    // Only the last answer reloads the bag, once. The listener hears after the
                    // reload, with success only when no removal failed; 3 ids with one refused
                    // give removeItemsFailed.
                    if (remaining.decrementAndGet() == 0) {
                        loadCommerceBag(new Runnable() {
                            @Override
                            public void run() {
                                if (listener == null) return;
                                if (failures.get() == 0) listener.removeItemsSuccess();
                                else listener.removeItemsFailed();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * @return the units of this variant that can still be added given what the bag holds, -1 when
     * its stock is not limited, -2 when the bag gives no information about it
     */
    public int getAvailableStockForBagVariant(String variantId) {
        GBBag bag = mBagRepository.getGbBagLive().getValue();
        if (bag == null || bag.items == null || variantId == null) return -2;
        for (GBBagVariant bagVariant : bag.items) {
            if (bagVariant.variant != null && variantId.equals(bagVariant.variant.getId())) {
                // Negative stock means no limit.
                int stock = bagVariant.variant.getStock();
                if (stock < 0) return -1;
                // Example: stock 5 with 3 in the bag gives 2; with 7 in the bag, it gives 0.
                return Math.max(0, stock - bagVariant.quantity);
            }
        }
        // A variant not in the bag also gives -2, not its full stock.
        return -2;
    }

    /*************************************************************************/
    // catalog
    /*************************************************************************/

    /**
     * @param reset true to empty the list kept under that key
     */
    public synchronized CatalogListRepositoryData getCatalogListRepositoryData(String key, boolean reset) {
        // There is one instance per key, shared by every caller; a new one needs no reset.
        CatalogListRepositoryData data = mCatalogListRepositories.get(key);
        if (data == null) {
            data = new CatalogListRepositoryData(key);
            mCatalogListRepositories.put(key, data);
        } else if (reset) {
            data.resetRepository();
        }
        return data;
    }

    /**
     * @param reset true to forget the variant kept for that product
     */
    public synchronized CatalogProductDetailsRepositoryData getProductDetailsRepositoryData(String key, boolean reset) {
        CatalogProductDetailsRepositoryData data = mProductDetailsRepositories.get(key);
        if (data == null) {
            data = new CatalogProductDetailsRepositoryData(key);
            mProductDetailsRepositories.put(key, data);
        } else if (reset) {
            data.resetRepository();
        }
        return data;
    }

    /**
     * Loads a variant (the product's default one without a variant id) into its product page.
     */
    public void loadVariantDetails(String productId, String variantId) {
        loadVariantDetails(productId, variantId, null);
    }

    public void loadVariantDetails(final String productId, String variantId, final CommerceAPIManagerListener<GBVariant> listener) {
        final CatalogProductDetailsRepositoryData data = getProductDetailsRepositoryData(
                CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);
        // On failure, the flag is cleared and the page told; on success, the variant goes to
        // selectVariant.
        data.getIsLoading().postValue(true);
        CatalogProductAPIManager.getVariantDetails(CatalogProductAPIManager.getVariantDetailsURL(productId, variantId),
                new CommerceAPIManagerListener<GBVariant>() {
                    @Override
                    public void onRequestResponse(CommerceAPIResponse<GBVariant> response) {
                        if (response.isSuccess() && response.getDataResponse() != null) {
                            data.selectVariant(response.getDataResponse());
                        } else {
                            data.getIsLoading().postValue(false);
                            data.notifyFailedLoadingProductLoading(productId);
                        }
                        // The listener hears after the page is updated, whatever the result.
                        if (listener != null) listener.onRequestResponse(response);
                    }
                });
    }

    /**
     * Loads the variant matching the options chosen on a product page; when none matches, the page
     * shows the product as unavailable.
     */
    public void loadVariantDetailsByOptionSelection(String productId,
                                                    List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> options,
                                                    final CommerceVariantLoadingListener listener) {
        final CatalogProductDetailsRepositoryData data = getProductDetailsRepositoryData(
                CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);
        data.getIsLoading().postValue(true);
        CatalogProductAPIManager.getVariantDetails(CatalogProductAPIManager.getVariantDetailsByOptionSelectionURL(productId, options),
                new CommerceAPIManagerListener<GBVariant>() {
                    @Override
                    public void onRequestResponse(CommerceAPIResponse<GBVariant> response) {
                        // A refusal and a success with no data both select null.
                        data.selectVariant(response.isSuccess() ? response.getDataResponse() : null);
                        if (listener != null) listener.loadingFinished();
                    }
                });
    }

    /*************************************************************************/
    // orders
    /*************************************************************************/

    /**
     * Loads one order of the user; null is posted when it cannot be loaded.
     */
    public void loadOrderDetails(final MutableLiveData<GBOrder> orderLiveData, String sectionId, String orderId) {
        OrdersAPIManager.getOrderDetails(new CommerceAPIManagerListener<GBOrder>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBOrder> response) {
                // A null or failed answer posts null, replacing any order shown.
                orderLiveData.postValue(response != null && response.isSuccess() ? response.getDataResponse() : null);
            }
        }, CommerceAPIUtils.getOrderDetailsUrl(orderId));
    }

    /*************************************************************************/
    // reset
    /*************************************************************************/

    /**
     * Forgets the user's data: bag, payment services and payment answer.
     */
    public void resetData() {
        // Base infos, catalog lists and product pages are kept.
        mBagRepository.reset();
        // Posted, so observers see the null later on the main thread.
        mPaymentServices.postValue(null);
        mPaymentResponse.postValue(null);
    }
}
