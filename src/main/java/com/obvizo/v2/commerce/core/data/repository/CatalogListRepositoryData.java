/*
 * Holds the paged catalog variant list for one repository key, on top of AbsBaseRepositoryData's
 * per-index data store. addLoadedVariants stores each page at its page index. An observer on the
 * base data flattens all stored pages into one list, which getVariants publishes. Loading state,
 * total count, filters and available option values are separate LiveData fields that callers read
 * or post to. The current page and the has-more flag are plain fields that callers must set
 * themselves.
 */
package com.obvizo.v2.commerce.core.data.repository;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.core.common.repository.AbsBaseRepositoryData;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogListRepositoryData extends AbsBaseRepositoryData<List<GBVariant>> {

    private MutableLiveData<List<GBVariant>> variantsList;
    private MutableLiveData<Boolean> isLoading;
    private MutableLiveData<Integer> totalVariants;
    private int currentPage;
    private boolean hasMorePages;
    private MutableLiveData<CommerceFilters> catalogFilters;
    private MutableLiveData<Map<String, List<String>>> mapAvailableOptionValues;

    public CatalogListRepositoryData(String repositoryKey) {
        super(repositoryKey);
        // This runs before any LiveData below exists; it only zeroes currentPage, so it needs none
        // of them.
        resetRespositoryImpl();
        hasMorePages = true;

        isLoading = new MutableLiveData<>();
        isLoading.setValue(false);

        variantsList = new MutableLiveData<>();
        totalVariants = new MutableLiveData<>();
        catalogFilters = new MutableLiveData<>();
        mapAvailableOptionValues = new MutableLiveData<>();
        // postValue is delivered later on the main thread, so getValue on this map can still be
        // null right after construction.
        mapAvailableOptionValues.postValue(new HashMap<>());
        totalVariants.setValue(0);

        // observeForever must be called on the main thread, so the constructor must run there.
        // Each change rebuilds the whole list from getListData in the order it returns pages,
        // skipping null pages; pages of 20 and 5 variants give one list of 25.
        data.observeForever(new Observer<List<List<GBVariant>>>() {
            @Override
            public void onChanged(List<List<GBVariant>> responseBrands) {
                List<GBVariant> newPageBrands = new ArrayList<>();
                List<List<GBVariant>> listData = getListData();
                for (List<GBVariant> listDirectoryBrands : listData) {
                    if (listDirectoryBrands != null) {
                        newPageBrands.addAll(listDirectoryBrands);
                    }
                }
                // Posted asynchronously, so getVariants().getValue() read right after
                // addLoadedVariants may still hold the previous list.
                variantsList.postValue(newPageBrands);
            }
        });
    }

    /**
     * Returns the first variant whose id matches case-insensitively in the list already delivered
     * to getVariants. It returns null for an invalid id, when no list has been delivered yet, or
     * when nothing matches.
     */
    public GBVariant getVariantDetailsById(String variantId) {
        GBVariant variantDetails = null;
        if (Utils.isStringValid(variantId)) {
            List<GBVariant> listVariants = getVariants().getValue();
            if (listVariants != null) {
                for (GBVariant iterVariant : listVariants) {
                    if (iterVariant.getId().equalsIgnoreCase(variantId)) {
                        variantDetails = iterVariant;
                        break;
                    }
                }
            }
        }
        return variantDetails;
    }


    public void setTotalVariants(int numberTotal) {
        totalVariants.postValue(numberTotal);
    }


    /**
     * For the first page, resetRepository runs before the page is stored. The page is then stored
     * at index currentPage, so reloading a page index replaces what was there.
     */
    public void addLoadedVariants(List<GBVariant> listVariants, int currentPage, boolean isFirstPage) {
        if (isFirstPage) {
            resetRepository();
        }
        setCurrentPage(currentPage);
        setDataOnIndex(currentPage, listVariants);
    }

    public void setCurrentPage(int currentPage){
        this.currentPage = currentPage;
    }

    public boolean hasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public LiveData<List<GBVariant>> getVariants(){
        return variantsList;
    }

    @Override
    protected void resetRespositoryImpl() {
        currentPage = 0;
    }

    /**
     * Posts the value when no activity is in the foreground, so the loading flag still updates.
     */
    public void setIsLoading(final boolean isLoading){
        // When an activity exists, the value is set on its UI thread, which runs at once if the
        // caller is already on that thread.
        final Activity currentActivity = GBApplication.getForegroundActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CatalogListRepositoryData.this.isLoading.setValue(isLoading);
                }
            });
        } else {
            CatalogListRepositoryData.this.isLoading.postValue(isLoading);
        }
    }

    public LiveData<Boolean> getIsLoading(){
        return isLoading;
    }

    public MutableLiveData<CommerceFilters> getCatalogFilters() {
        return catalogFilters;
    }

    public MutableLiveData<Map<String, List<String>>> getMapAvailableOptionValues() {
        return mapAvailableOptionValues;
    }

    /**
     * Replaces the whole map rather than merging, and observers see it only after the posted value
     * is delivered.
     */
    public void postOptionValues(Map<String, List<String>> newListValues) {
        this.mapAvailableOptionValues.postValue(newListValues);
    }
}
