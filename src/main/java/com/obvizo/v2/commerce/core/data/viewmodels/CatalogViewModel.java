package com.obvizo.v2.commerce.core.data.viewmodels;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CatalogListProductsAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.util.List;

/**
 * The products of a catalog section, page by page, with the section's filters.
 */
public class CatalogViewModel extends ViewModel {

    private String mSectionId;
    private CatalogListRepositoryData mRepository;
    /**
     * Starts disabled, so filters stay hidden until initialize has read the section's setting.
     */
    private final MutableLiveData<Boolean> mIsFiltersDisabled = new MutableLiveData<>(true);

    /**
     * Must be called before any other method, since they all use mRepository. setValue below
     * requires the main thread.
     */
    public void initialize(String sectionId) {
        mSectionId = sectionId;
        mRepository = CommerceRepository.getInstance().getCatalogListRepositoryData(sectionId, false);
        mIsFiltersDisabled.setValue(!Settings.getGbsettingsSectionsFiltersEnabled(sectionId));
    }

    public CatalogListRepositoryData getCatalogListRepository() {
        return mRepository;
    }

    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfos() {
        return CommerceRepository.getInstance().getCommerceInfos();
    }

    public LiveData<List<GBVariant>> getVariantsList() {
        return mRepository.getVariants();
    }

    public LiveData<Boolean> getIsLoading() {
        return mRepository.getIsLoading();
    }

    public MutableLiveData<CommerceFilters> getCatalogFilters() {
        return mRepository.getCatalogFilters();
    }

    public MutableLiveData<Boolean> getmIsFiltersDisabled() {
        return mIsFiltersDisabled;
    }

    public boolean hasMorePages() {
        return mRepository.hasMorePages();
    }

    /**
     * Starts the section without chosen filters: with filters on, emptying them reloads the list
     * (through the filters' observers); with filters off, the list is loaded here unless a page already is.
     */
    public void cleanFilters() {
        if (Boolean.TRUE.equals(mIsFiltersDisabled.getValue())) {
            // Page 0 means no page has been loaded yet for this section.
            if (mRepository.getCurrentPage() == 0) {
                // Loaded once the list's own pending posts (its first, empty page list) are
                // delivered, so that the answer is not added to a list that is not there yet.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reloadList(false);
                    }
                });
            }
        } else {
            // Null filters are replaced too, so observers fire and load the first page. Filters
            // that are already empty are left alone, so no extra reload happens.
            CommerceFilters filters = mRepository.getCatalogFilters().getValue();
            if (filters == null || filters.getFiltersCount() > 0) {
                mRepository.getCatalogFilters().setValue(new CommerceFilters());
            }
        }
    }

    /**
     * Loads the first page again.
     * @param clearList true to empty the list shown at once (the filters changed), false to keep it
     *                  until the new page comes (pull to refresh)
     */
    public void reloadList(boolean clearList) {
        if (clearList) {
            mRepository.resetRepository();
        }
        // Reset before loading, so a last-page state from an earlier load does not block loadMore
        // after a refresh.
        mRepository.setHasMorePages(true);
        loadPage(1);
    }

    public void loadMore() {
        // Skipped while a request is running, so the same next page is not asked for twice.
        if (mRepository.hasMorePages() && !Boolean.TRUE.equals(mRepository.getIsLoading().getValue())) {
            loadPage(mRepository.getCurrentPage() + 1);
        }
    }

    private void loadPage(final int page) {
        // Set before the request, so a loadMore during it is refused.
        mRepository.setIsLoading(true);
        CommerceFilters filters = mRepository.getCatalogFilters().getValue();
        // Only the unfiltered list of a section is kept in the cache.
        boolean useCache = page == 1 && (filters == null || filters.getFiltersCount() == 0);
        // The same filters both decide the cache use and build the URL, so a filtered page never
        // comes from the unfiltered cache.
        String url = CatalogAPIManager.getProductsURL(mSectionId, page, filters);
        CatalogAPIManager.getProducts(url, new CommerceAPIManagerListener<GBVariant>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBVariant> response) {
                if (response.isSuccess()) {
                    List<GBVariant> variants = response.getListDataResponse();
                    mRepository.addLoadedVariants(variants, page, page == 1);
                    // For example, 20 cached products with a count of 45 mean more pages remain.
                    int count = response instanceof CatalogListProductsAPIResponse
                            ? ((CatalogListProductsAPIResponse) response).getCount() : variants.size();
                    mRepository.setTotalVariants(count);
                    String next = response.getNextPage();
                    // A cache answer is judged by the count. A network answer is judged by its
                    // next link, where the text "null" means none.
                    mRepository.setHasMorePages(response.isCache()
                            ? variants.size() < count
                            : Utils.isStringValid(next) && !"null".equals(next));
                }
                // A cache answer is followed by the network one, which ends the loading.
                if (!response.isCache()) {
                    // On failure the list and page state are left as they were; only the loading
                    // flag is ended.
                    mRepository.setIsLoading(false);
                }
            }
        }, mSectionId, useCache, useCache, false);
    }
}
