/*
 * Holds the state of one product-details screen: the selected variant, its product and media,
 * availability, loading and add-to-cart flags, and the dropdown rows used to pick option values.
 * selectVariant is the main entry. It publishes a variant's product and media and builds rows from
 * the variant when none are shown; with null, it rebuilds the rows from the last delivered
 * product. Available values cascade: the first option offers all its values, and each later option
 * offers only the values found in combinations matching the options before it. Most updates use
 * postValue or a main-looper Handler, so observers receive them asynchronously.
 */
package com.obvizo.v2.commerce.core.data.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.repository.AbsBaseRepositoryData;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBProductCombinations;
import com.obvizo.v2.core.data.commerce.models.GBProductOption;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariantOption;
import com.obvizo.v2.core.data.commerce.models.GBVariantSelectedOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogProductDetailsRepositoryData extends AbsBaseRepositoryData<GBVariant> {

    private MutableLiveData<GBVariant> mVariantDetails = new MutableLiveData<>();
    private MutableLiveData<GBProduct> mProductDetails = new MutableLiveData<>();
    private MutableLiveData<List<DropdownOptionDisplay>> mDisplayedOptions = new MutableLiveData<>();

    /**
     * Set only through a main-looper Handler in setOptionsChangePending.
     */
    private MutableLiveData<Boolean> mOptionsChangePending;

    private MutableLiveData<Boolean> mIsLoading;

    private MutableLiveData<GBMedia> mSelectedMedia;
    private MutableLiveData<Boolean> mIsAvailable;
    private MutableLiveData<Boolean> mIsAddingToCart;

    private MutableLiveData<String> mFailedLoadingProduct;

    public CatalogProductDetailsRepositoryData(String repositoryKey) {
        super(repositoryKey);
        // Until this post is delivered, getValue is null, and selectVariant treats null the same
        // as an empty list.
        mDisplayedOptions.postValue( new ArrayList<>());
        // Built with an initial value, so getValue is false at once, unlike the flags below that
        // start through postValue.
        mOptionsChangePending = new MutableLiveData<>(false);
        mIsLoading = new MutableLiveData<>();
        mIsLoading.postValue(false);
        mSelectedMedia = new MutableLiveData<>();
        mIsAvailable = new MutableLiveData<>();
        mIsAvailable.postValue(false);
        mIsAddingToCart = new MutableLiveData<>();
        mIsAddingToCart.postValue(false);
        mFailedLoadingProduct = new MutableLiveData<>();
    }

    @Override
    protected void resetRespositoryImpl() {
        // Resetting goes through the null-variant path: the screen is marked unavailable, loading
        // stops, the variant is cleared, and rows are rebuilt only if none are shown.
        selectVariant(null);
    }

    public void initialize() {
        // Uses setValue, so this must be called on the main thread. Clearing the rows makes the
        // next selectVariant build fresh rows from its variant.
        mDisplayedOptions.setValue(null);
    }

    public void selectVariant(GBVariant variantDetails) {

        if (variantDetails != null) {
            this.mProductDetails.postValue(variantDetails.product);
            mSelectedMedia.postValue(variantDetails.media);

            // Rows are built only when none are shown, so selecting another variant keeps the
            // dropdown rows already on screen.
            if (mDisplayedOptions.getValue() == null || mDisplayedOptions.getValue().isEmpty()) {
                // setDisplayedOptions posts to the main looper, so the new rows appear only after
                // this method returns.
                setDisplayedOptions(  generateListOptionsDisplay( variantDetails));
            }

            mIsAvailable.postValue(true);
        } else {
            GBProduct currentProduct = mProductDetails.getValue();
            if (currentProduct != null && (mDisplayedOptions.getValue() == null || mDisplayedOptions.getValue().isEmpty())) {
                // Reads the product from LiveData; nothing is rebuilt if no product has been
                // delivered yet.
                setDisplayedOptions(  generateListOptionsDisplayFromProduct(currentProduct));
            }
            mIsAvailable.postValue(false);
        }
        // Loading is cleared in both branches, whether or not a variant was found.
        this.mIsLoading.postValue(false);
        this.mVariantDetails.postValue(variantDetails);

    }
    /**
     * Converts each displayed row, in row order, into a selected option. The order matters because
     * the cascade treats the first row as the first option. With no rows, the result is an empty
     * list.
     */
    private List<GBVariantSelectedOption> getCurrentSelectedOptionsFromDropdown() {
        List<DropdownOptionDisplay> displayedOptions = mDisplayedOptions.getValue();
        List<GBVariantSelectedOption> listODropdownOptions = new ArrayList<>();
        if (displayedOptions != null && displayedOptions.size() > 0) {
            for (DropdownOptionDisplay displayedOption : displayedOptions) {
                listODropdownOptions.add(displayedOption.exportToGBVariantSelectedOption());
            }
        }
        return listODropdownOptions;
    }
    /**
     * Rows are rebuilt from the ids of the rows currently displayed, not from the product's own
     * option list, so with no displayed rows this returns an empty list. Each row's full values
     * come from the product's option map, and its available values come from the cascade over the
     * current selections.
     */
    public List<DropdownOptionDisplay> generateListOptionsDisplayFromProduct(GBProduct product) {

        List<DropdownOptionDisplay> listOptionsDisplay = new ArrayList<>();
        List<GBVariantSelectedOption> listOptions = getCurrentSelectedOptionsFromDropdown();
        Map<String, GBProductOption> mapOptions = product.mapOptions;
        Map<String, List<String>> availableValues = getAvailableValuesForEachOptionsBySelectedVariants(product, listOptions);

        for (GBVariantSelectedOption selectedOption : listOptions) {
            GBProductOption productOption = mapOptions.get(((AbsCommerceBaseModel) selectedOption.option).id);
            DropdownOptionDisplay optionDisplay = new DropdownOptionDisplay(((AbsCommerceBaseModel) selectedOption.option).id);
            optionDisplay.setValues(productOption.getValues());
            optionDisplay.setAvailableValues(availableValues.get(((AbsCommerceBaseModel) selectedOption.option).id));
            optionDisplay.setSelectedValue(selectedOption.label);
            optionDisplay.setTitle(selectedOption.option.getName());
            listOptionsDisplay.add(optionDisplay);
        }

        return listOptionsDisplay;
    }

    /**
     * Only rows after the modified option get new available values, because a choice limits only
     * the options that follow it. With rows Color, Size and Material, changing Size refreshes
     * Material alone. Selections are read from the displayed rows LiveData, not from the list
     * passed in. The product must already be delivered. The passed list is changed in place and
     * returned, and nothing changes if the id is not found.
     */
    public List<DropdownOptionDisplay> updateListOptionsAvailableValues(List<DropdownOptionDisplay> listDropdownOption, String optionIdModified) {
        List<GBVariantSelectedOption> listOptions = getCurrentSelectedOptionsFromDropdown();
        Map<String, List<String>> availableValues = getAvailableValuesForEachOptionsBySelectedVariants(getProductDetails().getValue(), listOptions);
        boolean optionIdModifiedFound = false;
        for (DropdownOptionDisplay option : listDropdownOption) {
            if (optionIdModifiedFound) {
                option.setAvailableValues(availableValues.get(option.getId()));
            } else if (option.getId().equalsIgnoreCase(optionIdModified) ) {
                optionIdModifiedFound = true;
            }
        }

        return listDropdownOption;
    }

    /**
     * Rows follow the order of the variant's option_values. Options absent from the product's
     * option map are skipped.
     */
    public List<DropdownOptionDisplay> generateListOptionsDisplay(GBVariant variantDetails) {

        List<DropdownOptionDisplay> listOptionsDisplay = new ArrayList<>();
        //LINK OPTION NAME FROM SELECTED OPTIONS AND AVAILABLE VALUES - WITH THE REAL PRODUCT DETAILS
        Map<String, GBProductOption> mapOptions = variantDetails.product.mapOptions;
        Map<String, List<String>> availableValues = getAvailableValuesForEachOptions(variantDetails);

        for (GBVariantSelectedOption selectedOption : variantDetails.option_values) {
            GBProductOption productOption = mapOptions.get(((AbsCommerceBaseModel) selectedOption.option).id);
            if(productOption == null){
                continue;
            }

            DropdownOptionDisplay optionDisplay = new DropdownOptionDisplay(((AbsCommerceBaseModel) selectedOption.option).id);
            optionDisplay.setValues(productOption.getValues());
            optionDisplay.setAvailableValues(availableValues.get(((AbsCommerceBaseModel) selectedOption.option).id));
            optionDisplay.setSelectedValue(selectedOption.label);
            optionDisplay.setTitle(selectedOption.option.getName());
            listOptionsDisplay.add(optionDisplay);
        }

        return listOptionsDisplay;
    }

    /**
     * With selections [Color=Red, Size=M], Color gets every Color value. Size gets the Size value
     * of each combination matching the prefix [Color=Red], for example [S, M]. Values are added
     * once per matching combination, so a value shared by several combinations appears more than
     * once. An empty selection list returns an empty map.
     */
    private Map<String, List<String>> getAvailableValuesForEachOptionsBySelectedVariants(GBProduct productDetails, List<GBVariantSelectedOption> optionsValues) {
        Map<String, List<String>> mapAvailableValues = new HashMap<>();
        if (optionsValues.size() > 0) {

            //ADD FIRST OPTION TOUJOURS TOUTES DISPOS
            String firstOptionId = ((AbsCommerceBaseModel) optionsValues.get(0).option).id;
            // Every product option gets an entry. Options other than the first start with an empty
            // list, which later selected options overwrite.
            for (GBProductOption iterOption : productDetails.options) {
                String iterOptionId = ((AbsCommerceBaseModel) iterOption).id;
                if (iterOptionId.equalsIgnoreCase(firstOptionId)) {
                    // The values are copied, so later changes to the map do not touch the
                    // product's own list.
                    mapAvailableValues.put(firstOptionId, new ArrayList<>(productDetails.mapOptions.get(firstOptionId).getValues()));
                } else {
                    //ADD VALUES OPTIONS INCOHERENTS AVEC UN TABLEAU VIDE
                    mapAvailableValues.put(iterOptionId, new ArrayList<>());
                }
            }


            for (GBVariantSelectedOption iterSelectedOption : optionsValues) {
                if (!iterSelectedOption.option.getId().equalsIgnoreCase(firstOptionId)) {

                    List<GBVariantSelectedOption> listOptionsBeforeSelectedOption = new ArrayList<>();

                    // Collects the selected options listed before this one. The loop stops at the
                    // option itself, so the prefix excludes it.
                    for(GBVariantSelectedOption iterOption : optionsValues){

                        if( iterOption.option.getId().equals(((AbsCommerceBaseModel) iterSelectedOption.option).id) ){
                            break;
                        }else {
                            listOptionsBeforeSelectedOption.add(iterOption);
                        }
                    }
                    List<GBProductCombinations.GBProductCombination> listOptionsCombination= productDetails.combinations.getCombinationsForOptionsSelection(listOptionsBeforeSelectedOption);
                    // When no combination list comes back, the option keeps the empty list set
                    // above.
                    if (listOptionsCombination != null) {
                        List<String> listValuesSelectedOption = new ArrayList<>();
                        for (GBProductCombinations.GBProductCombination iterCombination : listOptionsCombination) {
                            String iterValueToAdd = iterCombination.getOptionidToValueMap().get(((AbsCommerceBaseModel) iterSelectedOption.option).id);
                            listValuesSelectedOption.add(iterValueToAdd);
                        }

                        mapAvailableValues.put(iterSelectedOption.option.getId(), listValuesSelectedOption);
                    }
                }
            }
        }
        return mapAvailableValues;
    }

    private Map<String, List<String>> getAvailableValuesForEachOptions(GBVariant variantDetails) {

        Map<String, List<String>> mapAvailableValues = new HashMap<>();

        // Returns an empty map for a null variant or one with no option values.
        if (variantDetails != null && variantDetails.option_values.size() > 0) {
            mapAvailableValues = getAvailableValuesForEachOptionsBySelectedVariants(variantDetails.product, variantDetails.option_values);
        }

        return mapAvailableValues;
    }

    /**
     * Observers receive the id of the product that failed to load.
     */
    public void notifyFailedLoadingProductLoading( String productId ){
        mFailedLoadingProduct.postValue(productId);
    }

    public MutableLiveData<GBVariant> getVariantDetails() {
        return mVariantDetails;
    }

    public MutableLiveData<GBProduct> getProductDetails() {
        return mProductDetails;
    }

    public MutableLiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }


    /**
     * For product id 42 this gives "productid:42".
     */
    public static String getRepositoryKey(String productId) {
        return "productid" + ":" + productId;
    }


    public MutableLiveData<List<DropdownOptionDisplay>> getDisplayedOptions() {
        return mDisplayedOptions;
    }

    public MutableLiveData<Boolean> getOptionsChangePending() {
        return mOptionsChangePending;
    }

    public void setOptionsChangePending(final boolean isChangingOptions) {
        // Posting to the main looper makes this callable from any thread. Even on the main thread,
        // the value is applied only after the current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mOptionsChangePending.setValue(isChangingOptions);
            }
        });

    }

    /**
     * Like setOptionsChangePending, the rows are set later on the main thread, so
     * getDisplayedOptions().getValue() still shows the old rows right after this call.
     */
    public void setDisplayedOptions(final List<DropdownOptionDisplay> listDropdownOption) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mDisplayedOptions.setValue(listDropdownOption);
            }
        });
    }

    public MutableLiveData<GBMedia> getSelectedMedia() {
        return mSelectedMedia;
    }

    public LiveData<Boolean> getIsAvailable() {
        return mIsAvailable;
    }


    public void setIsAddingToCartValue(boolean newValue) {
        mIsAddingToCart.postValue( newValue );
    }
    public MutableLiveData<Boolean> getIsAddingToCart() {
        return mIsAddingToCart;
    }

    public MutableLiveData<String> getFailedLoadingProduct() {
        return mFailedLoadingProduct;
    }

    /**
     * One dropdown row: an option id and title, all the option's values, the values still
     * available under the current selections, and the selected label.
     */
    public static class DropdownOptionDisplay {
        private String id;
        private String title;
        private List<String> values;
        private List<String> availableValues;
        private String selectedValue;

        public DropdownOptionDisplay(String optionId) {
            this.id = optionId;
        }

        public String getId() {
            return id;
        }

        public List<String> getValues() {

            // Values must be set first. If the selection is missing from them, a new list with the
            // selection appended is returned and the stored list stays unchanged: values [S, M]
            // with L selected give [S, M, L].
            if (!values.contains(selectedValue)) {
                List<String> tmpValues = new ArrayList<>();
                tmpValues.addAll(values);
                tmpValues.add(selectedValue);
                return tmpValues;
            }

            return values;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }

        public List<String> getAvailableValues() {


            // Same rule as getValues: the selected value is always included, appended to a new
            // list when it is not already among the available values.
            if (!availableValues.contains(selectedValue)) {
                List<String> tmpValues = new ArrayList<>();
                tmpValues.addAll(availableValues);
                tmpValues.add(selectedValue);
                return tmpValues;
            }

            return availableValues;
        }

        public void setAvailableValues(List<String> availableValues) {
            this.availableValues = availableValues;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Only the first character is upper-cased, using the default locale: "size" becomes
         * "Size". An invalid title gives an empty string.
         */
        public String getTitleToUppercase() {
            StringBuilder stringBuilder = new StringBuilder();
            if (Utils.isStringValid(this.title)) {
                String firstCharUppercase = this.title.substring(0, 1).toUpperCase();
                stringBuilder.append(firstCharUppercase);
                if (this.title.length() > 1) {
                    String stringToKeepAsIs = this.title.substring(1);
                    stringBuilder.append(stringToKeepAsIs);
                }
            }
            return stringBuilder.toString();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        public void setSelectedValue(String selectedValue) {
            this.selectedValue = selectedValue;
        }

        /**
         * Returns the position in getValues of the selected value, matched case-insensitively. It
         * falls back to 0 when there are no available values, the selection is invalid, or nothing
         * matches. Each getValues or getAvailableValues call may build a new list.
         */
        public int getSelectedIndex() {
            int highlightedIndex = 0;
            String optionSelectedName = getSelectedValue();
            if (getAvailableValues() != null && !getAvailableValues().isEmpty() && Utils.isStringValid(optionSelectedName)) {

                if (!getAvailableValues().contains(optionSelectedName)) {
                    optionSelectedName = getAvailableValues().get(0);
                }

                for (int iterListAll = 0; iterListAll < getValues().size(); iterListAll++) {
                    if (getValues().get(iterListAll).equalsIgnoreCase(optionSelectedName)) {
                        highlightedIndex = iterListAll;
                        break;
                    }
                }
            }
            return highlightedIndex;
        }

        /**
         * Builds a selected option carrying only the label, the title as name, the row id and a
         * position. getCurrentSelectedOptionsFromDropdown uses it to feed the cascade.
         */
        public GBVariantSelectedOption exportToGBVariantSelectedOption() {
            GBVariantSelectedOption selectedOption = new GBVariantSelectedOption();
            selectedOption.setLabel(getSelectedValue());
            GBVariantOption option = new GBVariantOption();
            option.setName(getTitle());
            // Position is the index in the stored values, not in the extended list from getValues,
            // so it is -1 when the selection is not among them.
            option.setPosition(values.indexOf(selectedValue));
            option.setId(id);
            selectedOption.setOption(option);
            return selectedOption;
        }
    }
}
