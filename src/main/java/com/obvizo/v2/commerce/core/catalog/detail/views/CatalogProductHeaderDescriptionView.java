/*
 * Renders the top block of a product detail screen: title, summary, price or out-of-stock label, a
 * share button, a two-column grid of option selectors and an inline add-to-cart container.
 * Construction inflates the layout and caches the child views. initUI then applies the section's
 * design settings once, read through the nested params class. After that, refreshView and
 * refreshVariantOptions copy the current values of the ProductDetailsViewModel into those views.
 * The separator is shared by both refresh methods, and each of them recomputes its visibility at
 * the end from whether the options grid or the description is visible.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.indicators.CatalogProductOptionSelectorIndicator;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.NativeShareManager;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductHeaderDescriptionView extends RelativeLayout
{
  private static final int LAYOUT_ID = R.layout.catalog_product_header_description;

  public ViewGroup mPriceContainer;
  public GBTextView mTVStrikePrice;
  public GBTextView mTVPrice;
  public GBTextView mTVDescription;
  public GBTextView mTVTitle;
  public GBTextView mTVNoStock;
  public ImageView mSeparator;
  public GBButtonIcon mBtnShare;
  public GBLinearLayout mViewContainer;
  public GBRecyclerView mOptionsList;
  /**
   * Null until the first refreshVariantOptions call creates it, then kept and reused for the life
   * of the view.
   */
  public CatalogVariantOptionsAdapter mOptionsAdapter;
  public CatalogProductAddtoCartContainerView mAddToCartContainerView;


  public CatalogProductHeaderDescriptionView(Context context)
  {
    super(context);
    initializeLayout();
  }

  public CatalogProductHeaderDescriptionView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initializeLayout();
  }

  public CatalogProductHeaderDescriptionView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initializeLayout();
  }

  /**
   * Every constructor calls this, so the cached child references exist as soon as the view does.
   * Inflating with attachToRoot set to true adds the layout's content directly under this
   * RelativeLayout.
   */
  private void initializeLayout()
  {
    LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

    mViewContainer = findViewById(R.id.container_layout);
    mBtnShare = findViewById(R.id.btn_share_button);
    mTVTitle = findViewById(R.id.tv_title);
    mPriceContainer = findViewById(R.id.price_container);
    mTVStrikePrice = findViewById(R.id.tv_strike_price);
    mTVPrice = findViewById(R.id.tv_price);
    mTVNoStock = findViewById(R.id.tv_nostock);
    mSeparator = findViewById(R.id.separator);
    mTVDescription = findViewById(R.id.tv_description);
    mOptionsList = findViewById(R.id.options_list);
    mAddToCartContainerView = findViewById(R.id.add_product_fixed_container);

    //We reset the RTL to be recompute if necessary
    mViewContainer.setIsRtl(false);
  }

  /**
   * Must run after construction and before the refresh methods. It styles the views but writes no
   * product data. A fresh params object is built from the section's design settings on each call.
   */
  public void initUI(String sectionId, ProductDetailsViewModel viewModel)
  {
    CatalogProductDescriptionUIParams params = new CatalogProductDescriptionUIParams().generateParameters(sectionId);

    //update the rtl mode
    mViewContainer.setIsRtl(params.mIsRtl);

    mTVTitle.setGBSettingsFont(params.titleFont);

    // The same pixel size is given to the button styling and used for both icon width and height,
    // so the share icon stays square.
    int buttonSize = GBApplication.getAppResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_icon_h);
    mBtnShare.styleButtonWithLevelAndIcon(3, params.shareSettingsButton, com.obvizo.v2.R.drawable.ic_share_navbar, buttonSize, true);
    mBtnShare.setIconSize(buttonSize, buttonSize);
    mBtnShare.setText(Languages.getShare());
    mBtnShare.setVisibility(params.isShareEnabled ? View.VISIBLE : View.GONE);

    mTVStrikePrice.setGBSettingsFont(params.strikePriceFont);
    mTVPrice.setGBSettingsFont(params.salePriceFont);
    mTVDescription.setGBSettingsFont(params.subtitleFont);
    mTVNoStock.setGBSettingsFont(params.noStockFont);
    mTVNoStock.setText(Languages.getCommerceProductNoStock());

    mSeparator.setLayerType(LAYER_TYPE_SOFTWARE, null);
    mSeparator.setImageDrawable(UiUtils.getListSeparator(getContext(), params.separatorType, params.separatorColor));
    mSeparator.setBackgroundColor(params.separatorColor);
    ViewGroup.LayoutParams separatorParams = mSeparator.getLayoutParams();
    // The separator spans half the screen width whatever its parent's width is: on a 1080 px wide
    // screen it becomes 540 px, and the int cast drops any fraction.
    separatorParams.width = (int) (UiUtils.getScreenWidth(getContext()) * 0.5);
    mSeparator.setLayoutParams(separatorParams);

      // Only the LEFT setting aligns the title, the no-stock label and the description to the
      // start edge; every other alignment value centres them. START and VIEW_START follow the
      // layout direction, so under RTL they land on the right.
      mTVTitle.setGravity(
              (params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.START : Gravity.CENTER)
      );
    mTVTitle.setTextAlignment(params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT
            ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_CENTER);

      mTVNoStock.setGravity(
              (params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.START : Gravity.CENTER)
      );
    mTVNoStock.setTextAlignment(params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT
            ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_CENTER);

      mTVDescription.setGravity(
              (params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.START : Gravity.CENTER)
      );
    mTVDescription.setTextAlignment(params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT
            ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_CENTER);

      mViewContainer.setGravity(
              (params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.START : Gravity.CENTER)
      );
    // Prices are forced left-to-right so that formatted amounts keep their order even when the
    // container is in RTL mode.
    mTVStrikePrice.setTextDirection(View.TEXT_DIRECTION_LTR);
    mTVPrice.setTextDirection(View.TEXT_DIRECTION_LTR);

    setBackgroundColor(params.bannerBackgroundColor);
    mOptionsList.setNestedScrollingEnabled(false);

    mAddToCartContainerView.initUI(sectionId, viewModel);
    // The add-to-cart container is initialised either way, but it is only shown inline when the
    // floating buy button setting is off.
    mAddToCartContainerView.setVisibility(params.isFloatingEnabled ? View.GONE : View.VISIBLE);
  }

  /**
   * Reads the LiveData values once without observing them, so it has to be called again whenever
   * they change. A variant takes precedence over the bare product for the title, the summary and
   * the share action. If both are null, those views keep their earlier text and listener. The
   * availability value is unboxed to a primitive, so it must already hold a value.
   */
  public void refreshView(String sectionId, ProductDetailsViewModel viewModel)
  {
    GBVariant variant = viewModel.getVariantDetailsLiveData().getValue();
    GBProduct product = viewModel.getProductDetailsLiveData().getValue();
    boolean isAvailable = viewModel.getIsAvailable().getValue();

    if(variant != null)
    {
      mTVTitle.setText(variant.product.title);
      mTVDescription.setText(variant.product.summary);
      // Each refresh with a variant or product replaces this listener, so a share always uses the
      // data and section id of the latest such refresh.
      mBtnShare.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          StatsManager.SharedStatsItem sharedStatsItem = new StatsManager.SharedStatsItem();
          sharedStatsItem.itemName = variant.product.title;
          sharedStatsItem.contentType = StatsManager.ContentType.PRODUCT.name();
          sharedStatsItem.itemId = ((AbsCommerceBaseModel) variant.product).id;
          sharedStatsItem.sectionId = sectionId;

          // Shares the variant-specific URL under the product title, and passes the stats item
          // along with it.
          NativeShareManager.doNativeShareURL(v.getContext(), Languages.getShare(), variant.getVariantShareUrl(sectionId), variant.product.title, sharedStatsItem);
        }
      });
    }
    else if(product != null)
    {
      mTVTitle.setText(product.title);
      mTVDescription.setText(product.summary);
      mBtnShare.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          StatsManager.SharedStatsItem sharedStatsItem = new StatsManager.SharedStatsItem();
          sharedStatsItem.itemName = product.title;
          sharedStatsItem.contentType = StatsManager.ContentType.PRODUCT.name();
          sharedStatsItem.itemId = ((AbsCommerceBaseModel) product).id;
          sharedStatsItem.sectionId = sectionId;

          // Unlike the variant branch, this shares the product's own URL.
          NativeShareManager.doNativeShareURL(v.getContext(), Languages.getShare(), product.getShareUrl(sectionId), product.title, sharedStatsItem);
        }
      });
    }

    // When the product is available with stock but there is no variant, neither the price block
    // nor the no-stock label changes visibility, so both keep whatever state an earlier refresh
    // left. In every other case the price is hidden and the no-stock label is shown.
    if(isAvailable && viewModel.hasMoreStock())
    {
      if(variant != null)
      {
        setPrice(variant.price, variant.compareAt);

        mPriceContainer.setVisibility(View.VISIBLE);
        mTVNoStock.setVisibility(View.GONE);
      }
    }
    else
    {
      mPriceContainer.setVisibility(View.GONE);
      mTVNoStock.setVisibility(View.VISIBLE);
    }

    // Visibility is taken from the text just set, so a summary that is not a valid string
    // collapses the description. This must happen before checkSeparatorVisibility reads it.
    mTVDescription.setVisibility(Utils.isStringValid(mTVDescription.getText().toString()) ? View.VISIBLE : View.GONE);
    checkSeparatorVisibility();
  }

  /**
   * The adapter is built from the section id and view model of the first call only. Later calls
   * reuse it and just replace its rows, passing true so the old list is cleared first.
   */
  public void refreshVariantOptions(String sectionId, ProductDetailsViewModel viewModel)
  {
    if(mOptionsAdapter == null)
    {
      mOptionsAdapter = new CatalogVariantOptionsAdapter(getContext(), sectionId, viewModel).enableFullLine();
      mOptionsList.setAdapter(mOptionsAdapter);
    }

    List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> optionList = viewModel.getDisplayedOptions().getValue();

    // A null or empty option list hides the grid rather than showing it empty.
    if(optionList != null && optionList.size() > 0)
    {
      mOptionsList.setVisibility(VISIBLE);
      mOptionsAdapter.addListData(optionList, true);
    }
    else
    {
      mOptionsList.setVisibility(GONE);
    }

    checkSeparatorVisibility();
  }


  /**
   * Shows the separator only when something sits below it, either the options grid or the
   * description. A product with no options and a blank summary therefore gets no separator.
   */
  private void checkSeparatorVisibility()
  {
    mSeparator.setVisibility(mOptionsList.getVisibility() == View.VISIBLE || mTVDescription.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
  }

  /**
   * Both amounts are formatted by CommerceUtils. setPrice(19.99, 24.99) shows 19.99 with 24.99
   * struck through, while setPrice(19.99, 0) hides the strike price because only compare-at values
   * above zero are shown. OR-ing the flag keeps the other paint flags, and setting it again
   * changes nothing.
   */
  public void setPrice(double price, double compareAtprice)
  {
    mPriceContainer.setVisibility(View.VISIBLE);
    mTVPrice.setText(CommerceUtils.getFormattedPrice(price));

    if(compareAtprice > 0)
    {
      mTVStrikePrice.setVisibility(View.VISIBLE);
      mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(compareAtprice));
      mTVStrikePrice.setPaintFlags(mTVStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
    else
    {
      mTVStrikePrice.setVisibility(View.GONE);
    }
  }

  /**
   * Design values for this header, all read for the product-details design type of one section.
   * Callers chain new CatalogProductDescriptionUIParams().generateParameters(id), which fills the
   * fields and returns the same instance.
   */
  public static class CatalogProductDescriptionUIParams extends CommonListCellBaseUIParameters
  {
    public GBSettingsButton shareSettingsButton;
    public boolean isShareEnabled;
    public GBSettingsFont titleFont;
    public GBSettingsFont subtitleFont;
    public GBSettingsFont salePriceFont;
    public GBSettingsFont strikePriceFont;
    public GBSettingsFont noStockFont;
    public SettingsConstants.HorizontalAlign horizontalAlign;
    public int separatorColor;
    public SettingsConstants.SeparatorType separatorType;
    public int bannerBackgroundColor;
    public boolean isFloatingEnabled;

    @Override
    public CatalogProductDescriptionUIParams generateParameters(String sectionId)
    {
      // The base class fills its own fields first; mIsRtl, which initUI reads, is not assigned in
      // this subclass.
      super.generateParameters(sectionId);

      shareSettingsButton = DesignSettings.getGbsettingsSectionsDesignSharebutton(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      titleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      subtitleFont = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      salePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      strikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      noStockFont = DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      separatorType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

      bannerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      isShareEnabled = DesignSettings.getGbsettingsSectionsDesignSharingenabled(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
      isFloatingEnabled = DesignSettings.getGbsettingsSectionsDesignBuyButtonFloatingEnabled(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

      return this;
    }
  }


  /**
   * Turns option dropdowns into grid cells: each DropdownOptionDisplay becomes one
   * CatalogProductOptionSelectorIndicator bound to the shared view model.
   */
  public static class CatalogVariantOptionsAdapter extends GBBaseRecyclerAdapter<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>
  {
    private ProductDetailsViewModel mViewModel;
    /**
     * While this is false, no cell is stretched across a full row.
     */
    private boolean mEnableFullLine = false;

    public CatalogVariantOptionsAdapter(Context context, String sectionId, ProductDetailsViewModel viewModel)
    {
      super(context, sectionId);
      mViewModel = viewModel;
    }

    /**
     * Returns the adapter itself so the call can be chained onto the constructor.
     */
    public CatalogVariantOptionsAdapter enableFullLine()
    {
      mEnableFullLine = true;
      return this;
    }

    @Override
    public void addListData(List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> listElt, boolean clearListBeforeAdd)
    {
      List<GBRecyclerViewIndicator> optionIndicatorList = new ArrayList<>();
      for(int i = 0; i < listElt.size(); i++)
      {
        CatalogProductDetailsRepositoryData.DropdownOptionDisplay option = listElt.get(i);
        CatalogProductOptionSelectorIndicator productIndicator = new CatalogProductOptionSelectorIndicator(option, mViewModel);

        // With 3 options, i = 2 is both the last index and even, so that cell goes full line; with
        // 4 options the last index is 3, which is odd, so nothing changes. setFullLine is passed
        // the flag itself, so it receives false when full line is disabled.
        optionIndicatorList.add(productIndicator);

        // A lone last option in the grid takes the whole line
        if((i + 1) == listElt.size() && i % 2 == 0)
          productIndicator.setFullLine(mEnableFullLine);
      }


      // All cells are handed over in one batch, and clearListBeforeAdd decides whether they
      // replace or extend the current rows.
      addGBListIndicators(optionIndicatorList, clearListBeforeAdd);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType()
    {
      return GBRecyclerLayoutManagerType.GRID_LAYOUT;
    }

    @Override
    public int getGBColumnsCount()
    {
      // Two columns, which is what the odd and even check in addListData relies on.
      return 2;
    }
  }
}
