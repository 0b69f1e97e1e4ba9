/*
 * An ImageView that feeds every touch to a pinch detector, a tap detector and its own drag
 * tracking. On the first pinch it records the current fitting scale type and copies the image
 * matrix it draws with, then switches to MATRIX. Later zoom steps and drags edit that one matrix.
 * scale tracks the zoom relative to the fitted image, clamped to 1x–4x. Reaching 1x restores the
 * saved scale type, which drops any pan, and the next pinch starts again from a fresh copy of the
 * fitted matrix.
 */
package com.syletro.smarttianyu.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView zoomed with a pinch (1x to 4x) and dragged while zoomed. A single tap still
 * performs a click.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound on scale, relative to the fitted image.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Current zoom relative to the fitted image; dragging is only allowed while it is above 1.
     */
    private float scale = 1f;
    /**
     * The scale type that was active before zooming, restored once scale returns to 1.
     */
    private ScaleType fitScaleType;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // starts from the matrix the fitting scale type draws with
                    fitScaleType = getScaleType();
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the product, then applies only the ratio actually reached; e.g. scale 3.5
                // with factor 1.5 would give 5.25, so it is clamped to 4 and the matrix gets 4 /
                // 3.5 ≈ 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                // At exactly 1x the image goes back to its fitted drawing instead of the
                // accumulated matrix.
                if (scale == 1f) {
                    setScaleType(fitScaleType);
                } else {
                    // Scaling about the focus point keeps the spot between the fingers still on
                    // screen.
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag logic, so a pinch and a tap can be
        // recognised from the same stream.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves the image only with one finger and no pinch in progress, so lifting one
                // finger after a pinch does not make the image jump.
                if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // Updated even when not panning, so a drag that begins later measures its first
                // step from the latest position.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger continues the drag from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        // Always consuming keeps the full gesture arriving here; clicks come only through
        // onSingleTapUp.
        return true;
    }
}
