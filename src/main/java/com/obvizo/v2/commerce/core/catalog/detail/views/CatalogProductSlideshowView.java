/*
 * Shows a product's media as a horizontally paged, swipeable slideshow with indicator dots, sized
 * from the first image's dimensions, and opens a full-screen photo viewer when a page is tapped.
 * initUI must run before any refresh, because it sets the height cap, builds the adapter from the
 * section's design settings and wires together the recycler, the dots and the scroll listener.
 * refreshSlideShowContent then reads the product and the selected media from the view model. It
 * fixes the view height once through an image-size request, loads the slides once and scrolls to
 * the selected media. It also sends each page change back into the view model as the new selected
 * media.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.activities.PhotoSlideshowActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.PagerBaseIndicatorDots;
import com.obvizo.v2.core.common.views.RecyclerPagerIndicatorDots;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductSlideshowView extends RelativeLayout  {

	/**
	 * Default URL format for the cells, kept in thumbFormat until an image-size request succeeds.
	 */
	private static final SettingsConstants.ThumbFormat THUMBNAIL_FORMAT = SettingsConstants.ThumbFormat.PORTRAIT;
	private static int LAYOUT_ID = R.layout.photo_slideshow_layout;
	public RecyclerPagerIndicatorDots mPagerIndicatorDots;
	private ProductSlideshowAdapter mPagerAdapter;

	/**
	 * Set after the first successful load so later refreshes never add the slides to the adapter a
	 * second time.
	 */
	private boolean isInitialized;
	/**
	 * Once true, calculateSlideshowHeight skips the size request and calls back at once.
	 */
	private boolean isSlideshowHeightDefined;
	/**
	 * Upper bound for the computed height, set in initUI; it stays 0 if initUI has not run, which
	 * would clamp the height to 0.
	 */
	private int maxHeight;

	public GBRecyclerView mRecyclerView;
	/**
	 * Read by every cell in refreshCell and on click, so changing it before items load changes
	 * which URL each page requests.
	 */
	private SettingsConstants.ThumbFormat thumbFormat = THUMBNAIL_FORMAT;
	private GBMedia selectedMedia;

	public CatalogProductSlideshowView(Context context) {
		super(context);
		initializeLayout();
	}

	public CatalogProductSlideshowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeLayout();
	}

	public CatalogProductSlideshowView(Context context, AttributeSet attrs,
	                                   int defStyle) {
		super(context, attrs, defStyle);
		initializeLayout();
	}

	private void initializeLayout() {

		isInitialized = false;
		isSlideshowHeightDefined = false;

		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
		mRecyclerView = findViewById(R.id.cell_recyclerview);
		mPagerIndicatorDots = findViewById(R.id.layoutPagerIndicatorDotsContainer);
	}

	/**
	 * Must be called before refreshSlideShowContent, since the adapter and maxHeight it creates
	 * are used there.
	 */
	public void initUI(String sectionId) {

		// The height cap is 75% of the screen height left after system bars, but never more than
		// twice the screen width; for example, 2000 px usable and 600 px wide gives 1500, which is
		// then capped to 1200.
		maxHeight = (int) (UiUtils.getScreenHeightWithoutSystemBarsAndNavbar(getContext(), true, false, sectionId) * 0.75f);
		if(maxHeight > UiUtils.getScreenWidth(getContext()) * 2){
			maxHeight = UiUtils.getScreenWidth(getContext()) * 2;
		}

		SlideshowUIParams slideUIParams = new SlideshowUIParams().generateParameters(sectionId);

		mPagerAdapter = new ProductSlideshowAdapter(getContext(), slideUIParams.mSectionId);

		mRecyclerView.setGBAdapter(mPagerAdapter);
		mRecyclerView.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT);
		// The scroll listener only drives haptic or sound feedback; page selection reporting goes
		// through the indicator dots' listener below.
		mRecyclerView.addOnScrollListener(mPageSelectionScrollListener);

		mPagerIndicatorDots.setRecyclerView(mRecyclerView, slideUIParams.pagerOnColor);
		mPagerIndicatorDots.setBackgroundColor(slideUIParams.pagerBackgroundColor, slideUIParams.pagerBackgroundOpacity);
		mRecyclerView.setBackgroundColor(slideUIParams.backgroundColor);

	}

	public void refreshSlideShowContent(ProductDetailsViewModel productDetailsViewModel){

		// Captured before the height request so the asynchronous callback can scroll to the media
		// that was selected at call time.
		selectedMedia = productDetailsViewModel.getSelectedMedia().getValue();
		GBProduct gbProduct = productDetailsViewModel.getProductDetailsLiveData().getValue();

		// A null product leaves visibility and content untouched; a product with no slides hides
		// the whole view.
		if(gbProduct != null) {
			List<GBMedia> listMedia = gbProduct.slides;
			if(listMedia != null && !listMedia.isEmpty()){
				setVisibility(VISIBLE);
				calculateSlideshowHeight(listMedia, new OnSlideshowHeightDefined() {
					@Override
					public void onSlideshowHeightDefined() {
						updateSlideshowItems(gbProduct.slides);
						// Matches by id ignoring case and stops at the first hit; with no match
						// the pager stays on its current page.
						if(selectedMedia != null) {
							for(int i = 0 ; i < listMedia.size() ; i++){
								if(selectedMedia.id.equalsIgnoreCase(listMedia.get(i).id)){
									selectedSlideshowIndex(i);
									break;
								}
							}
						}

						mPagerIndicatorDots.setOnPageChangedListener(new PagerBaseIndicatorDots.OnPageChanged() {
							@Override
							public void onPageChanged(int iPosition) {
								// The bounds check stops a dot position beyond the slide list from
								// reaching get(); postValue lets the update be delivered on the
								// main thread.
								if(productDetailsViewModel.getSelectedMedia() != null && listMedia != null && listMedia.size() > iPosition){
									productDetailsViewModel.getSelectedMedia().postValue(listMedia.get(iPosition));
								}
							}
						});
					}
				});
			} else {
				setVisibility(GONE);
			}
		}
	}

	/**
	 * Sets the layout height from the first slide's original-ratio image size, then always calls
	 * back exactly once on success, on failure or when nothing needs measuring.
	 */
	private void calculateSlideshowHeight(List<GBMedia> gbMedias, OnSlideshowHeightDefined onSlideshowHeightDefined){

		if(isSlideshowHeightDefined || gbMedias == null || gbMedias.isEmpty()){
			onSlideshowHeightDefined.onSlideshowHeightDefined();
		} else {
			String mediaUrl = gbMedias.get(0).getMediaUrl(SettingsConstants.ThumbFormat.ORIGINAL_RATIO, CommonConstants.ImageSize.ORIGINAL);

			// INVISIBLE rather than GONE keeps the recycler in the layout while it waits for the
			// size response, so the old content does not show at the wrong height.
			mRecyclerView.setVisibility(INVISIBLE);

			CatalogAPIManager.getProductImageSize(mediaUrl, new CatalogAPIManager.OnProductImageSizeListener() {
				@Override
				public void onImageSizeResquestSuccess(String imageUrl, Rect rect) {
					// A success with a null rect is taken as a failure.
					if (rect != null) {
						thumbFormat = getThumbnailFormatFromImageSize(rect.height(), rect.width());

						// Image dimensions are converted from dp to pixels before the ratio is
						// taken, so the ratio itself is unaffected but the pixel height used as a
						// ceiling below is.
						int screenWidth = UiUtils.convertDpToPixel(rect.width());
						int screenHeight = UiUtils.convertDpToPixel(rect.height());

						float ratio = (float) screenHeight / (float) screenWidth;

						// Scales the screen width by the image's aspect ratio; with an 800x1200
						// image and a 1080 px screen the ratio is 1.5, giving 1620 px, unless the
						// converted image height or maxHeight is lower.
						int height = (int) (UiUtils.getScreenWidth(getContext()) * ratio);
						height = Math.min(screenHeight, height);

						if (height > maxHeight) {
							height = maxHeight;
						}


						// The minimum height and the layout-params height are both set so the view
						// keeps this height even when its content measures smaller.
						ViewGroup.LayoutParams params = getLayoutParams();
						params.height = height;

						setMinimumHeight(height);
						setLayoutParams(params);
						mRecyclerView.setVisibility(VISIBLE);

						isSlideshowHeightDefined = true;

						onSlideshowHeightDefined.onSlideshowHeightDefined();
					} else {
						onImageSizeResquestFailed(imageUrl);
					}
				}

				@Override
				public void onImageSizeResquestFailed(String imageUrl) {
					// On failure the current layout height is kept and isSlideshowHeightDefined
					// stays false, so the next refresh requests the size again.
					mRecyclerView.setVisibility(VISIBLE);
					onSlideshowHeightDefined.onSlideshowHeightDefined();
				}
			});
		}
	}

	// The image size is not taken into account: the original ratio is always used
	private SettingsConstants.ThumbFormat getThumbnailFormatFromImageSize(int height, int width) {
		return SettingsConstants.ThumbFormat.ORIGINAL_RATIO;
	}

	/**
	 * Items are added only on the first call after the adapter exists; calls made before initUI
	 * are dropped without marking the view initialized.
	 */
	public void updateSlideshowItems(List<GBMedia> items) {
		if (!isInitialized && mPagerAdapter != null) {
			mPagerAdapter.addListData(items, true);
			isInitialized = true;
		}
	}

	/**
	 * Skips work when the dots already show this position; otherwise it jumps the recycler without
	 * animation and moves the dot selection to match.
	 */
	public void selectedSlideshowIndex(int selectedItem) {

		if(selectedItem != mPagerIndicatorDots.getCurrentDotSelectionPosition()){
			mRecyclerView.scrollToPosition(selectedItem);
			mPagerIndicatorDots.selectOnDotPageSelected(selectedItem);
		}
	}

	/**
	 * Horizontal, single-column adapter that wraps each media item in a page cell indicator.
	 */
	private class ProductSlideshowAdapter extends GBBaseRecyclerAdapter<GBMedia> {

		@Override
		public GBRecyclerLayoutManagerType getLayoutManagerType() {
			return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
		}

		@Override
		public int getGBColumnsCount() {
			return 1;
		}

		public ProductSlideshowAdapter(Context context, String sectionId) {
			super(context, new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.HORIZONTAL).build(), sectionId);
		}

		@Override
		public void addListData(List<GBMedia> listItems, boolean isFromList) {
			// Every indicator receives the same growing list, so once the loop ends each cell
			// holds the full slide list rather than only the items before it.
			List<GBRecyclerViewIndicator> listIndicator = new ArrayList<>();
			List<GBMedia> listMediaAdded = new ArrayList<>();
			for(GBMedia gbMedia : listItems) {
				ProductSlideshowItemIndicator slideIndicator = new ProductSlideshowItemIndicator(gbMedia, listMediaAdded);
				listIndicator.add(slideIndicator);
				listMediaAdded.add(gbMedia);
			}
			addGBListIndicators(listIndicator, isFromList);
		}

	}

	private class ProductSlideshowItemIndicator extends GBRecyclerViewIndicator<RelativeLayout, GBMedia, CommonListCellBaseUIParameters> {

		/**
		 * The shared list of all slides, used on click to pass every URL to the full-screen
		 * viewer.
		 */
		private List<GBMedia> listMedias;

		public ProductSlideshowItemIndicator(GBMedia item, List<GBMedia> listMedialAdded) {
			super(item);

			listMedias = listMedialAdded;
		}

		@Override
		public RelativeLayout getViewCell(Context context, ViewGroup parent) {
			// Inflated without a parent, then the thumbnail is forced to the screen width so each
			// cell fills exactly one pager page.
			RelativeLayout cellLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.catalog_slideshow_item, null, false);

			ImageView thumbnail = cellLayout.findViewById(R.id.cell_thumbnail);
			ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
			layoutParams.width = UiUtils.getScreenWidth(context);
			thumbnail.setLayoutParams(layoutParams);

			return cellLayout;
		}

		@Override
		public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
			return new CommonListCellBaseUIParameters().generateParameters(sectionId);
		}

		@Override
		public void initCell(GBRecyclerViewHolder<RelativeLayout> cellViewHolder, CommonListCellBaseUIParameters uiparameters) {

			// The cast requires the slideshow item layout to declare the thumbnail as
			// GBProductSlideshowImageView; the section's display mode set here later chooses its
			// scale type.
			GBProductSlideshowImageView thumbnail = cellViewHolder.getView().findViewById(R.id.cell_thumbnail);
			RelativeLayout rootLayout = cellViewHolder.getView();
			rootLayout.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSlideshowBackgroundcolor(uiparameters.mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
			SettingsConstants.DisplayMode displayMode = DesignSettings.getGbsettingsSectionsDesignSlideshowDisplaymode(uiparameters.mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			thumbnail.setDisplayMode(displayMode);
		}

		@Override
		public void refreshCell(GBRecyclerViewHolder<RelativeLayout> cellViewHolder, GBBaseRecyclerAdapter adapter, final CommonListCellBaseUIParameters commonListCellUIParameters, final int position, int flags) {

			GBImageView thumbnail = cellViewHolder.getView().findViewById(R.id.cell_thumbnail);

			// Uses thumbFormat at bind time, so cells bound after a successful size request load
			// the original-ratio URL.
			GBImageLoader.Companion.init().
					url(getObjectData().getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL)).
					displayInto(thumbnail).
					useCache().
					loadImage();

			cellViewHolder.getView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String sectionId = commonListCellUIParameters.mSectionId;
					int bgColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
					int pagerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
					float pagerBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
					int pagerOnColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerOncolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
					int closeCrossColor = DesignSettings.getGbsettingsSectionsDesignClosediaporamaiconcolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

					// The cell's on-screen Y position and measured height let the viewer start its
					// image from where the slide currently sits.
					int[] location = new int[2];
					cellViewHolder.getView().getLocationOnScreen(location);

					List<String> photos = new ArrayList<>();
					for (GBMedia gbMedia : listMedias) {
						photos.add(gbMedia.getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL));
					}

					// The tapped slide's URL is passed as the current photo, and the adapter
					// position is passed as the start index, so both must refer to the same slide
					// in listMedias.
					PhotoSlideshowActivity.PhotoSlideshowInfos infos = new PhotoSlideshowActivity.PhotoSlideshowInfos(sectionId, photos, getObjectData().getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL));
					infos.setBackgroundColor(bgColor)
							.setPagerBackgroundColor(pagerBackgroundColor)
							.setPagerBackgroundOpacity(pagerBackgroundOpacity)
							.setPagerOnColor(pagerOnColor)
							.setCloseCrossColor(closeCrossColor)
							.setImageYStarterPos(location[1])
							.setImageStartIndex(position)
							.setImageOriginalHeight(cellViewHolder.getView().getMeasuredHeight());
					PhotoSlideshowActivity.startActivity(CatalogProductSlideshowView.this.getContext(), infos);
				}
			});
		}
	}

	// Triggers the slide feedback each time the pager settles on a new page
	private final RecyclerView.OnScrollListener mPageSelectionScrollListener = new RecyclerView.OnScrollListener() {

		// Last page that triggered feedback; it starts at 0, so settling back on the first page
		// after moving away still triggers feedback.
		private int iCurrentPage = 0;

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// The page offset is the scroll distance divided by the visible width; with a 1080 px
			// extent, an offset of 2160 gives 2.0 and an offset of 1620 gives 1.5.
			float mCurrentPageOffset = (float) recyclerView.computeHorizontalScrollOffset() / recyclerView.computeHorizontalScrollExtent();
			int nearestPage = (int)mCurrentPageOffset;
			if(iCurrentPage != nearestPage) {
				// The cast truncates, so feedback fires only when the offset lands exactly on a
				// page boundary such as 2.0, not while the scroll sits partway at 1.5.
				if (mCurrentPageOffset - nearestPage == 0) {
					ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.SLIDEPAGER, mRecyclerView);
					iCurrentPage = nearestPage;
				}
			}
		}
	};

	/**
	 * Adds the slideshow background, pager background color and opacity, and active dot color from
	 * the product-details design settings for the section.
	 */
	public static class SlideshowUIParams extends CommonListCellBaseUIParameters {

		public int pagerBackgroundColor, pagerOnColor, backgroundColor;
		public float pagerBackgroundOpacity;

		@Override
		public SlideshowUIParams generateParameters(String sectionId) {
			super.generateParameters(sectionId);
			backgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			pagerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			pagerBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			pagerOnColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerOncolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			return this;
		}
	}

	/**
	 * Callback that calculateSlideshowHeight invokes once the height is set or given up on, so the
	 * slides load only after sizing.
	 */
	public interface OnSlideshowHeightDefined {
		void onSlideshowHeightDefined();
	}


}
