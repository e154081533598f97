/*
 * Checks the filter screen under Robolectric. Each test seeds a 16x8 picture, half red and half
 * blue, into the BitmapHelper singleton, builds FilterActivity, taps tiles in rv_Filters and reads
 * back the bitmap in iv_FilterImage. One test checks that tile 1 grays the picture and tile 0
 * restores the exact colours. The other checks that saving starts ShareActivity with a decodable
 * file path in the "urii" extra.
 */
package com.Evtezo.ClothColorChanger.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Evtezo.ClothColorChanger.R;
import com.Evtezo.ClothColorChanger.Utilies.BitmapHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode gives bitmaps real pixel storage and encoding, which the getPixel and
 * decodeFile checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

    private FilterActivity activity;

    @Before
    public void launch() {
        int[] px = new int[16 * 8];
        for (int i = 0; i < px.length; i++) {
            // Pixels are row-major with width 16, so i % 16 is the column: i = 20 is column 4
            // (red), and i = 27 is column 11 (blue).
            px[i] = i % 16 < 8 ? Color.RED : Color.BLUE;
        }
        // Set before the activity is built, so the picture is already in the singleton when setup
        // runs the lifecycle.
        BitmapHelper.getInstance().setBitmap(Bitmap.createBitmap(px, 16, 8, Bitmap.Config.ARGB_8888));
        activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapTile(int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_Filters);
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, and this
        // line would then fail with a NullPointerException.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_Layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown() {
        ImageView iv = activity.findViewById(R.id.iv_FilterImage);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    @Test
    public void grayTileGraysPictureAndFirstTileRestoresIt() {
        tapTile(1);
        Bitmap gray = shown();
        // Red and blue must still differ after graying, so the test rules out a result where every
        // pixel is set to the same value.
        assertNotEquals(Color.red(gray.getPixel(0, 0)), Color.red(gray.getPixel(15, 0)));
        for (int x : new int[] {0, 15}) {
            int c = gray.getPixel(x, 4);
            assertEquals(Color.red(c), Color.green(c));
            assertEquals(Color.green(c), Color.blue(c));
        }
        tapTile(0);
        assertEquals(Color.RED, shown().getPixel(0, 4));
        assertEquals(Color.BLUE, shown().getPixel(15, 4));
    }

    @Test
    public void saveWritesShownPictureAndOpensShare() {
        tapTile(1);
        activity.findViewById(R.id.tv_SaveFilter).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("urii"));
        assertNotNull(saved);
        assertEquals(16, saved.getWidth());
        assertEquals(8, saved.getHeight());
        int c = saved.getPixel(2, 4); // the gray picture, not the red original (JPEG is lossy)
        // An untouched red pixel would differ by 255 between its red and blue channels; the limit
        // of 8 allows for compression noise.
        assertTrue(Math.abs(Color.red(c) - Color.blue(c)) < 8);
    }
}
