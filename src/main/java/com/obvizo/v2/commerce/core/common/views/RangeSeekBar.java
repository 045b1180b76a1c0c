/*
 * The range is held as two fractions of the track; toScreen and toNormalized convert between them
 * and pixels on a track inset by the padding and one thumb radius at each end. A touch down picks
 * the thumb to drag, moves and the final up move it with a clamp, and onDraw repaints from the
 * fractions. toValue scales a fraction to 0–100 only when the listener is told.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs choosing a range (e.g. of prices) between an absolute minimum and
 * maximum, 0 to 100 here. Dragging a thumb moves the end of the range nearest to it; the listener
 * hears the new range when the finger is lifted.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private static final float ABSOLUTE_MIN = 0f;
    private static final float ABSOLUTE_MAX = 100f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both sizes are converted from dp once in the constructor: a 10 dp thumb radius and a 2 dp
     * line.
     */
    private final float mThumbRadius;
    private final float mLineHeight;

    /** Selected ends of the range, as fractions (0 to 1) of the slider. */
    private float mNormalizedMin = 0f;
    private float mNormalizedMax = 1f;
    /**
     * One flag is set on ACTION_DOWN and both are cleared on up or cancel; moveThumb checks the
     * min flag first.
     */
    private boolean mDraggingMin;
    private boolean mDraggingMax;

    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(float normalized) {
        // The boxed value is a Float whatever T is, e.g. 0.25 gives 25f.
        return (T) Float.valueOf(ABSOLUTE_MIN + normalized * (ABSOLUTE_MAX - ABSOLUTE_MIN));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint it falls back to 200 px; the height is one thumb diameter plus
        // vertical padding unless an exact height is given.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    private float getStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float getTrackWidth() {
        // A thumb radius is left at each end so thumbs at 0 and 1 are drawn whole; the floor of 1
        // keeps toNormalized from dividing by zero before layout.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius);
    }

    private float toScreen(float normalized) {
        return getStart() + normalized * getTrackWidth();
    }

    private float toNormalized(float screenX) {
        // The result is clamped to 0–1, so a finger past an end pins the thumb there; e.g. width
        // 300, no padding, radius 20 gives start 20 and track 260, so x 150 maps to 130/260 = 0.5.
        return Math.max(0f, Math.min(1f, (screenX - getStart()) / getTrackWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // A disabled bar is drawn faded, at alpha 100 instead of 255.
        int alpha = isEnabled() ? 255 : 100;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.LTGRAY);
        mPaint.setAlpha(alpha);
        // The whole track is drawn in light grey first; the selected span and both thumbs are then
        // painted over it in dark grey.
        canvas.drawRect(getStart(), centerY - mLineHeight / 2, getStart() + getTrackWidth(), centerY + mLineHeight / 2, mPaint);

        mPaint.setColor(Color.DKGRAY);
        mPaint.setAlpha(alpha);
        canvas.drawRect(toScreen(mNormalizedMin), centerY - mLineHeight / 2, toScreen(mNormalizedMax), centerY + mLineHeight / 2, mPaint);

        canvas.drawCircle(toScreen(mNormalizedMin), centerY, mThumbRadius, mPaint);
        canvas.drawCircle(toScreen(mNormalizedMax), centerY, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float normalized = toNormalized(event.getX());
        switch (event.getActionMasked()) {
            // On a tie the min thumb is taken, except when both thumbs overlap and the finger is
            // to their right: then the max one is taken, since a min thumb clamped to the max
            // could not widen the range rightwards.
            case MotionEvent.ACTION_DOWN:
                // The thumb nearest to the finger is the one dragged.
                if (Math.abs(normalized - mNormalizedMin) <= Math.abs(normalized - mNormalizedMax)
                        && !(mNormalizedMin == mNormalizedMax && normalized > mNormalizedMax)) {
                    mDraggingMin = true;
                } else {
                    mDraggingMax = true;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(normalized);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(normalized);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before the flags are cleared, so the listener gets
                // the range where the finger was lifted.
                moveThumb(normalized);
                mDraggingMin = false;
                mDraggingMax = false;
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, toValue(mNormalizedMin), toValue(mNormalizedMax));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float normalized) {
        if (mDraggingMin) {
            // Each end is clamped to the other, so min never exceeds max; dragging the min thumb
            // past the max stops it there.
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        } else if (mDraggingMax) {
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redrawn so the faded or full alpha of onDraw shows at once.
        invalidate();
    }
}
