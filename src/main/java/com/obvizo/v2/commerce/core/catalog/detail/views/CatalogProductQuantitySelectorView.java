/*
 * Shows a product quantity dropdown: a spinner built in code and added over an inflated layout,
 * filled by an inner adapter whose values come from the stock reported by the product details view
 * model. initUI must run before the spinner gets an adapter or any values; it holds off attaching
 * the adapter until the first pre-draw pass with a real height, and re-fills the list each time
 * the observed stock changes. The adapter's closed view shows whatever text setSelectionValue last
 * stored, while each open row is coloured by comparing its value with that same text. The UI
 * params class supplies the colours and the shape of the closed dropdown. displayQuantityDialog
 * opens a separate quantity dialog for the current product.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.CustomSelectionSpinner;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * View holding the quantity dropdown of a commerce product.
 */
public class CatalogProductQuantitySelectorView extends RelativeLayout {

    //region Variables
    private CustomSelectionSpinner mQuantitySpinner;

    /**
     * Created in initUI, so it is null until that call; getSpinnerAdapter returns null before
     * then.
     */
    private SpinnerArrayAdapter mSpinnerAdapter;

    /**
     * Kept so displayQuantityDialog can read the product id.
     */
    ProductDetailsViewModel mViewModel;

    private static final int LAYOUT_ID = R.layout.catalog_product_quantity_dropdown;
    //endregion

    //region Constructors
    public CatalogProductQuantitySelectorView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogProductQuantitySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogProductQuantitySelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }
    //endregion

    //region Layout initialization
    private void initializeLayout(Context context){
        // The layout is inflated into this view first, so the spinner added next sits on top of
        // its contents.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);

        mQuantitySpinner = new CustomSelectionSpinner(context, Spinner.MODE_DROPDOWN);
        mQuantitySpinner.setId(R.id.quantity_spinner);

        // The width is wrap content here but may be widened to the spinner's height by the
        // pre-draw listener in initUI.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        addView(mQuantitySpinner, params);

        mQuantitySpinner.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width));

        mQuantitySpinner.setElevation(getResources().getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_elevation));

        mQuantitySpinner.setPopupBackgroundResource(android.R.color.darker_gray);

    }

    public void initUI(CatalogQuantityUIParams params, ProductDetailsViewModel viewModel){

        mViewModel = viewModel;

        mSpinnerAdapter = new SpinnerArrayAdapter(getContext(), params);

        // The adapter is attached on the first pre-draw pass where the spinner has a height; if
        // the spinner is narrower than it is tall, the listener also widens it to its height,
        // making it at least square.
        mQuantitySpinner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Before layout the height is 0, so the listener stays registered and keeps
                // returning true until a pass where the height is known.
                if(mQuantitySpinner.getHeight() > 0){
                    ViewGroup.LayoutParams layoutParams = mQuantitySpinner.getLayoutParams();
                    // Removed straight away so the resize and the adapter attach happen once only.
                    mQuantitySpinner.getViewTreeObserver().removeOnPreDrawListener(this);
                    // For example, a spinner measured 40 px wide and 56 px tall gets a width of
                    // 56.
                    if(mQuantitySpinner.getWidth() < mQuantitySpinner.getHeight()){
                        layoutParams.width = mQuantitySpinner.getHeight();

                        mQuantitySpinner.setLayoutParams(layoutParams);
                    }

                    mQuantitySpinner.setAdapter(mSpinnerAdapter);

                }
                // True lets the current frame draw; it is returned even when the height is still
                // 0.
                return true;
            }
        });

        // Casting the context to LifecycleOwner means this view must be hosted by a
        // lifecycle-aware context such as an activity; the observer then lives as long as that
        // owner.
        viewModel.getVariantStock().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer stock) {
                // Null stock values are ignored, so the list keeps its previous values.
                if(stock != null){
                    mSpinnerAdapter.setListValues(stock);
                }
            }
        });
    }
    //endregion

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mQuantitySpinner.setEnabled(enabled);
        // A disabled spinner is drawn at 40% opacity as a visual cue.
        mQuantitySpinner.setAlpha(enabled ? 1.0f : 0.4f);
    }

    //region Getters
    public CustomSelectionSpinner getQuantitySpinner(){
        return mQuantitySpinner;
    }

    public SpinnerArrayAdapter getSpinnerAdapter(){
        return mSpinnerAdapter;
    }
    //endregion

    public void displayQuantityDialog(){
        CatalogQuantityCustomDialogFragment catalogQuantityCustomDialogFragment = new CatalogQuantityCustomDialogFragment(mViewModel.getProductId());
        // Needs a FragmentActivity context to reach the support fragment manager; the class name
        // is the fragment tag.
        catalogQuantityCustomDialogFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(), CatalogQuantityCustomDialogFragment.class.getSimpleName());
    }

    //region Adapter
    /**
     * Adapter of the quantity spinner values.
     */
    public class SpinnerArrayAdapter extends ArrayAdapter<String> {

        /**
         * One cached view serves every call to getView, whatever position or convertView is
         * passed.
         */
        private View mConvertView;

        /**
         * The text shown in the closed spinner and the value matched against rows in
         * getDropDownView.
         */
        private String selectionValue;

        private List<String> listValues;

        private CatalogQuantityUIParams uiParams;

        public SpinnerArrayAdapter(Context context, CatalogQuantityUIParams uiParams) {
            super(context, R.layout.catalog_product_quantity_dropdown_default);

            setDropDownViewResource(R.layout.catalog_product_dropdown_option);

            listValues = new ArrayList<>();

            this.uiParams = uiParams;
        }

        /**
         * Rebuilds the list from 1 up to the stock, capped at 10. Stock 3 gives 1,2,3; stock 10
         * gives 1 to 10 with no extra entry; stock 15 gives 1 to 10 then 10+; stock -1 (unlimited)
         * also gives 1 to 10 then 10+. A stock of 0 or any other negative value still yields the
         * single entry 1.
         */
        public void setListValues(int stock){
            // A fresh list replaces the old one rather than clearing it.
            listValues = new ArrayList<>();

            listValues.add(Integer.toString(1));

            // A stock of -1 means unlimited; the list shows at most 10 values
            int maxValue = stock;
            if(stock != -1){
                if(stock >= 10){
                    maxValue = 10;
                }
            } else{
                maxValue = 10;
            }

            // The loop starts at 1 because value 1 is already in the list, so it adds 2 up to
            // maxValue.
            for(int i = 1; i < maxValue; i++){
                listValues.add(Integer.toString(i + 1));
            }

            if(stock > 10 || stock == -1){
                listValues.add("10+");
            }

            // Tells the spinner the items changed so the dropdown is rebuilt.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Colours and dropdown style are applied only when the cached view is first inflated,
            // so later changes to uiParams do not reach it.
            if (mConvertView == null) {
                mConvertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_quantity_dropdown_default, parent, false);

                GBTextView tvDescription = mConvertView.findViewById(R.id.dropdown_value_selection);

                tvDescription.setTextColor(uiParams.quantityColor);

                ImageView dropdownArrow = mConvertView.findViewById(R.id.dropdown_arrow);

                dropdownArrow.setColorFilter(uiParams.quantityColor, PorterDuff.Mode.SRC_IN);

                setDropdownStyle(mConvertView);
            }

            GBTextView tvDescription = mConvertView.findViewById(R.id.dropdown_value_selection);

            // The closed spinner shows selectionValue, not the item at position, so it changes
            // only through setSelectionValue.
            tvDescription.setText(selectionValue);

            return mConvertView;
        }

        public void setSelectionValue(String value){
            this.selectionValue = value;

            // Triggers a redraw so getView picks up the new text and open rows re-colour.
            this.notifyDataSetChanged();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_dropdown_option, null, false);
            }

            // Compares with selectionValue, so setSelectionValue has to have stored a value before
            // the dropdown is opened.
            boolean isCurrentValueSelected = selectionValue.equalsIgnoreCase(getItem(position));

            GBTextView tvTitle = convertView.findViewById(R.id.tv_title);
            tvTitle.setText(getItem(position));
            GBTextView tvDescription = convertView.findViewById(R.id.tv_title);
            tvDescription.setTextColor(isCurrentValueSelected ? uiParams.selectedTextColor : uiParams.defaultTextColor);
            convertView.setBackgroundColor(isCurrentValueSelected ? uiParams.selectedBackgroundColor : uiParams.defaultBackgroundColor);

            // The state list replaces the plain background set above: pressed rows show the
            // pressed colour, others the selected or default colour.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(uiParams.pressedStateBackgroundColor));
            stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, isCurrentValueSelected ? new ColorDrawable(uiParams.selectedBackgroundColor) : new ColorDrawable(uiParams.defaultBackgroundColor));
            convertView.setBackground(stateListDrawable);

            return convertView;
        }

        @Override
        public String getItem(int position){
            return listValues.get(position);
        }

        @Override
        public int getCount(){
            return listValues.size();
        }

        /**
         * SQUARE, SQUARE_ROUNDED and ROUNDED each get a matching shape filled with the quantity
         * background colour and using the quantity colour; any other style keeps the layout's own
         * background.
         */
        private void setDropdownStyle(View dropDown){
            switch (uiParams.dropdownStyle){
                case SQUARE:
                    dropDown.setBackground(UiUtils.createRectangleBackground(uiParams.quantityBackgroundColor, 0, uiParams.quantityColor));
                    break;
                case SQUARE_ROUNDED:
                    dropDown.setBackground(UiUtils.createRoundedBackground(uiParams.quantityBackgroundColor, uiParams.quantityColor, true));
                    break;
                case ROUNDED:
                    dropDown.setBackground(UiUtils.createOvalBackground(uiParams.quantityBackgroundColor, uiParams.quantityColor));
                    break;
                default:
                    break;
            }
        }
    }
    //endregion

    //region UI Parameters
    /**
     * UI Parameters.
     */
    public static class CatalogQuantityUIParams extends BaseUIParameters {
        public int selectedBackgroundColor;
        public int selectedTextColor;
        public int defaultBackgroundColor;
        public int defaultTextColor;
        public int pressedStateBackgroundColor;
        public int quantityBackgroundColor;
        public int quantityColor;
        public SettingsConstants.ButtonStyleV2 dropdownStyle;

        /**
         * Row colours are fixed values, while the quantity colours come from the commerce product
         * details design settings. The dropdown shape reuses the add-to-cart button style, so the
         * dropdown matches that button. Returns this so creation and filling can be chained.
         */
        public CatalogQuantityUIParams generateParameters(String settings) {
            selectedBackgroundColor = Color.parseColor("#E0E0E0");
            selectedTextColor = Color.parseColor("#3F51B5");
            pressedStateBackgroundColor = Color.parseColor("#DCDCDC");
            defaultBackgroundColor = Color.parseColor("#FFFFFF");
            defaultTextColor = Color.parseColor("#000000");
            quantityColor = DesignSettings.getGbsettingsSectionsDesignQuantitycolor(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            quantityBackgroundColor = DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            dropdownStyle = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS).getStyle();
            return this;
        }
    }
    //endregion

}
