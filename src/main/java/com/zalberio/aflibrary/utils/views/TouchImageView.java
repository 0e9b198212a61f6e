/*
 * Lets the user zoom and pan an image by editing one Matrix that is set on the view. The first
 * touch copies the image's current matrix and switches to the MATRIX scale type. After that every
 * event goes to the ScaleGestureDetector, whose onScale multiplies the matrix around the pinch
 * focus, and one-finger moves translate it. scale tracks the total zoom so each step can be
 * clamped, and lastX and lastY hold the previous pointer position for panning.
 */
package com.zalberio.aflibrary.utils.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with two fingers (between 1x and 5x) and pans with one.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The product of all applied factors, kept in step with imageMatrix by onScale.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is trimmed so the total zoom stays within its bounds.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                // E.g. at scale 4 a pinch factor of 1.5 would reach 6, so newScale is 5 and the
                // applied factor becomes 1.25.
                factor = newScale / scale;
                scale = newScale;
                // Scaling around the focus keeps the point between the fingers in place on screen.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // The fitted image becomes the starting matrix once the user first touches it.
            imageMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The detector sees every event first, so isInProgress below reflects the current gesture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning pauses during a pinch or with more than one finger, but lastX and lastY
                // still follow, so the image does not jump when panning resumes.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan continues from the finger that stays: if pointer 0 lifted, pointer 1 is
                // read, otherwise pointer 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so the view keeps receiving the moves after a
        // down event.
        return true;
    }
}
