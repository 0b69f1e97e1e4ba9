/*
 * Draws a five-item wheel from an ArrayWheelAdapter, centred on currentItem, with two grey lines
 * around the middle slot. onTouchEvent adds finger movement to dragged, which offsets every drawn
 * item. Each full item height of drag moves currentItem one step through step, and release snaps
 * by at most one more. Listeners hear onScrollingStarted on a drag's first move and
 * onScrollingFinished when it ends. With cyclic set, indexes wrap around the item count; otherwise
 * movement stops at the first and last item.
 */
package com.syletro.smarttianyu.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syletro.smarttianyu.widget.wheelview.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing five items with the current one in the middle, between two lines.
 * Dragging moves one item per item height; the scroll listeners hear when a drag starts and ends.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private boolean cyclic;
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Height of one slot, 2.2 times the text size: with scaledDensity 2 the text is 36px, giving
     * 79px.
     */
    private int itemHeight;
    private float lastY;
    /**
     * Leftover drag offset in px. After each move it stays under one itemHeight in size, and a
     * positive value means the items are pulled down.
     */
    private float dragged;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        itemHeight = (int) (textPaint.getTextSize() * 2.2f);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Back to the first item, with no drag in progress. */
    public void reset() {
        currentItem = 0;
        dragged = 0;
        scrolling = false;
        invalidate();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five item heights, 395px in the example above, adjusted as the height spec
        // requires.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Shifts the baseline so the text's vertical centre sits on the slot centre.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // Runs i from -3 to 3, one beyond each visible edge, so items sliding in during a drag are
        // already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // Wraps negative indexes too: with 10 items, index -1 becomes 9.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // the current item in full colour, the others faded
            textPaint.setColor(i == 0 ? adapter.getTextColor() : (adapter.getTextColor() & 0x00FFFFFF) | 0x66000000);
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, centerY + i * itemHeight + dragged + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over a gesture that started on the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                if (!scrolling) {
                    scrolling = true;
                    for (WheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // a drag down brings the previous item to the middle, a drag up the next one
                while (Math.abs(dragged) >= itemHeight) {
                    // Each loop takes one itemHeight out of dragged: with itemHeight 79, a drag of
                    // +170 steps back twice and leaves +12.
                    int step = dragged > 0 ? -1 : 1;
                    dragged += step * itemHeight;
                    step(step);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer slot: a leftover beyond half an item, such as -45 with
                // itemHeight 79, steps once more, and the offset is then dropped.
                if (Math.abs(dragged) > itemHeight / 2f) {
                    step(dragged > 0 ? -1 : 1);
                }
                dragged = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (WheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * At either end of a non-cyclic wheel the index stays put while the caller still subtracts the
     * drag, so overscroll never shows more than one slot.
     */
    private void step(int step) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int next = currentItem + step;
        if (cyclic) {
            currentItem = (next % count + count) % count;
        } else if (next >= 0 && next < count) {
            currentItem = next;
        }
    }
}
