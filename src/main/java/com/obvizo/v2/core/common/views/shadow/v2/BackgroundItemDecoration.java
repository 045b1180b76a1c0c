package com.obvizo.v2.core.common.views.shadow.v2;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.views.shadow.v2.data.BackgroundListInfo;

/**
 * Draws one background behind each group of consecutive cells that share a group (cells that are
 * {@link GroupBackgroundCell}s with the same group id), from the top of the group's first cell to
 * the bottom of its last.
 */
public class BackgroundItemDecoration extends RecyclerView.ItemDecoration {

    /** A cell that belongs to a group of cells drawn on one background. */
    public interface GroupBackgroundCell {
        BackgroundListInfo getGlobalBackgroundListInfo();

        /** The group's background, drawn in the group's bounds. */
        Drawable getGlobalBackground();
    }

    public BackgroundItemDecoration() {
    }

    /**
     * onDraw runs before the cells are drawn, so each background lies under its cells.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Rect bounds = null;
        String groupId = null;
        Drawable background = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            BackgroundListInfo info = child instanceof GroupBackgroundCell ? ((GroupBackgroundCell) child).getGlobalBackgroundListInfo() : null;
            // A cell joins the open group only when it has the same non-null id. A null id starts
            // a group of its own.
            boolean sameGroup = info != null && bounds != null && info.getGroupId() != null && info.getGroupId().equals(groupId);
            if (!sameGroup) {
                drawGroup(canvas, bounds, background);
                bounds = null;
                background = null;
                groupId = null;
            }
            if (info == null) {
                continue;
            }
            // Includes translationY, so the background follows cells that are moving in an
            // animation.
            Rect childBounds = new Rect(child.getLeft(), Math.round(child.getTop() + child.getTranslationY()), child.getRight(), Math.round(child.getBottom() + child.getTranslationY()));
            if (bounds == null) {
                bounds = childBounds;
                groupId = info.getGroupId();
                // The group takes its background from its first visible cell.
                background = ((GroupBackgroundCell) child).getGlobalBackground();
            } else {
                bounds.union(childBounds);
            }
            // The last item closes the group even if the next cell has the same id.
            if (info.isLastItem()) {
                drawGroup(canvas, bounds, background);
                bounds = null;
                background = null;
                groupId = null;
            }
        }
        // A group cut off by the list's edge is drawn up to its last visible cell.
        drawGroup(canvas, bounds, background);
    }

    private static void drawGroup(Canvas canvas, Rect bounds, Drawable background) {
        if (bounds != null && background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
    }
}
