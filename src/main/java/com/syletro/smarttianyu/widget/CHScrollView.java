package com.syletro.smarttianyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.syletro.smarttianyu.activity.CompareActivity;

/**
 * A row scroller of the compare table. The one being touched becomes the activity's
 * horizontalScroll, and its scrolling is passed to CompareActivity.syncScroll so every row follows.
 */
public class CHScrollView extends HorizontalScrollView {

    public CHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ((CompareActivity) getContext()).horizontalScroll = this;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        CompareActivity activity = (CompareActivity) getContext();
        if (activity.horizontalScroll == this) {
            activity.syncScroll(l, t, oldl, oldt);
        }
    }
}
