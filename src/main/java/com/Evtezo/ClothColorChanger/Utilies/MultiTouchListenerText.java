package com.Evtezo.ClothColorChanger.Utilies;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is set on with one finger, and scales and rotates it with two. Finger
 * positions are taken in screen space: the first pointer from getRawX/getRawY, the others from
 * their offset to the first pointer mapped through the view's rotation and scale. Every change in
 * the number of fingers re-anchors the gesture, so nothing jumps.
 */
public class MultiTouchListenerText implements View.OnTouchListener {

    /**
     * Scale limits for the pinch gesture.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 5f;

    private float lastFocusX, lastFocusY;
    private float startSpan, startAngle, startScale, startRotation;
    private boolean twoFingers;

    public MultiTouchListenerText() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP / ACTION_UP the lifted pointer no longer counts.
        int skip = (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP)
                ? event.getActionIndex() : -1;

        // Only the first two remaining fingers feed span and angle. Every finger feeds the focus.
        float[] xs = new float[2];
        float[] ys = new float[2];
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            float[] p = screenPoint(view, event, i);
            if (count < 2) {
                xs[count] = p[0];
                ys[count] = p[1];
            }
            sumX += p[0];
            sumY += p[1];
            count++;
        }
        // This happens on ACTION_UP of the last finger, when no fingers are left.
        if (count == 0) {
            twoFingers = false;
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // POINTER_UP re-anchors on the fingers that remain, so the view does not jump.
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                twoFingers = count >= 2;
                if (twoFingers) {
                    startSpan = distance(xs, ys);
                    startAngle = angle(xs, ys);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The move uses screen coordinates because the view moves under the fingers, which
                // would skew positions taken relative to the view.
                view.setX(view.getX() + focusX - lastFocusX);
                view.setY(view.getY() + focusY - lastFocusY);
                lastFocusX = focusX;
                lastFocusY = focusY;
                // Both checks are needed: twoFingers is set only when anchors exist, and count
                // confirms two fingers are present now.
                if (twoFingers && count >= 2) {
                    float span = distance(xs, ys);
                    // A zero span would divide by zero.
                    if (startSpan > 0 && span > 0) {
                        // For example, startScale 1 with the span growing from 100 to 200 gives 2,
                        // and the result is kept within 0.5..5.
                        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * span / startSpan));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // The rotation is measured from the starting angle. Fingers going from side by
                    // side (0°) to one above the other (90°) add 90 degrees.
                    view.setRotation(startRotation + angle(xs, ys) - startAngle);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                twoFingers = false;
                break;
        }
        return true;
    }

    /** Screen position of pointer i: pointer 0's raw position plus its local offset turned by the view's rotation and scale. */
    private static float[] screenPoint(View view, MotionEvent event, int i) {
        // getX(i) is local to the view and unscaled, so the offset is multiplied by the view's
        // scale and then turned by its rotation.
        float dx = (event.getX(i) - event.getX(0)) * view.getScaleX();
        float dy = (event.getY(i) - event.getY(0)) * view.getScaleY();
        double r = Math.toRadians(view.getRotation());
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        return new float[]{event.getRawX() + dx * cos - dy * sin, event.getRawY() + dx * sin + dy * cos};
    }

    private static float distance(float[] xs, float[] ys) {
        return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
    }

    private static float angle(float[] xs, float[] ys) {
        return (float) Math.toDegrees(Math.atan2(ys[1] - ys[0], xs[1] - xs[0]));
    }
}
