/*
 * Shows a media cell: a layout with overlay views (play, bookmark, duration, distance, date
 * bullet, player) above a horizontal, page-snapping thumbnail RecyclerView with pager dots. The
 * constructor inflates the layout and looks up the children. initUI then creates the thumbnail
 * adapter, which addIndicators and setPictureInSlideshow dereference with !!, so initUI must run
 * before either of them. Thumbnail clicks go through the adapter back to this view, which forwards
 * the position to an OnSlideshowClickListener. Scrolling is turned into half-scroll and
 * page-change callbacks for a PagerEffectListener. Background, shape and shadow are stored in one
 * GBUIBackgroundDrawHelper, which the draw and layout overrides drive.
 */
package com.obvizo.v2.core.common.views.cells.elements

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.gbuikit.drawing.helpers.GBUIBackgroundDrawHelper
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.common.feedback.FeedbackUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.utils.ui.setMarginsRelative
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.PagerEffectListener
import com.obvizo.v2.core.common.views.RecyclerPagerIndicatorDots
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

class MediaElementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GBConstraintLayout(context, attrs), GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {

    /**
     * Declared above the init block because Kotlin runs property initializers and init blocks in
     * text order, so ID is already set when init inflates it.
     */
    private val ID = R.layout.media_element_view

    /**
     * Each sub-parameter is optional; when one is null, initUI leaves the matching child with the
     * visibility and state the layout gave it.
     */
    class MediaElementUIParameters : BaseElementUIParameters() {
        var playElementUIParameters: PlayElementView.PlayElementUIParameters? = null
        var bookmarkElementUIParameters: BookmarkElementView.BookmarkElementUIParameters? = null
        var durationElementUIParameters: DurationElementView.DurationElementUIParameters? = null
        var distanceElementUIParameters: DistanceElementView.DistanceElementUIParameters? = null
        var dateBulletElementUIParameters: DateBulletElementView.DateBulletElementUIParameters? = null
        var playerElementUIParameters: PlayerElementView.PlayerElementUIParameters? = null
        val pagerElementUIParameters: PagerElementUIParameters?
            get() = null

        /**
         * 72 dp converted to pixels; initUI uses it as both width and height of the date bullet,
         * giving a square.
         */
        var bulletSize: Int = getPx(72)
            private set
    }

    val mPlayView: PlayElementView
    val mBookmarkView: BookmarkElementView
    val mDurationView: DurationElementView
    val mDistanceView: DistanceElementView
    val mBulletElementView: DateBulletElementView
    val mPlayerElementView: PlayerElementView
    val mRecyclerView: GBRecyclerView
    val mRecyclerPagerIndicatorDots: RecyclerPagerIndicatorDots

    /**
     * Holds the background, shape and shadow; dispatchDraw, onLayout and onDrawForeground all feed
     * it, so it must get bounds from onLayout before it draws.
     */
    private val backgroundDrawHelper = GBUIBackgroundDrawHelper()

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so the
     * findViewById lookups below only work after the inflate. setWillNotDraw(false) clears the
     * flag that ViewGroups set by default, so the view's own draw pass is not skipped.
     */
    init {
        LayoutInflater.from(context).inflate(ID, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setWillNotDraw(false)

        mPlayView = findViewById(R.id.media_element_play_button)
        mBookmarkView = findViewById(R.id.media_element_bookmark_view)
        mDurationView = findViewById(R.id.media_element_duration_view)
        mDistanceView = findViewById(R.id.media_element_distance_view)
        mBulletElementView = findViewById(R.id.media_element_date_bullet_view)
        mPlayerElementView = findViewById(R.id.media_element_player_view)
        mRecyclerView = findViewById(R.id.media_element_thumbnail_recyclerview)
        mRecyclerPagerIndicatorDots = findViewById(R.id.media_element_pager_indicator)
    }

    private var mMediaElementRecyclerAdapter: MediaElementRecyclerAdapter? = null
    private var mOnSlideshowClickListener: OnSlideshowClickListener? = null

    /**
     * Margins are set first, then the thumbnail recycler and adapter are built, then each element
     * whose parameters are non-null is initialised and shown or hidden from isVisibleAtInit. A
     * second call builds a new adapter and drops the old one's items.
     */
    fun initUI(elementsPadding: Int = getPx(8), onSlideshowClickListener: OnSlideshowClickListener?, uiParameters: MediaElementUIParameters) {
       setIsRtl(uiParameters.isRTL)

        // With the default 8 dp, duration gets end and bottom margins, bookmark gets top and end,
        // and distance, bullet and player get start and bottom; the other two sides stay 0.
        mDurationView.setMarginsRelative(0, 0, elementsPadding, elementsPadding)
        mBookmarkView.setMarginsRelative(0, elementsPadding, elementsPadding, 0)
        mDistanceView.setMarginsRelative(elementsPadding, 0, 0, elementsPadding)
        mBulletElementView.setMarginsRelative(elementsPadding, 0, 0, elementsPadding)
        mPlayerElementView.setMarginsRelative(start = elementsPadding, top = 0, end = 0, bottom = elementsPadding)
        initThumbnailRecycler(onSlideshowClickListener, uiParameters)

        val playElementUIParameter = uiParameters.playElementUIParameters
        playElementUIParameter?.let {
            mPlayView.initUI(it)
            mPlayView.visibility = if (it.isVisibleAtInit) View.VISIBLE else View.GONE
        }
        val bookmarkElementUIParameters = uiParameters.bookmarkElementUIParameters
        bookmarkElementUIParameters?.let {
            mBookmarkView.initUI(it)
            mBookmarkView.visibility = if (it.isVisibleAtInit) View.VISIBLE else View.GONE
        }
        val distanceElementUIParameters = uiParameters.distanceElementUIParameters
        distanceElementUIParameters?.let {
            mDistanceView.initUI(it)
            mDistanceView.visibility = if (it.isVisibleAtInit) View.VISIBLE else View.GONE
        }
        val durationElementUIParameters = uiParameters.durationElementUIParameters
        durationElementUIParameters?.let {
            mDurationView.initUI(it)
            mDurationView.visibility = if (it.isVisibleAtInit) View.VISIBLE else View.GONE
        }
        val bulletElementUIParameters = uiParameters.dateBulletElementUIParameters
        bulletElementUIParameters?.let {

            // The size is written into the existing layoutParams before the child's own initUI, so
            // the bullet is sized bulletSize × bulletSize (72 dp by default) whatever its
            // parameters hold.
            mBulletElementView.layoutParams.height = uiParameters.bulletSize
            mBulletElementView.layoutParams.width = uiParameters.bulletSize
            mBulletElementView.initUI(it)
            mBulletElementView.visibility = if (it.isVisibleAtInit) View.VISIBLE else View.GONE
        }
        val playerElementUIParameters = uiParameters.playerElementUIParameters
        playerElementUIParameters?.let {
            // The parent's RTL flag is copied into the caller's player parameters object before
            // init, so the player follows the cell's direction even if its own flag differed.
            it.isRTL = uiParameters.isRTL
            mPlayerElementView.initUI(it)
            mPlayerElementView.visibility = if (it.isVisibleAtInit) View.VISIBLE else View.GONE
        }
    }

    private fun initThumbnailRecycler(onSlideshowClickListener: OnSlideshowClickListener?, mediaElementUIParameters: MediaElementUIParameters) {
        mOnSlideshowClickListener = onSlideshowClickListener
        // The pager effect plus the horizontal linear adapter makes each full-width thumbnail
        // behave as one page.
        mRecyclerView.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT)
        val adapterConfigs = GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.HORIZONTAL).build()
        mMediaElementRecyclerAdapter = MediaElementRecyclerAdapter(context, adapterConfig = adapterConfigs)
        mRecyclerView.setGBAdapter(mMediaElementRecyclerAdapter)

        mediaElementUIParameters.pagerElementUIParameters?.let {
        }

        // Registering this view routes thumbnail taps into onItemClick below.
        mMediaElementRecyclerAdapter!!.setOnClickRecyclerAdapterViewListener(this)
    }

    /**
     * The true argument fills the same slot that addListData fills with cleanListBefore, so each
     * call replaces the current thumbnails. This throws if initUI has not run yet.
     */
    fun addIndicators(listIndicators: List<GBRecyclerViewIndicator<*, *, *>>?) {
        mMediaElementRecyclerAdapter!!.addGBListIndicators(listIndicators, true)
    }

    override fun onItemClick(view: View?, viewIndicator: GBRecyclerViewIndicator<*, *, *>?,
                             listIndicatorPosition: Int) {
        // Only the list position is forwarded; the tap is dropped if no slideshow listener was
        // given.
        mOnSlideshowClickListener?.onClickItem(listIndicatorPosition)
    }

    private var mPagerEffectListener: PagerEffectListener? = null

    /**
     * The offset divided by the visible extent gives a fractional page index. For example, with an
     * extent of 1000 px and an offset of 2500 px the result is 2.5, so indexSelected is 2 and
     * percentage is 0.5.
     */
    private val mPageSelectionScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        private var lastPercentage = 0f
        private var lastIndexSelected = 0f

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val scrollerWidth = (recyclerView.computeHorizontalScrollOffset().toFloat() / recyclerView.computeHorizontalScrollExtent())
            val indexSelected = scrollerWidth.toInt() // truncates/floors
            val percentage = scrollerWidth - indexSelected

            mPagerEffectListener?.apply {
                // When FeedbackUtils reports that the fraction crossed its threshold between the
                // previous and current scroll events, onPageHalfScrolled fires.
                val reachedThreshold: Boolean = FeedbackUtils.getSlideThresholdResult(lastPercentage, percentage)
                if (reachedThreshold) {
                    onPageHalfScrolled(recyclerView)
                }
                val pageSelectionHasChanged = lastIndexSelected != indexSelected.toFloat()
                // A page change is reported only when the scroll rests exactly on a page boundary
                // (fraction 0) and the index differs from the last one reported. lastIndexSelected
                // starts at 0, so resting on the first page is never reported.
                if (pageSelectionHasChanged && percentage == 0f) {
                    onPageChanged(recyclerView, indexSelected)
                    lastIndexSelected = indexSelected.toFloat()
                }
            }
            // Updated even without a listener, so the first threshold check after a listener is
            // set compares against the true previous fraction.
            lastPercentage = percentage
        }
    }

    /**
     * Passing null clears the listener. The scroll listener stays attached but then only tracks
     * lastPercentage.
     */
    fun setPagerEffectListener(listener: PagerEffectListener?) {
        mPagerEffectListener = listener
        if (listener != null) {
            mRecyclerView.addOnScrollListener(mPageSelectionScrollListener)
        }
    }

    /**
     * A single-column linear adapter. addListData delegates to addGBListIndicators with the same
     * clean flag.
     */
    class MediaElementRecyclerAdapter(activity: Context?,
                                      adapterConfig: GBBaseAdapterConfigs?) : GBBaseRecyclerAdapter<GBRecyclerViewIndicator<*, *, *>>(activity, adapterConfig) {

        override fun addListData(listData: List<GBRecyclerViewIndicator<*, *, *>>, cleanListBefore: Boolean) {
            addGBListIndicators(listData, cleanListBefore)
        }

        override fun getLayoutManagerType(): GBRecyclerLayoutManagerType? {
            return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
        }

        override fun getGBColumnsCount(): Int {
            return 1
        }

    }

    /**
     * Holds the image URL as its object data and draws it into a full-size, centre-cropped
     * GBImageView. initCell has no work to do.
     */
    class MediaElementThumbnailIndicator(photo: String?, private val defaultThumb: Bitmap?) : GBRecyclerViewIndicator<GBImageView, String, BaseUIParameters>(photo) {

        override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<GBImageView>?, uiParameters: BaseUIParameters?) {}

        override fun getViewCell(context: Context, parent: ViewGroup): GBImageView {
            val imageView = GBImageView(context)
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            return imageView
        }

        override fun refreshCell(viewHolder: GBRecyclerViewHolder<GBImageView>?, adapter: GBBaseRecyclerAdapter<*>?,
                                 uiParameters: BaseUIParameters?, position: Int, columnPosition: Int) {
            // Nothing is loaded when the holder or its view is null. Otherwise the URL is loaded
            // with the cache enabled and defaultThumb as the fallback bitmap.
            viewHolder?.view?.let {
                GBImageLoader.init().url(getObjectData())
                        .displayInto(it)
                        .defaultBitmap(defaultThumb)
                        .useCache()
                        .loadImage()
            }
        }

        /**
         * A fresh default BaseUIParameters is returned on every call, whatever sectionId is.
         */
        override fun getUIParameters(sectionId: String?): BaseUIParameters? {
            return BaseUIParameters()
        }
    }

    /**
     * Replaces the thumbnails with a single image and hides the pager dots, since a single page
     * has nothing to page through. Requires initUI first.
     */
    fun setPictureInSlideshow(imageUrl: String?, defaultThumb: Bitmap?) {
        val mediaList = arrayListOf<GBRecyclerViewIndicator<*, *, *>>(
                MediaElementThumbnailIndicator(imageUrl, defaultThumb)
        )
        addIndicators(mediaList)
        mRecyclerPagerIndicatorDots.visibility = View.GONE
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn inside the block handed to the helper, so the helper decides
        // where they fall relative to the background it draws.
        backgroundDrawHelper.onDraw(canvas) {
            super.dispatchDraw(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The bounds are given in local coordinates (origin 0,0) from the measured size, after the
        // children are laid out.
        backgroundDrawHelper.onLayout(0, 0, measuredWidth, measuredHeight)
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        // The helper's foreground is drawn on top of the standard foreground.
        backgroundDrawHelper.onDrawForeground(canvas)
    }

    fun setSettingsBackground(background: GBSettingsBackground?) {
        // A null background is passed through as null and clears the helper's background.
        backgroundDrawHelper.background = background?.toGBUIBackgroundV2()
    }

    fun setSettingsShape(shape: GBSettingsShape) {
        backgroundDrawHelper.shape = GBUISettingsHelper.buildGBUIShape(shape)
    }

    fun setSettingsShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        // The shadow is built together with its own shape, separate from any shape given to
        // setSettingsShape.
        backgroundDrawHelper.setShadow(GBUISettingsHelper.buildGBUIShadow(shadow), GBUISettingsHelper.buildGBUIShape(shape))
    }

    fun resetShadow() {
        backgroundDrawHelper.resetShadow()
    }

    class PagerElementUIParameters

    /**
     * Receives the adapter position of the tapped thumbnail.
     */
    interface OnSlideshowClickListener {
        fun onClickItem(position: Int)
    }
}
