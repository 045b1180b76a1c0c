/*
 * Row view for one bag entry. It inflates a swipeable item layout and exposes its child views as
 * public fields, so the code binding each row fills them directly. BagListItemUIParams reads the
 * section's COMMERCE_BAG design values once. initUI applies them: padding, RTL, fonts, thumbnail
 * size and shape, quantity tint and separator color. setPrice fills the price area for each item.
 * initUI also observes the bag repository's loading flag and disables both quantity buttons while
 * it is true, so the context must be a LifecycleOwner.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class BagListItemView extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.commerce_bag_item_layout;

    /**
     * Public so row binding code can set image, title, quantity and stock content without
     * accessors.
     */
    public GBImageView mIvImage;
    public GBTextView mTvTitle;
    public GBTextView mTvSubtitle;
    public ViewGroup mContainerQuantity;
    public GBTextView mTvQuantity;
    public GBTextView mTvOutOfStock;
    public GBTextView mTvPrice;
    public GBTextView mTvStrikePrice;
    public AddQuantityBagView mBtnMinusView;
    public AddQuantityBagView mBtnPlusView;
    public ViewGroup mPriceContainer;
    public GBRelativeLayout mForegroundContainer;
    public ViewGroup mDeleteContainer;
    public GBTextView mTVDelete;
    public ViewGroup mBackgroundContainer;
    public ViewGroup mLeftDeleteContainer;
    public ViewGroup mBottomSeparatorView;
    public ViewGroup mThumbContainer;
    public SwipeRevealLayout mSwipeRevealLayout;

    public BagListItemView(Context context) {
        super(context);
        initializeLayout();
    }

    public BagListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public BagListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mIvImage = (GBImageView) findViewById(R.id.iv_image);
        mTvTitle = (GBTextView) findViewById(R.id.tv_title);
        mTvSubtitle = (GBTextView) findViewById(R.id.tv_subtitle);
        mContainerQuantity = (ViewGroup) findViewById(R.id.container_quantity);
        mTvQuantity = (GBTextView) findViewById(R.id.tv_quantity);
        mTvOutOfStock =  (GBTextView) findViewById(R.id.tv_out_of_stock);
        mTvPrice = (GBTextView) findViewById(R.id.tv_price);
        mTvStrikePrice = (GBTextView) findViewById(R.id.tv_strike_price);
        mBtnMinusView = (AddQuantityBagView) findViewById(R.id.btn_minus_quantity);
        mBtnPlusView = (AddQuantityBagView) findViewById(R.id.btn_plus_quantity);
        mPriceContainer = (ViewGroup) findViewById(R.id.price_container);
        mForegroundContainer = (GBRelativeLayout) findViewById(R.id.view_foreground);
        // Looked up by the same id as mBackgroundContainer, so both fields refer to the same view.
        mDeleteContainer = (ViewGroup) findViewById(R.id.view_background);
        mTVDelete = (GBTextView) findViewById(R.id.tv_delete_label);
        mBackgroundContainer = (ViewGroup) findViewById(R.id.view_background);
        mLeftDeleteContainer = (ViewGroup) findViewById(R.id.btn_left_delete_container);
        mBottomSeparatorView = (ViewGroup) findViewById(R.id.separator);
        mThumbContainer = (ViewGroup) findViewById(R.id.image_container);
        mSwipeRevealLayout  = (SwipeRevealLayout) findViewById(R.id.swipe_reveal_layout);
    }

    public void initUI(final BagListItemUIParams params) {
        // The same dimension gives the subtotal view its horizontal padding, so item rows and the
        // subtotal line up.
        int padding = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding);
        mForegroundContainer.setPadding(padding, padding, padding, padding);
        mForegroundContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(params.mSectionId));

        // Forces the quantity row left-to-right so the minus and plus buttons keep their order
        // when the section is RTL.
        mContainerQuantity.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        mTvPrice.setGBSettingsFont(params.salePriceFont);
        mTvStrikePrice.setGBSettingsFont(params.strikePriceFont);
        mTvTitle.setGBSettingsFont(params.titleFont);
        mTvSubtitle.setGBSettingsFont(params.subtitleFont);
        mTVDelete.setText(Languages.getCommerceBagEmptyDeleteItem());

        // Prices are forced left-to-right so digits and currency signs are not reordered in RTL
        // sections.
        mTvPrice.setTextDirection(TEXT_DIRECTION_LTR);
        mTvStrikePrice.setTextDirection(TEXT_DIRECTION_LTR);

        ViewGroup.LayoutParams imageLayoutParams =  mIvImage.getLayoutParams();
        // RATIO_43 and SQUARE use the fixed image-width dimension as the height. Every other
        // format makes the image 1.5 times its layout width, so a width of 80 px gives a height of
        // 120. This relies on the layout giving the image a fixed pixel width.
        switch ( params.thumbFormat) {
            case RATIO_43:
            case SQUARE:
                imageLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_image_width);
                break;

            default:
                imageLayoutParams.height = (int) (imageLayoutParams.width * 1.5);
                break;
        }
        mIvImage.setLayoutParams(imageLayoutParams);


        // The thumbnail frame is built from a transparent fill, the radius of the configured thumb
        // shape and the separator color. The image below gets the same shape so it fits the frame.
        Drawable backgroundDrawable = UiUtils.createRectangleBackground(Color.TRANSPARENT, params.mThumbShape.getRadiusBasedOnType(true), params.separatorColor);

        mThumbContainer.setBackground(backgroundDrawable);
        mIvImage.setGBSettingsShape(params.mThumbShape);

        // Both buttons and the quantity text share quantityColor; the symbols are plain "-" and
        // "+" text.
        mBtnMinusView.initButton(params.quantityColor, "-");
        mBtnPlusView.initButton(params.quantityColor, "+");

        mTvQuantity.setTextColor(params.quantityColor);
        // Quantity and out-of-stock texts take only the size of the subtitle font, not its face or
        // color.
        mTvQuantity.setTextSize(params.subtitleFont.getSize());
        mTvOutOfStock.setTextSize(params.subtitleFont.getSize());

        mBottomSeparatorView.setBackgroundColor(params.separatorColor);

        // Both quantity buttons are disabled while the bag repository reports loading and enabled
        // again when it turns false. A null Boolean would throw when unboxed by the negation.
        CommerceRepository.getInstance().getBagRepository().getIsLoadingDisplayed().observe((LifecycleOwner)
                getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                mBtnMinusView.setEnabled(! isLoading);
                mBtnPlusView.setEnabled(! isLoading);
            }
        });
    }

    /**
     * The sale price is always shown. The strike price appears, struck through, only when it is
     * above zero: setPrice(15.0, 20.0) shows both, while setPrice(15.0, 0) hides the strike price.
     */
    public void setPrice(double price, double strikePrice) {
        mPriceContainer.setVisibility(View.VISIBLE);
        mTvPrice.setText(CommerceUtils.getFormattedPrice(price));
        mTvPrice.setVisibility(View.VISIBLE);
        if (strikePrice > 0) {
            mTvStrikePrice.setVisibility(View.VISIBLE);
            mTvStrikePrice.setText(CommerceUtils.getFormattedPrice( strikePrice));
            // The strike flag is ORed in, so paint flags already on the view are kept.
            mTvStrikePrice.setPaintFlags(mTvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else{
            mTvStrikePrice.setVisibility(View.GONE);
        }
    }


    /**
     * Design values for bag rows, computed once per section by generateParameters and passed to
     * initUI of each row.
     */
    public static class BagListItemUIParams extends CommonListCellBaseUIParameters {

        public GBSettingsFont salePriceFont;
        public GBSettingsFont strikePriceFont;
        public GBSettingsFont titleFont;
        public GBSettingsFont subtitleFont;
        public int quantityColor;
        public SettingsConstants.ThumbFormat thumbFormat;

        public int backgroundColor;
        public int separatorColor;


        @Override
        public BagListItemUIParams generateParameters(String sectionId) {
            // The base call runs first. mSectionId and mThumbShape below are inherited fields.
            super.generateParameters(sectionId);
            salePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            strikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            titleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            quantityColor = DesignSettings.getGbsettingsSectionsDesignQuantitycolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            thumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_BAG);

            backgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId,
                    DesignSettings.DesignType.COMMERCE_BAG);
            separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId,
                    DesignSettings.DesignType.COMMERCE_BAG);

            mThumbShape = DesignSettings.getGbsettingsSectionsDesignShape(mSectionId,
                    DesignSettings.DesignType.COMMERCE_BAG);

            return this;
        }
    }
}
