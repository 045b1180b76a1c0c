/*
 * Runs a story-style banner: pages of a horizontally paging GBRecyclerView with a segmented
 * StoryProgressBarPager that tracks the current page. A single tap on the right half of the cell
 * goes to the next page and one on the left half to the previous page, through
 * StoryNavigationManager, and the progress bar restarts at the new position. A long press or a
 * drag pauses the progress bar, and lifting the finger resumes it. When scrolling stops, the
 * snapped page becomes the navigation position. initUI must run before any touch or scroll reaches
 * the cell, and the host context must be a LifecycleOwner because attach and detach cast it.
 */
package com.obvizo.v2.core.widgets.story

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.obvizo.gbuikit.drawing.helpers.GBUIBackgroundDrawHelper
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalMarginCompatible
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalSpacingDecoration
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.widgets.WidgetsSettings

class WidgetBannerUniversalStoryCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UniversalCell<WidgetBannerUniversalStoryCell.WidgetBannerUniversalCellUIParameters>(context, attrs, defStyleAttr),
    UniversalMarginCompatible {

    /**
     * Set when the list enters SCROLL_STATE_DRAGGING, and cleared by the touch interceptor on the
     * following ACTION_UP, which also resumes the progress bar.
     */
    private var isUserDragging = false
    /**
     * Set by the gesture detector's onLongPress and read by the touch interceptor, so the progress
     * bar paused by a long press resumes when the finger lifts.
     */
    internal var longPressDetected = false
    /**
     * Assigned in initUI; the tap handler and the scroll listener both use it, so they throw if
     * they fire before initUI.
     */
    lateinit var mNavigationManager: StoryNavigationManager
    val ID = R.layout.widget_banner_universal_cell
    val mStoryProgressBarPager = StoryProgressBarPager(context)

    // Pauses and resumes the progress bar with the host lifecycle
    val activityLifecycleObserver: DefaultLifecycleObserver by lazy {
        object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                mStoryProgressBarPager.pause()
            }

            override fun onResume(owner: LifecycleOwner) {
                mStoryProgressBarPager.resume()
            }
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so this inflation must stay
     * above mRecyclerView, whose findViewById only finds recycler_view once the layout is inflated
     * into cellContent.
     */
    init {
        LayoutInflater.from(context).inflate(ID, cellContent, true)
    }

    var mRecyclerView: GBRecyclerView = findViewById(R.id.recycler_view)

    /**
     * The helper attaches to the list on first access, which in this class is the first
     * scroll-state change.
     */
    val pagerSnapHelper by lazy {
        PagerSnapHelper().also { it.attachToRecyclerView(mRecyclerView) }
    }
    /**
     * Receives every event the list's item touch interceptor sees, and turns them into tap and
     * long-press callbacks.
     */
    private val gestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // If the tap lands on a visible clickable view inside any page's content
                // container, returning false leaves the tap to that view and skips page
                // navigation.
                val childs = mRecyclerView.children
                var touchedOnChild = false
                childs.forEach {
                    (it as? IContainerProvider)?.contentContainer?.let { containerView ->
                        if (isTouchOnClickableChild(e, containerView)) {
                            touchedOnChild = true
                        }
                    }
                }
                if (touchedOnChild) {
                    return false
                }
                // With a cell width of 1000, a tap at x = 620 goes forward, while one at x = 500
                // goes back, because 500 is not greater than half the width.
                if (e.x > width / 2) {
                    mNavigationManager.navigateToNextItem(navigationByUserAction = true)
                } else {
                    mNavigationManager.navigateToPreviousItem(navigationByUserAction = true)
                }
                mStoryProgressBarPager.startAtSegment(mNavigationManager.currentPosition)
                return true
            }

            // Pausing here is undone only by the ACTION_UP branch of the touch interceptor, which
            // also clears the flag.
            override fun onLongPress(e: MotionEvent) {
                longPressDetected = true
                mStoryProgressBarPager.pause()
            }

            // Double taps are not looked for (the detector has no double-tap listener), so two
            // quick taps are two single taps.
            override fun onDoubleTap(e: MotionEvent): Boolean = false

            override fun onDoubleTapEvent(e: MotionEvent): Boolean = false

            override fun onDown(e: MotionEvent): Boolean = false
        }).apply { setOnDoubleTapListener(null) }
    }

    /**
     * Order matters: parameters are stored before the background helpers read them, and the
     * navigation manager exists before any listener that calls it is added.
     */
    override fun initUI(uiParameters: WidgetBannerUniversalCellUIParameters) {
        findViews()
        setUiParameters(uiParameters)
        cellContent.setIsRtl(uiParameters.mIsRtl)

        // Each position the manager reports restarts the progress bar at that segment.
        mNavigationManager = StoryNavigationManager(mRecyclerView) { position ->
            mStoryProgressBarPager.startAtSegment(position)
        }

        // One-shot listener: it removes itself on the first layout, then starts the progress bar
        // at its start position once the cell has a size.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                removeOnLayoutChangeListener(this)
                mStoryProgressBarPager.startAtSegment(mStoryProgressBarPager.startPosition)
            }
        })

        contentBackgroundHelper = GBUIBackgroundDrawHelper()

        // The root-level background always gets the configured background, but shape, shadow and
        // border only when the parameters place them on the root; the content-level counterparts
        // go through applyShadow and applyShape.
        val globalBackgroundHelper = GBUIBackgroundDrawHelper().apply {
            background = uiParameters.mBackground.toGBUIBackgroundV2()
            if (uiParameters.shapeOnRoot) {
                shape = uiParameters.mBackgroundShape.toGBUIShape()
            }
            if (uiParameters.shadowOnRoot) {
                setShadow(uiParameters.mShadow.toGBUIShadow(), uiParameters.mBackgroundShape.toGBUIShape())
            }
            if (uiParameters.hasRootBorder()) {
                borderColor = uiParameters.rootBorder.getColor()
                borderSize = uiParameters.rootBorder.getSize().getPx()
            }
        }

        this.globalBackgroundHelper = globalBackgroundHelper

        // These two write into contentBackgroundHelper, so they must run after it is created just
        // above.
        applyShadow()
        applyShape()

        mRecyclerView.addItemDecoration(UniversalSpacingDecoration())

        // The interceptor always returns false, so it never takes events from the pages; it only
        // feeds the gesture detector and resumes the progress bar on ACTION_UP after a long press
        // or a drag.
        mRecyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(e)

                when {
                    longPressDetected && e.action == MotionEvent.ACTION_UP -> {
                        mStoryProgressBarPager.resume()
                        longPressDetected = false
                    }

                    isUserDragging && e.action == MotionEvent.ACTION_UP -> {
                        mStoryProgressBarPager.resume()
                        isUserDragging = false
                    }

                    else -> Unit // No action for other cases
                }
                return false
            }

        })

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Any state other than dragging, such as settling or idle, resumes the progress bar.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mStoryProgressBarPager.pause()
                    isUserDragging = true
                } else {
                    mStoryProgressBarPager.resume()
                }

                // We have a snapHelper on the recyclerview
                // to handle changes of states, we need to detect
                // when the recyclerview has stopped its movement
                // To get the next position we can use the findSnapView
                // function that give us the current element that is centered
                // on the screen.
                val snappedPosition = pagerSnapHelper.findSnapView(mRecyclerView.layoutManager)?.let {
                    mRecyclerView.layoutManager?.getPosition(it)
                } ?: RecyclerView.NO_POSITION

                // If we have no position or it is the same on displayed, no need to update it
                if (snappedPosition != RecyclerView.NO_POSITION && snappedPosition != mNavigationManager.currentPosition) {
                    mNavigationManager.setPosition(snappedPosition)
                }
            }
        })

        // Sets a custom behavior when scrolling horizontally
        mRecyclerView.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT)
    }

    /**
     * Depth-first search of visible descendants, comparing the event's raw coordinates with each
     * clickable child's global visible rect. Hidden or gone children are skipped with their whole
     * subtree, while non-clickable view groups are still searched.
     */
    internal fun isTouchOnClickableChild(ev: MotionEvent, container: ViewGroup): Boolean {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (child.visibility == VISIBLE) {
                if (child.isClickable) {
                    val childRect = Rect()
                    child.getGlobalVisibleRect(childRect)
                    if (childRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        return true
                    }
                }
                if (child is ViewGroup && isTouchOnClickableChild(ev, child)) {
                    return true
                }
            }
        }
        return false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The content background sits inside cellContent, inset by the root padding; for example,
        // with left 0, right 400 and 16 of padding on each side it spans 16 to 384.
        contentBackgroundHelper.onLayout(
            cellContent.left + uiParameters.rootPadding.paddingLeft,
            cellContent.top + uiParameters.rootPadding.paddingTop,
            cellContent.right - uiParameters.rootPadding.paddingRight,
            cellContent.bottom - uiParameters.rootPadding.paddingBottom
        )
    }

    override fun applyShadow() {
        // Only acts when the parameters put the shadow on the content rather than on the root.
        if (uiParameters.shadowOnContent) {
            contentBackgroundHelper.setShadow(
                uiParameters.mShadow.toGBUIShadow(),
                uiParameters.mBackgroundShape.toGBUIShape()
            )
        }
    }

    override fun applyShape() {
        // When the shape belongs to the content, clipping of children is turned on so the pages
        // follow the content shape.
        if (uiParameters.shapeOnContent) {
            val shapeInfo = GBBackgroundShapeInfo()
            setShouldClipOnChild(true)
            contentBackgroundHelper.apply {
                setShapeInfo(shapeInfo.toGBUIShapeInfo())
                shape = uiParameters.mBackgroundShape.toGBUIShape()
            }
        }
    }

    /**
     * Both clipping bounds are this cell itself, so clipping is handled at the cell level.
     */
    override fun getDeepestViewForClipping(): WidgetBannerUniversalStoryCell = this
    override fun getHighestViewForClipping(): WidgetBannerUniversalStoryCell = this

    override fun findViews() {
        // no-op
    }

    override fun manageThumbnailShape(shape: GBSettingsShape, shapeInfo: GBBackgroundShapeInfo) {
        // no-op
    }

    override fun manageThumbnailShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        // no-op
    }

    /**
     * Registers the lifecycle observer each time the cell attaches, so the progress bar follows
     * the host's pause and resume.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mRecyclerView.apply {
            clipChildren = true
            clipToPadding = true
        }
        (context as LifecycleOwner).lifecycle.addObserver(activityLifecycleObserver)
    }

    /**
     * Pausing and unregistering on detach keeps a detached cell from being resumed by the host
     * lifecycle.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mStoryProgressBarPager.pause()
        (context as LifecycleOwner).lifecycle.removeObserver(activityLifecycleObserver)
    }

    /**
     * Reads every setting from WidgetsSettings for the given id once, at construction.
     */
    class WidgetBannerUniversalCellUIParameters(
        id: String,
        parentSectionId: String
    ) : UniversalUIParameters(id, UniversalWidgetUIParametersHelper(id, parentSectionId)) {

        val pagerColor: Int = WidgetsSettings.getGbsettingsWidgetsPagerColor(id)
        private val backgroundColor: Int =
            WidgetsSettings.getGbsettingsWidgetsPagerBackgroundColor(id)
        private val backgroundOpacity: Float =
            WidgetsSettings.getGbsettingsWidgetsPagerBackgroundOpacity(id)
        /**
         * The stored duration is in seconds, so a setting of 5 gives 5000 ms.
         */
        val autoScrollIntervalDurationMillis: Int =
            WidgetsSettings.getGbsettingsWidgetsAutoscrollDuration(id) * 1000
        /**
         * Auto-scroll needs both the flag, which defaults to true, and a positive interval, so a
         * duration of 0 turns it off even when the flag is on.
         */
        val autoScrollEnabled: Boolean =
            WidgetsSettings.getGbsettingsWidgetsAutoscrollEnabled(id, true) && autoScrollIntervalDurationMillis > 0
        val pagerAlign: String = WidgetsSettings.getGbsettingsWidgetsImmersivecardPagerAlign(id)
    }
}
