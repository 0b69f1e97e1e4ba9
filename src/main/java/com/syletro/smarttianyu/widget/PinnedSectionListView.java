/*
 * Draws a copy of the nearest section row over the top of the list after the normal drawing. The
 * adapter must implement PinnedSectionAdapter, otherwise nothing is pinned. Each frame,
 * dispatchDraw searches upward from the first visible row for a section. It rebuilds the pinned
 * view only when that section changes, then offsets it upward when the next visible section row
 * reaches it. setAdapter clears the cached view, because cached positions refer to the previous
 * adapter.
 */
package com.syletro.smarttianyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the current section row drawn at its top while scrolling. The next
 * section row pushes it up.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionAdapter {
        /** Called with an item view type: true if rows of that type are sections. */
        boolean isSection(int viewType);
    }

    private View pinnedView;
    /**
     * -1 means no section view is cached, which forces a rebuild on the next draw.
     */
    private int pinnedPosition = -1;
    private boolean shadowVisible = true;
    /**
     * Fades from translucent black to transparent, drawn just below the pinned row.
     */
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x55000000, 0x00000000});

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isSection(int position) {
        // The cast is only reached after dispatchDraw has checked that the adapter implements
        // PinnedSectionAdapter.
        return ((PinnedSectionAdapter) getAdapter()).isSection(getAdapter().getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the pinned row is painted over them.
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks back from the first visible row to the nearest section at or above it; e.g. with
        // sections at 0 and 5 and first visible row 7, the loop stops at 5.
        while (section >= 0 && !isSection(section)) {
            section--;
        }
        if (section < 0) {
            // No section above the visible rows means nothing is pinned.
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (section != pinnedPosition) {
            // Passes the old view as the convertView so the adapter can reuse it, then measures it
            // at the list's inner width with unrestricted height.
            pinnedView = getAdapter().getView(section, pinnedView, this);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        int height = pinnedView.getHeight();
        int offset = 0;
        // Starts at child 1 because child 0 is the row being covered; only the first later section
        // counts.
        for (int i = 1; i < getChildCount(); i++) {
            if (isSection(first + i)) {
                // Negative only when the next section overlaps the pinned row, e.g. height 40 and
                // next section top 25 below the padding give an offset of -15, pushing it up 15
                // px; when not overlapping, min keeps it at 0.
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        if (shadowVisible) {
            // Shadow strip 5 dp tall, starting at the pinned row's bottom edge and moving with the
            // offset.
            shadow.setBounds(0, height, width, height + (int) (5 * getResources().getDisplayMetrics().density));
            shadow.draw(canvas);
        }
        canvas.restore();
    }
}
