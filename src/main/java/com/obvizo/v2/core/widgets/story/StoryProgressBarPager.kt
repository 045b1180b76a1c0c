/*
 * Draws a row of story progress segments separated by fixed gaps and, when auto scroll is on,
 * animates the current segment from empty to full over a set duration. The host calls initUI and
 * sets segmentCount, then startAtSegment to choose which segment plays. That call resets the fill
 * array and posts a runnable that starts a ValueAnimator. Each animator frame writes into the
 * shared progresses array and invalidates, and onDraw reads that array back. When a segment's
 * animation ends without being cancelled, the listener is told, and pause and resume hold or
 * continue the running animator.
 */
package com.obvizo.v2.core.widgets.story

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.obvizo.v2.R

class StoryProgressBarPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // ===== Public sizing =====
    var segmentCount: Int = 0
        set(value) {
            if (field == value) return
            field = value
            // Segments before startPosition start full and the rest empty; for example
            // startPosition 2 with five segments gives 1, 1, 0, 0, 0.
            progresses = FloatArray(value) { if (it < startPosition) 1f else 0f }
            invalidate()
        }

    // ===== State =====
    private lateinit var progresses: FloatArray
    private var currentSegment = 0
    private var paused = false
    /**
     * Holds the animator of the segment now playing, so startAtSegment and pause can cancel or
     * pause it.
     */
    private var animator: ValueAnimator? = null

    // configurable
    private var isRTL = false
    private var roundedCorners = false
    private var onColor: Int = 0
    private var listener: OnSegmentFinishListener? = null
    var startPosition = 0
        private set(value) {
            field = value
            currentSegment = value
            // Uses the same rule as the segmentCount setter, so whichever of the two is set last
            // decides the array's size and contents.
            progresses = FloatArray(segmentCount) { if (it < field) 1f else 0f }
            invalidate()
        }
    /**
     * Set by the cancel callback so the end callback, which also runs after a cancel, can skip the
     * finish listener.
     */
    private var wasCancelled = false
    private var segmentDuration: Long = 5_000
    private var autoScrollEnabled = true
    private val animationRunnable = Runnable { runAnimation() }


    // ===== Paints (no per-frame allocations) =====
    private val gapPx = resources.getDimensionPixelSize(R.dimen.story_pager_segment_gap)
    private val bgPaint = Paint().apply { style = Paint.Style.FILL; isAntiAlias = true }
    private val fgPaint = Paint().apply { style = Paint.Style.FILL; isAntiAlias = true }


    // RTL / shape
    // RTL mirrors the segments: the current one is counted from the right and fills from its right edge.
    private fun setRTL(rtl: Boolean) {
        isRTL = rtl
    }

    private fun setRoundedCorners(rounded: Boolean) {
        roundedCorners = rounded; invalidate()
    }

    private fun setOnColor(color: Int) {
        onColor = color
        // The background uses the same colour at alpha 80 of 255, so the unfilled part shows as a
        // faint track under the fill.
        bgPaint.color = onColor; bgPaint.alpha = 80
        fgPaint.color = onColor
        invalidate()
    }

    /**
     * Applies style, timing, listener and starting segment in one call; setting startPosition also
     * moves currentSegment and refills the progress array at the current segmentCount.
     */
    fun initUI(
        roundedCorners: Boolean,
        onColor: Int,
        isRTL: Boolean,
        autoScrollEnabled: Boolean,
        segmentDuration: Long,
        onSegmentFinishListener: OnSegmentFinishListener,
        startPosition: Int,
    ) {
        setRoundedCorners(roundedCorners)
        setOnColor(onColor)
        setRTL(isRTL)
        this.autoScrollEnabled = autoScrollEnabled
        this.segmentDuration = segmentDuration
        this.startPosition = startPosition
        this.setOnSegmentFinishListener(onSegmentFinishListener)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = segmentCount
        if (n <= 0) return

        val w = width.toFloat()
        // Width left after the n - 1 gaps is shared evenly; for example width 300, gap 4 and three
        // segments give usable 292 and segW about 97.3.
        val usable = w - gapPx * (n - 1)
        val segW = usable / n
        val h = height.toFloat()
        val radius = if (roundedCorners) h / 2 else 0f

        var left = 0f
        var right: Float
        for (i in 0 until n) {
            right = left + segW
            // background
            if (roundedCorners) canvas.drawRoundRect(left, 0f, right, h, radius, radius, bgPaint)
            else canvas.drawRect(left, 0f, right, h, bgPaint)

            // foreground by progress
            val progress = when {
                // Without auto scroll no partial fill is drawn: in LTR, segments up to and
                // including currentSegment are full; in RTL, segments from currentSegment to the
                // right end are full.
                !autoScrollEnabled -> if (if (isRTL) i >= currentSegment else i <= currentSegment) 1f else 0f
                else -> progresses[i]
            }
            // Progress 0.5 on a 100px segment at left 0 fills 50 to 100 in RTL and 0 to 50
            // otherwise.
            val fgLeft = if (isRTL) (right - segW * progress) else left
            val fgRight = if (isRTL) right else (left + segW * progress)

            if (roundedCorners) canvas.drawRoundRect(
                fgLeft,
                0f,
                fgRight,
                h,
                radius,
                radius,
                fgPaint
            )
            else canvas.drawRect(fgLeft, 0f, fgRight, h, fgPaint)

            // The next segment starts one gap after this one's right edge.
            left = right + gapPx
        }
    }

    // Listeners
    interface OnSegmentFinishListener {
        fun onSegmentFinished()
    }

    fun setOnSegmentFinishListener(onSegmentFinishListener: OnSegmentFinishListener) {
        this.listener = onSegmentFinishListener
    }

    /**
     * Start animating from the beginning of a given segment index (0-based).
     */
    fun startAtSegment(index: Int) {

        // The index is kept inside the segment range, so 7 with five segments becomes 4.
        val clamped = index.coerceIn(0, segmentCount - 1)
        // The old animation is cancelled first, so its end callback cannot report a finish for the
        // segment being left.
        animator?.cancel()
        removeCallbacks(animationRunnable)
        wasCancelled = false
        // In RTL the index is mirrored; with five segments, index 1 maps to currentSegment 3, and
        // the loop below then fills only segment 4.
        currentSegment = if (isRTL) {
            segmentCount - 1 - clamped
        } else {
            clamped
        }

        progresses.indices.forEach {
            val condition =
                if (isRTL) it > currentSegment else it < currentSegment
            progresses[it] = if (condition) 1f else 0f
        }
        paused = false
        invalidate()
        if (autoScrollEnabled) {
            // The animation starts on a later pass of the message loop rather than inline.
            post(animationRunnable)
        }
    }

    private fun runAnimation() {
        // A pause that arrives before this posted runnable runs stops the animator from being
        // created.
        if (!autoScrollEnabled || paused) return

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = segmentDuration
            addUpdateListener {
                val value = it.animatedValue as Float
                // Writes into whichever segment is current when the frame runs.
                progresses[currentSegment] = value
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    wasCancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!wasCancelled) {
                        // Forces the segment to full before the listener is told it finished.
                        progresses[currentSegment] = 1f
                        invalidate()
                        listener?.onSegmentFinished()
                    }
                    // Cleared on every end, so the next animator starts with the flag unset.
                    wasCancelled = false
                }
            })
            start()
        }
    }

    fun pause() {
        if (paused) return
        // Only the running animator is paused; currentSegment and progresses stay as they are.
        animator?.pause()
        paused = true
    }

    fun resume() {
        if (!paused) return

        // Resume is refused while auto scroll is off or the view is not visible, and paused stays
        // true so a later call can try again.
        if (!autoScrollEnabled || visibility != VISIBLE) return
        animator?.resume()
        paused = false
    }

}
