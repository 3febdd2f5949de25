/*
 * Keeps one Matrix as the image's transform and rebuilds it as a fitted, centred layout whenever
 * the bitmap or the view size changes. Pinches multiply the zoom around the fingers' focus and
 * one-finger moves translate it. After either step, fixTranslation pulls the image back so no edge
 * gap remains. currentZoom holds the zoom relative to the fitted scale, and the clamp, the drag
 * and the paging check all read it instead of the matrix.
 */
package com.evlafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Shows the image fitted to the view, zooms it with two fingers between 1x and maxZoom, and drags
 * it while zoomed. The image never leaves a gap at an edge it could cover.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final PointF lastTouch = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    /**
     * Zoom relative to the fitted scale: 1 means fitted, so the matrix's scale is the fitted scale
     * times this value.
     */
    private float currentZoom = 1f;
    private boolean dragging;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped, so the zoom stays within 1x (fitted) and maxZoom.
                float newZoom = Math.max(1f, Math.min(maxZoom, currentZoom * detector.getScaleFactor()));
                // Only the step from the old zoom is applied. For example, zoom 2.5 with a
                // detector factor of 1.6 gives 4, clamped to 3, so the matrix scales by 1.2.
                float factor = newZoom / currentZoom;
                currentZoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        // Without MATRIX, ImageView lays the image out itself and does not use the matrix set
        // here.
        setScaleType(ScaleType.MATRIX);
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    // Fits the whole image in the view, centred, as 1x.
    private void resetZoom() {
        Drawable drawable = getDrawable();
        currentZoom = 1f;
        matrix.reset();
        // Before the first layout the size is 0, so the matrix stays identity; onSizeChanged calls
        // this again once the size is known.
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.setRectToRect(imageRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch's moves reach onScale before the drag
        // branch below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch: the pager must not take it as a swipe.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Stops panning for the rest of the gesture, so the finger left after a pinch does
                // not move the image until a new ACTION_DOWN.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && currentZoom > 1f) {
                    matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    fixTranslation();
                }
                // Updated even when not panning, so the next delta starts from where the finger is
                // and the image does not jump.
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }

    // ViewPager asks this before taking a horizontal drag, so a zoomed image pans until its edge.
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = imageRect();
        // At fitted size nothing can pan, so the pager gets the swipe.
        if (rect == null || currentZoom <= 1f) {
            return false;
        }
        // A negative direction asks about content to the left, which exists while the image's left
        // edge is off screen.
        return direction < 0 ? rect.left < 0 : rect.right > getWidth();
    }

    private RectF imageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the intrinsic bounds through the matrix, giving the image's rectangle in view
        // coordinates.
        matrix.mapRect(rect);
        return rect;
    }

    // Centres an image smaller than the view, otherwise pulls its edges back to the view's edges.
    private void fixTranslation() {
        RectF rect = imageRect();
        if (rect != null && getWidth() > 0 && getHeight() > 0) {
            matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            // Centres the image. In a 1000 px view, an image spanning 200 to 800 is 600 wide, so
            // (1000 - 600) / 2 - 200 = 0 and it stays put.
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        // An image spanning -1200 to 800 leaves 200 px bare on the right, so it moves right by
        // 200; one covering the whole view moves 0.
        return end < viewSize ? viewSize - end : 0;
    }
}
