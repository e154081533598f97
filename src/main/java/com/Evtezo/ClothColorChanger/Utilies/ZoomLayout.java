/*
 * Pinch-zoom and pan container for its first child. The ScaleGestureDetector updates the shared
 * scale and applies it to the child, while onTouchEvent tracks the average position of the fingers
 * still down and pans by how far it moves on each move event. Both paths go through panBy, which
 * clamps the child's translation so the zoomed child never uncovers the layout. Touches are
 * ignored until setTouchable(true) is called.
 */
package com.Evtezo.ClothColorChanger.Utilies;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one child (an image). While touchable, a pinch zooms the child between 1x and 4x and a
 * drag pans it, never uncovering the layout.
 */
public class ZoomLayout extends FrameLayout {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private boolean touchable = false;
    /**
     * Current zoom, kept between MIN_SCALE and MAX_SCALE and copied to both scale axes of the
     * child.
     */
    private float scale = 1f;
    private float lastX, lastY;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies by the gesture's step factor and then clamps; for example, at 3.5 a
                // factor of 1.2 gives 4.2, which is held to 4.
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                View child = getChild();
                if (child != null) {
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                    // A zero pan re-clamps the translation for the new scale, because zooming out
                    // shrinks the range the child may move in.
                    panBy(child, 0, 0);
                }
                return true;
            }
        });
        // With quick scale off, double-tap-and-drag does not zoom, so only two-finger pinches
        // change the scale.
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    private View getChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        // Every event goes to the detector, including events that also pan.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Pan by the focus of the fingers still down; re-anchor whenever their number changes.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // Average of the fingers still down; on ACTION_POINTER_UP the lifting finger is left out,
        // so the focus does not jump when it lifts.
        float x = sumX / count;
        float y = sumY / count;
        // Only move events pan; down and pointer changes just re-anchor lastX and lastY below.
        if (action == MotionEvent.ACTION_MOVE) {
            View child = getChild();
            if (child != null) {
                panBy(child, x - lastX, y - lastY);
            }
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the child and clamps it so its zoomed size (centered on its pivot) keeps covering the layout. */
    private void panBy(View child, float dx, float dy) {
        // Half of how far the zoomed child extends beyond the layout. For example, a child 400
        // wide at scale 2 in a layout 400 wide gives (800-400)/2 = 200, so translationX stays
        // within -200..200. At scale 1 with equal sizes the limit is 0 and panning is blocked.
        float maxX = Math.max(0, (child.getWidth() * scale - getWidth()) / 2);
        float maxY = Math.max(0, (child.getHeight() * scale - getHeight()) / 2);
        child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX() + dx)));
        child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY() + dy)));
    }
}
