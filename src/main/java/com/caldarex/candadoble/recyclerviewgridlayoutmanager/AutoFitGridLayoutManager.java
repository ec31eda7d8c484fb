/*
 * Grid layout manager that picks its span count from the free width, or the free height when
 * horizontal, divided by a fixed column width. setColumnWidth marks the count as pending, and the
 * next onLayoutChildren recomputes it once and then runs the normal grid layout.
 */
package com.caldarex.candadoble.recyclerviewgridlayoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {
    private boolean autoFitPending = true;
    private int columnWidth;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1 /* columns */);
        setColumnWidth(columnWidth);
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        // With columnWidth still 0 the recompute is skipped and the grid keeps its current span
        // count, initially the single column passed to super.
        if (autoFitPending && columnWidth > 0) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // Integer division rounds down, with a floor of one span: 1000 px of space and 300 px
            // columns give 3 spans, while 200 px of space gives 1.
            int spanCount = Math.max(1 /* minimum spans */, totalSpace / columnWidth);
            setSpanCount(spanCount);

            autoFitPending = false;
        }
        super.onLayoutChildren(recycler, state);
    }

    public void setColumnWidth(int newColumnWidth) {
        // A zero, negative or unchanged width is ignored, so no relayout is requested for it.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            autoFitPending = true;
        }
    }
}
