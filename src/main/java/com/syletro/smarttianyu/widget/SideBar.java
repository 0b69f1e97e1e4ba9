/*
 * Draws the 28 labels of LETTERS in equal vertical slices. It turns each touch into a slice index.
 * When the index changes while the finger is down, it tells the listener and shows the label in
 * the optional hint TextView. Lifting or cancelling clears the highlight and hides the hint.
 * dispatchTouchEvent consumes every event itself, so onTouchEvent and click handling of the View
 * never run.
 */
package com.syletro.smarttianyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical letter strip: "☆" (the recommended group at the top), A to Z and "#". Touching it
 * reports the letter under the finger and shows it in the hint TextView while touching.
 */
public class SideBar extends View {

    public interface OnLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * 28 entries, and the order defines the slices: index 0 is the top slice and "#" the bottom.
     */
    private static final String[] LETTERS = {"\u2606", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted label; -1 means none, and it is reset on every up or cancel.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp converted to pixels with scaledDensity, so the labels follow the user's font size
        // setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label gets an equal slice, e.g. a height of 560 gives 20 px per label.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            // Adding half the ascent-to-descent span to the slice centre puts the glyph's vertical
            // middle on that centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With height 560, y = 100 gives (int) (100 / 560 * 28) = 5, which is "E". Slightly above
        // the top, e.g. y = -10, truncates to 0, and y past the bottom gives 28 or more, which the
        // bounds check below ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Only a change of slice fires, so dragging within one letter reports it once.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Consuming every event, including ACTION_DOWN, keeps the move and up events of the
        // gesture coming to this view.
        return true;
    }
}
