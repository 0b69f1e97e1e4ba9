/*
 * Lays one inflated child over the padded area, with a 40dp spinner centred near the top. A pull
 * is detected in onInterceptTouchEvent only while the layout is enabled, not refreshing and the
 * child is at its top. onTouchEvent then drags the child down by half the finger movement.
 * Releasing past the trigger distance shows the spinner and calls onRefresh, and
 * setRefreshing(false) hides it and lets pulls start again.
 */
package com.syletro.smarttianyu.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Wraps one child. Pulling the child down while it cannot scroll up calls onRefresh and shows a
 * spinner until setRefreshing(false).
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View target;
    private ProgressBar spinner;
    private OnRefreshListener listener;
    private boolean refreshing;
    private int refreshStyle;
    private int touchSlop;
    private int spinnerSize;
    /**
     * Translation in px the child must reach for a release to refresh. Because onTouchEvent halves
     * the movement, the finger must travel twice this.
     */
    private int triggerDistance;
    private float downX;
    private float downY;
    private boolean dragging;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        spinnerSize = (int) (40 * density);
        triggerDistance = (int) (64 * density);
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 becomes the pulled view. The layout must be inflated with a child, since
        // onMeasure and onLayout use target directly.
        target = getChildAt(0);
        // added last so it is drawn over the child
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshStyle(int refreshStyle) {
        this.refreshStyle = refreshStyle;
    }

    /**
     * Besides toggling the spinner, true blocks new pulls, because both touch handlers check this
     * flag.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The child gets exactly the padded size, and the spinner a fixed square of spinnerSize,
        // which is 80px at density 2.
        target.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        spinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        target.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), b - t - getPaddingBottom());
        int left = (width - spinnerSize) / 2;
        // The spinner's top sits half its size below the top padding, so at density 2 it is
        // paddingTop + 40.
        int top = getPaddingTop() + spinnerSize / 2;
        spinner.layout(left, top, left + spinnerSize, top + spinnerSize);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // The child asks this on every scroll; the pull is decided in onInterceptTouchEvent instead.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the child can still scroll up it keeps the gesture, so a pull only begins once its
        // content is at the top.
        if (!isEnabled() || refreshing || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Claims the gesture only for a mostly downward move beyond touch slop. Upward or
                // sideways moves stay with the child.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the stream only when a pull is allowed. When the gesture was intercepted
                // instead, the down point saved in onInterceptTouchEvent is used.
                return isEnabled() && !refreshing;
            case MotionEvent.ACTION_MOVE:
                // Half the downward distance, never negative, capped at twice triggerDistance. At
                // density 2 (trigger 128px), a 300px pull gives 150px, and a 600px pull stops at
                // 256px.
                float offset = Math.max(0, ev.getY() - downY) / 2;
                target.setTranslationY(Math.min(offset, triggerDistance * 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an UP with the child at or beyond triggerDistance refreshes; a CANCEL just
                // springs back. With a 128px trigger, the finger must have moved at least 256px.
                boolean pulled = target.getTranslationY() >= triggerDistance;
                target.setTranslationY(0);
                dragging = false;
                if (pulled && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
        }
        return true;
    }
}
