/*
 * Adds gaps between the cells of a RecyclerView grid with a fixed span count, treating each item
 * as one span: columns share columnSpacing, every row after the first gets rowSpacing above it,
 * and no outer margin is added.
 */
package com.evsatro.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的间距：列之间 columnSpacing，行之间 rowSpacing，四周不留
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int rowSpacing;
    private final int columnSpacing;

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed may report NO_POSITION (-1); it gets no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // 每列分到的左右间距之和相同，列宽因此一致
        outRect.left = column * columnSpacing / spanCount;
        // Example with 3 columns and 30 px: column 0 gets 0 and 20, column 1 gets 10 and 10, and
        // column 2 gets 20 and 0, so each column gives up 20 px of width.
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // Positions below spanCount form the first row, which has no top gap.
        if (position >= spanCount) {
            outRect.top = rowSpacing;
        }
    }
}
