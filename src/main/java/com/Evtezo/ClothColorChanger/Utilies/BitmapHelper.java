/*
 * One process-wide holder for a single Bitmap, used to pass the edited picture from one screen to
 * the next without putting it in an Intent.
 */
package com.Evtezo.ClothColorChanger.Utilies;

import android.graphics.Bitmap;

/**
 * Hands the edited picture from one screen to the next.
 */
public class BitmapHelper {
    private static final BitmapHelper instance = new BitmapHelper();
    private Bitmap bitmap;

    public static BitmapHelper getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Recycles the held bitmap and clears the reference; any other code still holding the same
     * Bitmap object must not draw it afterwards.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
