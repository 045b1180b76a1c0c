/*
 * Shows one product option as a spinner. When closed, it displays the option title in upper case
 * together with the current selection. When opened, it lists every value and fades those that are
 * not currently available. initUI must run first to create the adapter with its colours;
 * refreshAdapter then pushes a DropdownOptionDisplay into the adapter and moves the spinner to its
 * selected index.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductOptionsSelectorView extends RelativeLayout
{
  private static final int LAYOUT_ID = R.layout.catalog_product_option_dropdown;

  private SpinnerArrayAdapter mSpinnerAdapter;
  private AppCompatSpinner mOptionSpinner;

  public CatalogProductOptionsSelectorView(Context context)
  {
    super(context);
    initializeLayout(context);
  }

  public CatalogProductOptionsSelectorView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initializeLayout(context);
  }

  public CatalogProductOptionsSelectorView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initializeLayout(context);
  }

  private void initializeLayout(Context context)
  {
    LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
    mOptionSpinner = findViewById(R.id.option_spinner);
  }

  /**
   * Each call replaces the adapter, so any data pushed before it is dropped.
   */
  public void initUI(CatalogOptionsUIParams params)
  {
    mSpinnerAdapter = new SpinnerArrayAdapter(getContext(), params);
    mOptionSpinner.setAdapter(mSpinnerAdapter);

    setBackgroundColor(params.bannerBackgroundColor);
  }

  /**
   * Must follow initUI, which creates the adapter. The data is set before setSelection so that the
   * index applies to the new value list.
   */
  public void refreshAdapter( CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay)
  {
    mSpinnerAdapter.setDropdownOptionDisplay(dropdownOptionDisplay);
    int index = dropdownOptionDisplay.getSelectedIndex();
    mOptionSpinner.setSelection(index);
  }

  /**
   * Exposed so that callers can attach their own listeners; this class registers none.
   */
  public AppCompatSpinner getOptionSpinner()
  {
    return mOptionSpinner;
  }

  /**
   * Its items come from the last DropdownOptionDisplay it was given, not from ArrayAdapter's own
   * storage, because getItem and getCount read listValues directly.
   */
  public class SpinnerArrayAdapter extends ArrayAdapter<String>
  {
    private CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay;
    private List<String> listValues;
    private List<String> listAvailableValues;
    private String selectionValue;
    private CatalogOptionsUIParams uiParams;

    public SpinnerArrayAdapter(Context context, CatalogOptionsUIParams uiParams)
    {
      // The layout ids passed to the parent are only defaults, since getView and getDropDownView
      // inflate their own views.
      super(context, R.layout.catalog_product_dropdown_default);
      setDropDownViewResource(R.layout.catalog_product_dropdown_option);

      // Starts empty so that getCount is 0 and no rows are requested before data arrives;
      // listAvailableValues stays null until then.
      listValues = new ArrayList<>();
      this.uiParams = uiParams;
    }

    public void setDropdownOptionDisplay( CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay)
    {
      this.dropdownOptionDisplay = dropdownOptionDisplay;
      // Keeps the lists returned by the display object and redraws every row.
      this.selectionValue = this.dropdownOptionDisplay.getSelectedValue();
      this.listValues = this.dropdownOptionDisplay.getValues();
      this.listAvailableValues = this.dropdownOptionDisplay.getAvailableValues();
      notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Colours are applied only when a row is first inflated, and recycled views keep them. A new
      // dropdownColor therefore needs a new adapter from initUI.
      if(convertView == null)
      {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_dropdown_default, null, false);

        ((TextView) convertView.findViewById(R.id.dropdown_title)).setTextColor(uiParams.dropdownColor);
        ((TextView) convertView.findViewById(R.id.dropdown_value_selection)).setTextColor(uiParams.dropdownColor);
        convertView.findViewById(R.id.bottom_line).setBackgroundColor(uiParams.dropdownColor);

        ImageView dropdownArrow = convertView.findViewById(R.id.dropdown_arrow);
        // SRC_IN paints the colour over the arrow's drawn pixels and keeps its shape.
        dropdownArrow.setColorFilter(uiParams.dropdownColor, PorterDuff.Mode.SRC_IN);
      }

      // The closed view shows the same content at every position, the title and the current
      // selection, and never the value at the given position.
      if(dropdownOptionDisplay != null)
      {
        GBTextView titleOption = convertView.findViewById(R.id.dropdown_title);
        titleOption.setText(dropdownOptionDisplay.getTitleToUppercase());

        GBTextView valueSelection = convertView.findViewById(R.id.dropdown_value_selection);
        valueSelection.setText(selectionValue);
      }

      return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      if(convertView == null)
      {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_dropdown_option, null, false);
      }

      // The selection is matched by text, ignoring case, so a stored selection of "red" highlights
      // the row "Red".
      boolean isSelectedOption = (selectionValue.equalsIgnoreCase(getItem(position)));

      GBTextView optionTitle = convertView.findViewById(R.id.tv_title);
      optionTitle.setText(getItem(position));
      // Unselected rows use the default text colour, at full opacity when the value is available
      // and at 30 percent when it is not.
      optionTitle.setTextColor(isSelectedOption ? uiParams.selectedTextColor : UiUtils.addOpacity(uiParams.defaultTextColor, isEnabled(position) ? 1 : 0.30f));

      convertView.setBackgroundColor(isSelectedOption ? uiParams.selectedBackgroundColor : uiParams.defaultBackgroundColor);

      return convertView;
    }

    /**
     * A value is enabled only when it appears in the available list, ignoring case. Each call
     * scans that whole list.
     */
    @Override
    public boolean isEnabled(int position)
    {
      String title = getItem(position);
      for(String value : listAvailableValues)
      {
        if(value.equalsIgnoreCase(title))
        {
          return true;
        }
      }

      return  false;
    }

    @Override
    public String getItem(int position)
    {
      return listValues.get(position);
    }

    @Override
    public int getCount()
    {
      return listValues.size();
    }
  }

  /**
   * The selection colours are fixed here; only the dropdown colour, the banner background and the
   * alignment come from the section's design settings.
   */
  public static class CatalogOptionsUIParams extends CommonListCellBaseUIParameters
  {
    public int selectedTextColor;
    public int selectedBackgroundColor;
    public int defaultTextColor;
    public int defaultBackgroundColor;
    public int dropdownColor;
    public SettingsConstants.HorizontalAlign horizontalAlign;
    public int bannerBackgroundColor;

    @Override
    public CatalogOptionsUIParams generateParameters(String sectionId)
    {
      super.generateParameters(sectionId);

      selectedBackgroundColor = Color.parseColor("#E0E0E0");
      selectedTextColor = Color.parseColor("#3F51B5");
      defaultBackgroundColor = Color.parseColor("#FFFFFF");
      defaultTextColor = Color.parseColor("#000000");

      dropdownColor = DesignSettings.getGbsettingsSectionsDesignDropdowncolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      bannerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

      return this;
    }
  }
}
