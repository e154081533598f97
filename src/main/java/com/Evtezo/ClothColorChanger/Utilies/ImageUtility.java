package com.Evtezo.ClothColorChanger.Utilies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures upright and at a bounded size, and draws views into bitmaps.
 */
public class ImageUtility {
    private static final ImageUtility instance = new ImageUtility();

    public static ImageUtility getInstance() {
        return instance;
    }

    /**
     * Returns the picture at uri, fitted inside maxWidth x maxHeight and turned upright by its
     * EXIF orientation, or null when it can't be read.
     */
    public Bitmap checkExifAndManageRotation(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and decodes no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // The sample size doubles while halving once more still reaches the bound. For
            // 2400x1200 with a 1000x1000 bound: 1200 >= 1000 gives 2, then 600 and 300 stop the
            // loop, so the decode is 1200x600.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // A consumed stream cannot be rewound, so every pass opens the uri again.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int orientation;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
            Matrix matrix = rotation(orientation);
            // The scale is capped at 1, so pictures are never enlarged. Continuing the example,
            // min(1000/1200, 1000/600) = 0.833 gives 1000x500.
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            // preScale applies the scale to the pixels before the rotation.
            matrix.preScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns the picture in the file at path turned upright by its EXIF orientation, or null
     * when it can't be read.
     */
    public Bitmap checkExifAndManageRotation(String path) {
        // No sampling is done here: the whole file is decoded at full size.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation(orientation), true);
        } catch (IOException e) {
            // When EXIF cannot be read, the decoded picture is returned unrotated.
            return bitmap;
        }
    }

    /**
     * Only the three pure rotations are handled. Every other orientation gives the identity
     * matrix.
     */
    private Matrix rotation(int orientation) {
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        return matrix;
    }

    /**
     * Draws a laid-out view into a new bitmap of its size; null when it has no size yet.
     */
    public Bitmap loadBitmapFromView(View view) {
        // A view that has not been laid out has zero size, and createBitmap rejects a zero
        // dimension.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // view.draw renders the view's content without its own translation, scale or rotation.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
