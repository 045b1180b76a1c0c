package com.obvizo.v2.core.common.views.cells.universal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvizo.gbuikit.drawing.helpers.GBUIBackgroundDrawHelper;
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout;
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo;
import com.obvizo.v2.core.common.views.shadow.v2.data.BackgroundListInfo;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

import kotlin.Unit;

/**
 * A cell of the universal lists: its content (cellContent, into which subclasses inflate their
 * layout) drawn over the cell's background, in the cell's shape and with its shadow (the content
 * helper), and optionally over a background shared by the whole list or widget (the global helper).
 * initUI takes the cell's UI parameters; subclasses say which of their views the shape clips and
 * how their thumbnail takes the shape and the shadow.
 */
public abstract class UniversalCell<U extends UniversalUIParameters> extends FrameLayout {

    protected GBConstraintLayout cellContent;
    protected GBUIBackgroundDrawHelper contentBackgroundHelper = new GBUIBackgroundDrawHelper();
    protected GBUIBackgroundDrawHelper globalBackgroundHelper;

    private U uiParameters;
    private boolean shouldClipOnChild;
    private Runnable drawBeforeSuperDispatchDraw;
    private BackgroundListInfo globalBackgroundListInfo;

    public UniversalCell(Context context) {
        this(context, null, 0);
    }

    public UniversalCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the view go through its full draw pass even though it has no background of its
        // own, since the helpers paint the backgrounds.
        setWillNotDraw(false);
        cellContent = new GBConstraintLayout(context);
        cellContent.setId(View.generateViewId());
        addView(cellContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // These are default layout params; a parent that adds the cell with its own params
        // replaces them.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Looks up the views of the subclass's layout. */
    protected abstract void findViews();

    /** The outermost view the cell's shape applies to. */
    public abstract View getHighestViewForClipping();

    /** The innermost view the cell's shape clips (the thumbnail when it runs to the edges). */
    public abstract View getDeepestViewForClipping();

    /** Gives the cell's thumbnail the shape. */
    public abstract void manageThumbnailShape(GBSettingsShape shape, GBBackgroundShapeInfo shapeInfo);

    /** Gives the cell's thumbnail the shadow. */
    public abstract void manageThumbnailShadow(GBSettingsShadow shadow, GBSettingsShape shape);

    public GBConstraintLayout getCellContent() {
        return cellContent;
    }

    public U getUiParameters() {
        return uiParameters;
    }

    public void setUiParameters(U uiParameters) {
        this.uiParameters = uiParameters;
    }

    public boolean getShouldClipOnChild() {
        return shouldClipOnChild;
    }

    public void setShouldClipOnChild(boolean shouldClipOnChild) {
        this.shouldClipOnChild = shouldClipOnChild;
    }

    public GBUIBackgroundDrawHelper getContentBackgroundHelper() {
        return contentBackgroundHelper;
    }

    public void setContentBackgroundHelper(GBUIBackgroundDrawHelper helper) {
        contentBackgroundHelper = helper;
    }

    public GBUIBackgroundDrawHelper getGlobalBackgroundHelper() {
        return globalBackgroundHelper;
    }

    public void setGlobalBackgroundHelper(GBUIBackgroundDrawHelper helper) {
        globalBackgroundHelper = helper;
    }

    /** The cell's place in the group of cells that share the global background. */
    public BackgroundListInfo getGlobalBackgroundListInfo() {
        return globalBackgroundListInfo;
    }

    public void setGlobalBackgroundListInfo(BackgroundListInfo info) {
        globalBackgroundListInfo = info;
    }

    /** What the cell paints over its background and under its views (an image, an effect). */
    public void setDrawBeforeSuperDispatchDraw(Runnable draw) {
        drawBeforeSuperDispatchDraw = draw;
    }

    /**
     * Takes the parameters: the content's padding, background, shape and shadow, and the
     * thumbnail's shape and shadow.
     */
    public void initUI(U uiParameters) {
        setUiParameters(uiParameters);
        setLayoutDirection(uiParameters.mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        cellContent.setIsRtl(uiParameters.mIsRtl);
        // The same content padding applies on all four sides.
        cellContent.setPadding(uiParameters.getContentPadding(), uiParameters.getContentPadding(),
                uiParameters.getContentPadding(), uiParameters.getContentPadding());
        // A null background leaves the helper's previous background in place.
        if (uiParameters.getMBackground() != null) {
            contentBackgroundHelper.setBackground(uiParameters.getMBackground().toGBUIBackgroundV2());
        }
        applyShape();
        applyShadow();
        // The thumbnail takes its own shape, or falls back to the cell's background shape.
        GBSettingsShape thumbShape = uiParameters.mThumbShape != null ? uiParameters.mThumbShape : uiParameters.mBackgroundShape;
        if (thumbShape != null) {
            // The last two flags are set only when the shape is not drawn on the content.
            manageThumbnailShape(thumbShape, new GBBackgroundShapeInfo(true, true, !uiParameters.getShapeOnContent(), !uiParameters.getShapeOnContent()));
            // The thumbnail gets the shadow only when the shadow is enabled and the shape is not
            // on the content.
            if (uiParameters.mShadow != null && uiParameters.mShadow.isEnabled() && !uiParameters.getShapeOnContent()) {
                manageThumbnailShadow(uiParameters.mShadow, thumbShape);
            }
        }
        invalidate();
    }

    /** The cell's shape on its content, when the shape goes on each cell. */
    protected void applyShape() {
        // When this test fails, the helper keeps whatever shape it already had.
        if (uiParameters != null && uiParameters.getShapeOnContent() && uiParameters.mBackgroundShape != null) {
            contentBackgroundHelper.setShape(uiParameters.mBackgroundShape.toGBUIShape());
        }
    }

    /** The cell's shadow under its content, when the shadow goes on each cell. */
    protected void applyShadow() {
        // The shadow is reset first, so a cell rebound without a shadow does not keep the earlier
        // one.
        contentBackgroundHelper.resetShadow();
        // The shadow needs the background shape as well, since it is drawn in that shape.
        if (uiParameters != null && uiParameters.getShadowOnContent() && uiParameters.mShadow != null && uiParameters.mBackgroundShape != null) {
            contentBackgroundHelper.setShadow(uiParameters.mShadow.toGBUIShadow(), uiParameters.mBackgroundShape.toGBUIShape());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The content helper spans cellContent's bounds, while the global helper spans the whole
        // cell.
        contentBackgroundHelper.onLayout(cellContent.getLeft(), cellContent.getTop(), cellContent.getRight(), cellContent.getBottom());
        if (globalBackgroundHelper != null) {
            globalBackgroundHelper.onLayout(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing order: global background, then content background with the custom drawing, then
        // the children, then content foreground, then global foreground.
        if (globalBackgroundHelper != null) {
            globalBackgroundHelper.onDraw(canvas);
        }
        contentBackgroundHelper.onDraw(canvas, () -> {
            if (drawBeforeSuperDispatchDraw != null) {
                drawBeforeSuperDispatchDraw.run();
            }
            // Children are drawn exactly once. When shouldClipOnChild is set, they are drawn here,
            // inside the helper's drawing; otherwise they are drawn after it.
            if (shouldClipOnChild) {
                super.dispatchDraw(canvas);
            }
            return Unit.INSTANCE;
        });
        if (!shouldClipOnChild) {
            super.dispatchDraw(canvas);
        }
        contentBackgroundHelper.onDrawForeground(canvas);
        if (globalBackgroundHelper != null) {
            globalBackgroundHelper.onDrawForeground(canvas);
        }
    }
}
