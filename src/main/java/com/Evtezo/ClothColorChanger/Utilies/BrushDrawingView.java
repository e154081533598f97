/*
 * Stores finished strokes as path and paint pairs, and on each onDraw redraws all of them plus the
 * stroke in progress. The setters change one shared template paint, and ACTION_DOWN takes a copy
 * of it, so later size, opacity or shader changes affect only new strokes. setTouchable(false)
 * commits an unfinished stroke, and undo and clearAll edit the stroke list. The shader setters
 * build a clamped BitmapShader from a private scaled copy, which is reused while the source, its
 * generation and the size stay the same.
 */
package com.Evtezo.ClothColorChanger.Utilies;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay that paints strokes, either in a plain colour or with a bitmap (in view
 * coordinates) through a BitmapShader. Each stored stroke keeps a copy of the paint it was drawn
 * with. A hosting context that implements HideListener is told "down" and "up" around strokes.
 */
public class BrushDrawingView extends View {

    /**
     * Implemented by the hosting context, which receives "down" when a stroke starts and "up" when
     * it is committed.
     */
    public interface HideListener {
        void onButtonClicked(String value);
    }

    private static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * Finished strokes in drawing order; undo removes from the end.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Template paint that the setters change and that is copied at the start of each stroke.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HideListener hideListener;
    private boolean touchable = false;

    private Path currentPath;
    private Paint currentPaint;
    private float lastX, lastY;
    private boolean moved;

    // Our own scaled copy of the shader bitmap, plus what it was made from, so repeated calls
    // with the same source and size (seek bar drags) do not rescale again.
    private Bitmap shaderBitmap;
    private Bitmap shaderSource;
    private int shaderSourceGeneration;

    public BrushDrawingView(Context context) {
        super(context);
        init();
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(25);
        Context context = getContext();
        // Walks the ContextWrapper chain so the listener is found even when the view was inflated
        // with a wrapped context; the loop stops at the first match or at the first context that
        // is not a wrapper.
        while (context != null) {
            if (context instanceof HideListener) {
                hideListener = (HideListener) context;
                break;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
    }

    public void brushEraser(Bitmap bitmap, int width, int height) {
        setShaderBitmap(bitmap, width, height);
    }

    /**
     * The shader is set before the width; if the bitmap is rejected, only the width changes and
     * the previous shader stays.
     */
    public void setBrushEraserSize(int size, Bitmap bitmap, int width, int height) {
        setShaderBitmap(bitmap, width, height);
        paint.setStrokeWidth(size);
    }

    public void setEraserOpacity(int opacity, Bitmap bitmap, int width, int height) {
        setShaderBitmap(bitmap, width, height);
        // clampAlpha maps out-of-range values to the ends of 0..255, so -20 gives 0 and 300 gives
        // 255.
        paint.setAlpha(clampAlpha(opacity));
    }

    public void setBrushSize(int size) {
        paint.setStrokeWidth(size);
    }

    public void setOpacity(int opacity) {
        paint.setAlpha(clampAlpha(opacity));
    }

    /** Plain colour brush: clears the shader. The current opacity is kept. */
    public void setBrushColor(int color) {
        // Paint.setColor also replaces the alpha with the colour's own, so the alpha is saved
        // first and restored after. For example, alpha 128 with opaque red gives half-transparent
        // red.
        int alpha = paint.getAlpha();
        paint.setShader(null);
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        if (!touchable && currentPath != null) {
            // A stroke cut short by switching mode is kept, and the hidden buttons come back.
            finishStroke();
        }
    }

    /**
     * Removes the last finished stroke only and leaves a stroke in progress untouched; it
     * invalidates even when there was nothing to remove.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
        invalidate();
    }

    /**
     * Also drops a stroke in progress, without sending "up" to the listener.
     */
    public void clearAll() {
        strokes.clear();
        currentPath = null;
        currentPaint = null;
        invalidate();
    }

    private void setShaderBitmap(Bitmap bitmap, int width, int height) {
        // Invalid input keeps the previous shader in place instead of clearing it.
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        // The generation id changes when the source bitmap's pixels are modified, so a source
        // edited in place is rescaled even though it is the same object.
        boolean same = bitmap == shaderSource && bitmap.getGenerationId() == shaderSourceGeneration
                && shaderBitmap != null && shaderBitmap.getWidth() == width && shaderBitmap.getHeight() == height;
        if (!same) {
            // Filtered scaling to the view size makes the shader map bitmap pixels one-to-one onto
            // view coordinates.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled == bitmap) {
                // The caller may recycle its bitmap later, so never share it.
                scaled = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
            }
            shaderBitmap = scaled;
            shaderSource = bitmap;
            shaderSourceGeneration = bitmap.getGenerationId();
        }
        // Every call sets a new shader that wraps the cached bitmap; CLAMP repeats the edge pixels
        // beyond the bitmap's bounds.
        paint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    private static int clampAlpha(int opacity) {
        return Math.max(0, Math.min(255, opacity));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch pass on to the views underneath.
        if (!touchable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // The copy keeps this stroke's look even if the settings change while it is being
                // drawn.
                currentPaint = new Paint(paint);
                lastX = x;
                lastY = y;
                moved = false;
                if (hideListener != null) {
                    hideListener.onButtonClicked("down");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE or UP with no stroke started, for example after clearAll in the middle of
                // a gesture, is refused.
                if (currentPath == null) {
                    return false;
                }
                // Adds a quadratic segment that ends at the midpoint of the previous and current
                // points, with the previous point as control, which smooths the line. For example,
                // from a previous point (0,0) to a current point (10,4) the segment ends at (5,2).
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath == null) {
                    return false;
                }
                // A tap without movement still leaves a visible dot.
                currentPath.lineTo(moved ? x : x + 0.1f, y);
                finishStroke();
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Commits the current stroke and then signals "up"; callers must make sure currentPath is not
     * null.
     */
    private void finishStroke() {
        strokes.add(new Stroke(currentPath, currentPaint));
        currentPath = null;
        currentPaint = null;
        invalidate();
        if (hideListener != null) {
            hideListener.onButtonClicked("up");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Finished strokes are drawn first and the live stroke last, so the newest stroke is on
        // top.
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
    }
}
