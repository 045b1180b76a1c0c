/*
 * Holds the state behind a product details screen as LiveData: the chosen variant, the option
 * dropdowns, the quantity to add and the stock limit for that quantity. After construction,
 * initializeViewModel must run before most other methods, because it binds the fields to the
 * per-product repository data and asks the shared CommerceRepository to load the variant; several
 * methods dereference fields that stay null until then. changeOptionSelection rewrites the
 * displayed option list, picks a matching combination and requests a variant reload, whose
 * listener clears the pending flag it set. Quantity entry and add-to-cart both check against
 * getAvailableStock, where -1 means no limit.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBProductCombinations;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state for one product and variant, backed mostly by LiveData shared with
 * CatalogProductDetailsRepositoryData and only partly owned here.
 */
public class ProductDetailsViewModel extends AndroidViewModel
{
    private static final String TAG = ProductDetailsViewModel.class.getSimpleName();

    /**
     * Until initializeViewModel runs, this and the other repository-backed LiveData fields below
     * are null.
     */
    private MutableLiveData<GBVariant> variantDetailsLiveData;
    private MutableLiveData<GBProduct> productDetailsLiveData;
    private MutableLiveData<String> mFailedLoadingProduct;

    // LiveData which describe when the display list of options available to user have been updated
    private MutableLiveData<List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>> mDisplayedOptions;
    /**
     * Taken from the CommerceRepository singleton in the constructor, so it is available before
     * initializeViewModel.
     */
    private LiveData<GBCommerceBaseInfos> mCommerceBaseInfosLiveData;
    private MutableLiveData<Boolean> isLoadingLiveData;
    private LiveData<Boolean> mIsAvailable;
    private MutableLiveData<Boolean> mIsAddingToCart;
    private MutableLiveData<GBMedia> mSelectedMedia;

    /**
     * The ids passed to initializeViewModel; variantId is only the requested one, and getVariantId
     * prefers the loaded variant's id.
     */
    private String productId;
    private String variantId;
    private CatalogProductDetailsRepositoryData mRepositoryData;

    /**
     * Quantity the user wants to add; starts at 1 and goes back to 1 after each add-to-cart
     * request.
     */
    private MutableLiveData<Integer> mProductQuantity;
    /**
     * Last stock value computed by getAvailableStock, where -1 means no limit or no variant loaded
     * yet.
     */
    private MutableLiveData<Integer> mVariantStock;
    /**
     * Set by validation and add-to-cart but never cleared here, so a later valid input leaves the
     * old error value in place.
     */
    private MutableLiveData<QuantityErrorType> mQuantityErrorType;
    private MutableLiveData<Boolean> mOptionsChangePending;
    /**
     * Gate for changeOptionSelection, which ignores every call while this is false.
     */
    private MutableLiveData<Boolean> mIsUIInitializedLive = new MutableLiveData<>();

    public ProductDetailsViewModel(@NonNull Application application)
    {
        super(application);

        // Set before anything can read it, since isUIInitialized unboxes the value and a null
        // would throw.
        mIsUIInitializedLive.setValue(false);

        mIsAddingToCart = new MutableLiveData<>();
        // Placeholder so addToCartVariant has a LiveData to post to; initializeViewModel swaps it
        // for the repository's own instance.
        mIsAddingToCart.postValue(false);
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos();

        mProductQuantity = new MutableLiveData<>();
        mProductQuantity.setValue(1);
        mVariantStock = new MutableLiveData<>();
        // -1 is the "no limit" value that hasAvailableStock treats as unconstrained.
        mVariantStock.setValue(-1);
        mQuantityErrorType = new MutableLiveData<>();
    }

    /**
     * Tells the view model which product id and variant id should be
     * displayed.
     */
    public void initializeViewModel(String productId, String variantId)
    {
        this.productId = productId;
        this.variantId = variantId;

        // Connect to the repository data for this product
        mRepositoryData = CommerceRepository.getInstance().getProductDetailsRepositoryData(CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);
        mRepositoryData.initialize();

        // Only used below to look up a variant that the catalog list already holds.
        CatalogListRepositoryData catalogRepository = CommerceRepository.getInstance().getCatalogListRepositoryData(productId, false);

        // Get convenience references for easier use
        variantDetailsLiveData = mRepositoryData.getVariantDetails();
        productDetailsLiveData = mRepositoryData.getProductDetails();
        isLoadingLiveData = mRepositoryData.getIsLoading();
        mDisplayedOptions = mRepositoryData.getDisplayedOptions();
        mOptionsChangePending = mRepositoryData.getOptionsChangePending();
        mSelectedMedia = mRepositoryData.getSelectedMedia();
        mIsAvailable = mRepositoryData.getIsAvailable();
        // Replaces the placeholder created in the constructor, so the add-to-cart state now lives
        // in the repository data.
        mIsAddingToCart = mRepositoryData.getIsAddingToCart();
        mFailedLoadingProduct = mRepositoryData.getFailedLoadingProduct();

        // When the catalog list already holds this variant, it is handed to the repository data
        // before the full load below is requested.
        GBVariant cachedVariant = catalogRepository.getVariantDetailsById(variantId);
        if (cachedVariant != null)
        {
            mRepositoryData.selectVariant(cachedVariant);
        }
        CommerceRepository.getInstance().loadVariantDetails(productId, variantId);
    }

    /**
     * Checks stock, then reports the add to stats and sends the request through
     * CommerceRepository; the quantity falls back to 1 when unset.
     */
    public void addToCartVariant()
    {
        // With no variant loaded there is nothing to add, so the adding flag is reset to false and
        // the method returns.
        if (variantDetailsLiveData == null || variantDetailsLiveData.getValue() == null)
        {
            mIsAddingToCart.postValue(false);
            return;
        }
        else if (mProductQuantity.getValue() != null && hasAvailableStock(mProductQuantity.getValue()) == false)
        {
            // Example: quantity 5 with stock 3 gives NO_AVAILABLE_STOCK and the quantity is
            // clamped to 3; mVariantStock is current because hasAvailableStock just refreshed it
            // through getAvailableStock.
            mQuantityErrorType.setValue(QuantityErrorType.NO_AVAILABLE_STOCK);
            mProductQuantity.setValue(mVariantStock.getValue());
            return;
        }

        mIsAddingToCart.postValue(true);
        GBVariant variant = variantDetailsLiveData.getValue();
        if (variant == null)
        {
            GBLog.e(TAG, "Couldn't add to cart because variant is null");
        }
        else
        {
            int quantity = 1;
            if (mProductQuantity.getValue() != null)
            {
                quantity = mProductQuantity.getValue();
            }
            // Stats tracking is skipped when no commerce stats manager is present; the cart
            // request still goes out.
            if (StatsManager.getInstance().getCommerceStatsManager() != null)
            {
                StatsManager.getInstance().getCommerceStatsManager().trackCartEvent(variant, quantity, BagActionType.ADD);
            }
            CommerceRepository.getInstance().addToCartRequest(variantDetailsLiveData.getValue(), quantity, BagActionType.ADD);
            // Resets the picker to 1 once the request has been sent.
            setProductQuantity(1);
        }
    }

    /**
     * Asks CommerceRepository to load the variant matching the currently displayed option values.
     */
    public void updateVariantDetailsByOptionSelection()
    {
        CommerceRepository.getInstance().loadVariantDetailsByOptionSelection(productId, mRepositoryData.getDisplayedOptions().getValue(), new CommerceRepository.CommerceVariantLoadingListener()
        {
            @Override
            public void loadingFinished()
            {
                // The options chosen are the one the user actually see
                mRepositoryData.setOptionsChangePending(false);
            }
        });
    }

    /**
     * True when the quantity fits the stock or the stock is unlimited (-1). Example: stock 3 gives
     * true for 3 and false for 4. Each getAvailableStock call also rewrites mVariantStock.
     */
    private boolean hasAvailableStock(int quantity)
    {
        int availableStock = getAvailableStock();
        if (availableStock == -1)
        {
            // no constraint
            return true;
        }
        else if (quantity > getAvailableStock())
        {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 when no variant is loaded; otherwise asks the bag data, and a -2 answer makes it
     * fall back to the variant's own stock.
     */
    public int getAvailableStock()
    {
        int availableStock = -1;
        if (variantDetailsLiveData != null && variantDetailsLiveData.getValue() != null)
        {
            availableStock = CommerceRepository.getInstance().getAvailableStockForBagVariant(variantDetailsLiveData.getValue().getId());
            // -2: no stock information from the bag, fall back to the variant stock
            if (availableStock == -2)
            {
                availableStock = variantDetailsLiveData.getValue().getStock();
            }
        }
        // setValue must run on the main thread, so this getter and every caller (validation,
        // add-to-cart) share that rule.
        mVariantStock.setValue(availableStock);
        return availableStock;
    }

    /**
     * Checks raw text input and stores it as the quantity only when valid; the string must not be
     * null.
     */
    public void validateQuantityInput(String quantity)
    {
        int tempQuantity = 0;
        // Do not crash if the quantity is not a valid number (long, special chars)
        if (quantity.length() == 0)
        {
            // Example: "" gives INVALID_QUANTITY and the current quantity is kept.
            mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
            return;
        }
        try
        {
            tempQuantity = Integer.parseInt(quantity);
        }
        catch (NumberFormatException e)
        {
            // Non-digits or a value outside the int range, such as "99999999999", land here
            // instead of crashing.
            mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
            return;
        }

        if (tempQuantity < 1)
        {
            // "0" and negative numbers are rejected the same way as unparsable text.
            mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
            return;
        }
        else if (hasAvailableStock(tempQuantity) == false)
        {
            // Example: "5" with stock 3 sets NO_AVAILABLE_STOCK_FOR_INPUT and keeps the previous
            // quantity, unlike addToCartVariant, which clamps it.
            mQuantityErrorType.setValue(QuantityErrorType.NO_AVAILABLE_STOCK_FOR_INPUT);
            return;
        }
        setProductQuantity(tempQuantity);
    }

    /**
     * Updates one dropdown's selection in place, reconciles the other options with the product
     * combinations, publishes the list and reloads the variant.
     */
    public void changeOptionSelection(String optionId, String optionValue)
    {
        if (isUIInitialized())
        {
            List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> optionDisplayList = mRepositoryData.getDisplayedOptions().getValue();
            boolean hasUpdateChanged = false;
            if (optionDisplayList != null)
            {
                for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay : optionDisplayList)
                {
                    // Ids and values are compared case-insensitively, and each entry's selected
                    // value must be non-null for this comparison.
                    if (dropdownOptionDisplay.getId().equalsIgnoreCase(optionId))
                    {
                        if (dropdownOptionDisplay.getSelectedValue().equalsIgnoreCase(optionValue) == false)
                        {
                            dropdownOptionDisplay.setSelectedValue(optionValue);
                            hasUpdateChanged = true;
                        }
                    }
                }
            }

            // Selecting the value already shown sets no pending flag and triggers no reload.
            if (!hasUpdateChanged)
            {
                // If the options chosen are unchanged, nothing to do here
                return;
            }

            // New value to display in the UI
            // If the option we changed was the top level one, we must update all second level
            // available values after the view is fully created
            mRepositoryData.setOptionsChangePending(true);

            // Recomputes the allowed values of every option from the changed selection before a
            // combination is searched.
            optionDisplayList = mRepositoryData.updateListOptionsAvailableValues(optionDisplayList, optionId);

            GBProductCombinations.GBProductCombination bestCombination = getCombinationFromOptionSelected(optionDisplayList, optionId);
            //If the new combination is the one in option selection, we update all the option with it
            if (bestCombination != null)
            {
                optionDisplayList = selectOptionsFromProductCombination(optionDisplayList, bestCombination);
            }
            //Nothing is matching the new combination
            else if (isCurrentCombinationValid() == false)
            {
                boolean startSettingDefaultValues = false;
                for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay : optionDisplayList)
                {
                    if (startSettingDefaultValues)
                    {
                        if (dropdownOptionDisplay.getAvailableValues().isEmpty() == false)
                        {
                            dropdownOptionDisplay.setSelectedValue(dropdownOptionDisplay.getAvailableValues().get(0));
                        }
                    }
                    else if (dropdownOptionDisplay.getId().equalsIgnoreCase(optionId))
                    {
                        startSettingDefaultValues = true;
                    }
                }
            }

            // Recomputed again because the combination or the default values above may have
            // changed selections after the first pass.
            optionDisplayList = mRepositoryData.updateListOptionsAvailableValues(optionDisplayList, optionId);
            mRepositoryData.setDisplayedOptions(optionDisplayList);
            updateVariantDetailsByOptionSelection();
        }
    }

    /**
     *
     * @param optionSelection list of selected dropdown values
     * @param bestCombination the combination to use
     * @return an updated version of the list of selected values
     */
    private List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> selectOptionsFromProductCombination(List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> optionSelection, GBProductCombinations.GBProductCombination bestCombination)
    {
        for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay : optionSelection)
        {
            dropdownOptionDisplay.setSelectedValue(bestCombination.getOptionidToValueMap().get(dropdownOptionDisplay.getId()));
        }
        return optionSelection;
    }

    /**
     * Looks for a combination in two passes; it needs loaded product combinations and a non-empty
     * option list, since both are used without checks.
     */
    private GBProductCombinations.GBProductCombination getCombinationFromOptionSelected(List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> optionSelection, String optionId)
    {
        GBProductCombinations combinationList = getProductCombinations();
        // Try to match with current options, until the option that was just selected
        Map<String, String> optionidToValue = new HashMap<>();
        // Example: options [color, size, fit] with fit changed first try {color, size, fit};
        // options after the changed one are not included.
        for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay : optionSelection)
        {
            optionidToValue.put(dropdownOptionDisplay.getId(), dropdownOptionDisplay.getSelectedValue());
            if (dropdownOptionDisplay.getId().equalsIgnoreCase(optionId))
            {
                break;
            }
        }

        // The second pass below keeps only the first option and the changed one, so for the fit
        // example it tries {color, fit}; if the first option changed, the map holds that option
        // alone.
        GBProductCombinations.GBProductCombination bestCombination = combinationList.getFirstCombinationMatchOptionSelection(optionidToValue);

        // If no combination matches the option AND previous options, try to find the first matching option with only the first selected and the changed option
        if (bestCombination == null)
        {
            optionidToValue.clear();
            optionidToValue.put(optionSelection.get(0).getId(), optionSelection.get(0).getSelectedValue());
            for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay : optionSelection)
            {
                if (dropdownOptionDisplay.getId().equalsIgnoreCase(optionId))
                {
                    optionidToValue.put(dropdownOptionDisplay.getId(), dropdownOptionDisplay.getSelectedValue());
                    break;
                }
            }
            bestCombination = combinationList.getFirstCombinationMatchOptionSelection(optionidToValue);
        }
        return bestCombination;
    }

    /**
     * True when there is nothing to check (no product, no combinations, or no displayed options)
     * or when some combination matches every displayed value, ignoring case.
     */
    public boolean isCurrentCombinationValid()
    {
        GBProduct product = getProductDetailsLiveData().getValue();
        List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> optionDisplayList = mRepositoryData.getDisplayedOptions().getValue();

        //If we have no variants, we have no combination to check
        if (product == null || product.combinations.getListCombinations().isEmpty())
        {
            return true;
        }

        //No options displayed, nothing to check
        if (optionDisplayList == null || optionDisplayList.isEmpty())
        {
            return true;
        }

        for (GBProductCombinations.GBProductCombination combination : product.combinations.getListCombinations())
        {
            boolean hasAllSelected = true;
            for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay display : optionDisplayList)
            {
                // Each combination's map must contain every displayed option id for this
                // comparison to run.
                if (combination.getOptionidToValueMap().get(display.getId()).equalsIgnoreCase(display.getSelectedValue()) == false)
                {
                    hasAllSelected = false;
                    break;
                }
            }
            if (hasAllSelected)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first displayed option whose id matches, ignoring case, or null when none
     * matches or the list is empty.
     */
    public CatalogProductDetailsRepositoryData.DropdownOptionDisplay getDropdownOptionValue(String optionId)
    {
        List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> dropdownOptionDisplays = getDisplayedOptions().getValue();
        if (dropdownOptionDisplays != null && !dropdownOptionDisplays.isEmpty())
        {
            for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay : dropdownOptionDisplays)
            {
                if (dropdownOptionDisplay.getId().equalsIgnoreCase(optionId))
                {
                    return dropdownOptionDisplay;
                }
            }
        }

        return null;
    }

    // Getters from other object in the repository
    public LiveData<List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>> getDisplayedOptions()
    {
        return mDisplayedOptions;
    }

    public LiveData<Boolean> getOptionsChangePending()
    {
        return mOptionsChangePending;
    }

    /**
     * Returns the repository's own MutableLiveData, so writes through it reach every view model of
     * the same product; it is null before initializeViewModel.
     */
    public MutableLiveData<GBVariant> getVariantDetailsLiveData()
    {
        return variantDetailsLiveData;
    }

    public MutableLiveData<Boolean> getIsLoadingLiveData()
    {
        return isLoadingLiveData;
    }

    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfosLiveData()
    {
        return mCommerceBaseInfosLiveData;
    }

    public LiveData<GBProduct> getProductDetailsLiveData()
    {
        return productDetailsLiveData;
    }

    public MutableLiveData<GBMedia> getSelectedMedia()
    {
        return mSelectedMedia;
    }

    public LiveData<Boolean> getIsAvailable()
    {
        return mIsAvailable;
    }

    public LiveData<Boolean> getIsAddingToCart()
    {
        return mIsAddingToCart;
    }

    /**
     * Null until the product details have loaded, which callers such as
     * getCombinationFromOptionSelected rely on not happening.
     */
    public GBProductCombinations getProductCombinations()
    {
        GBProduct product = getProductDetailsLiveData().getValue();
        if (product != null)
        {
            return product.combinations;
        }
        return null;
    }

    /**
     * Returns the product id being displayed
     * @return a product id
     */
    public String getProductId()
    {
        return productId;
    }

    /**
     * Returns the variant id being displayed
     * @return a variant id
     */
    public String getVariantId()
    {
        // Once the variant has loaded, return the loaded one
        if (variantDetailsLiveData.getValue() != null)
        {
            // Once a variant is loaded, its id replaces the one passed in, so after an option
            // change this reports the newly loaded variant.
            return variantDetailsLiveData.getValue().id;
        }
        else
        {
            return variantId;
        }
    }

    /**
     * Defaults to true; only when both the bag and the variant are loaded does it defer to the
     * variant's hasStock, and the bag's contents are not otherwise consulted.
     */
    public boolean hasMoreStock()
    {
        GBBag gbBag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        if (gbBag != null && getVariantDetailsLiveData().getValue() != null)
        {
            return getVariantDetailsLiveData().getValue().hasStock();
        }
        return true;
    }

    public boolean isUIInitialized()
    {
        return mIsUIInitializedLive.getValue();
    }

    public void setIsUIInitialized(boolean isUIInitialized)
    {
        // The fragment must call this with true before option changes take effect.
        mIsUIInitializedLive.setValue(isUIInitialized);
    }

    public MutableLiveData<String> getFailedLoadingProduct()
    {
        return mFailedLoadingProduct;
    }

    public void setProductQuantity(int qty)
    {
        // No validation here; validateQuantityInput and addToCartVariant do the stock checks
        // before or around this call.
        mProductQuantity.setValue(qty);
    }

    public MutableLiveData<Integer> getProductQuantity()
    {
        return mProductQuantity;
    }

    public MutableLiveData<Integer> getVariantStock()
    {
        return mVariantStock;
    }

    public MutableLiveData<QuantityErrorType> getQuantityErrorType()
    {
        return mQuantityErrorType;
    }

    /**
     * INVALID_QUANTITY and NO_AVAILABLE_STOCK_FOR_INPUT come from validateQuantityInput,
     * NO_AVAILABLE_STOCK from addToCartVariant.
     */
    public enum QuantityErrorType
    {
        /** The quantity input is not a valid nb **/
        INVALID_QUANTITY,
        /** The quantity exceed the total of the available stock **/
        NO_AVAILABLE_STOCK,
        /** The quantity entered exceed the variant availability stock **/
        NO_AVAILABLE_STOCK_FOR_INPUT
    }
}
