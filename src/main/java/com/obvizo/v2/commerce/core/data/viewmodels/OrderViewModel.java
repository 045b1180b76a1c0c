/*
 * Keeps the orders list and its page counters in this view model. The loading flag is kept in a
 * CatalogListRepositoryData looked up under the section id prefixed with "orders:". Each page goes
 * through OrdersAPIManager. A success either replaces the list or appends to it, and every answer,
 * success or not, clears the loading flag. The load methods use mLoadingRepository, which only
 * initialize sets.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;
import com.obvizo.v2.commerce.core.data.requests.OrdersAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's orders, page by page.
 */
public class OrderViewModel extends ViewModel {

    private final MutableLiveData<List<GBOrder>> mOrdersList = new MutableLiveData<>();
    private CatalogListRepositoryData mLoadingRepository;
    private int mCurrentPage = 0;
    private boolean mHasMorePages = true;
    private boolean mIsInitialized = false;

    /**
     * Loads the first page once per view model.
     */
    public void initialize(String sectionId, int perPage) {
        // The list state (loading flag) of the section's orders screen.
        mLoadingRepository = CommerceRepository.getInstance().getCatalogListRepositoryData("orders:" + sectionId, false);
        // The repository is looked up on every call, but the first page loads only on the first
        // call.
        if (!mIsInitialized) {
            mIsInitialized = true;
            reloadList(perPage);
        }
    }

    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfos() {
        return CommerceRepository.getInstance().getCommerceInfos();
    }

    public LiveData<List<GBOrder>> getOrdersList() {
        return mOrdersList;
    }

    public CatalogListRepositoryData getCatalogListRepository() {
        return mLoadingRepository;
    }

    public boolean hasMorePages() {
        return mHasMorePages;
    }

    public void reloadList(int perPage) {
        loadPage(1, perPage);
    }

    public void loadMore(int perPage) {
        if (mHasMorePages) {
            loadPage(mCurrentPage + 1, perPage);
        } else {
            // With no more pages the flag is still cleared, so a loading state that a caller
            // started for a next page ends.
            mLoadingRepository.setIsLoading(false);
        }
    }

    private void loadPage(final int page, int perPage) {
        mLoadingRepository.setIsLoading(true);
        OrdersAPIManager.getOrderList(new CommerceAPIManagerListener<GBOrder>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBOrder> response) {
                // A null response is treated as a failure.
                if (response != null && response.isSuccess()) {
                    List<GBOrder> orders = new ArrayList<>();
                    // Page 1 replaces the list. Later pages copy the current list and append to
                    // it: 20 orders shown plus 20 from page 2 gives 40.
                    if (page > 1 && mOrdersList.getValue() != null) {
                        orders.addAll(mOrdersList.getValue());
                    }
                    orders.addAll(response.getListDataResponse());
                    // The page number advances only on success, so loadMore after a failed page
                    // asks for that same page again.
                    mCurrentPage = page;
                    // A next-page value of the literal text "null" counts as no next page, just as
                    // an absent or empty one does.
                    mHasMorePages = Utils.isStringValid(response.getNextPage()) && !"null".equals(response.getNextPage());
                    mOrdersList.setValue(orders);
                } else if (mOrdersList.getValue() == null) {
                    mHasMorePages = false;
                    mOrdersList.setValue(new ArrayList<GBOrder>());
                }
                mLoadingRepository.setIsLoading(false);
            }
        }, CommerceAPIUtils.getListOfOrdersUrl(page, perPage));
    }
}
