// Stand-in for the ImageFilter (net.alhazmy13.imagefilter) library, written for this project.
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

/** Pixel-by-pixel filters. applyFilter returns a new ARGB_8888 bitmap and never touches src. */
public class ImageFilter {

    /**
     * This stub's Filter enum has only four values, while the library's enum also offers others,
     * such as blur, relief, oil and sketch filters; those names do not compile against this stub.
     */
    public enum Filter { GRAY, OLD, INVERT, PIXELATE }

    private static final int BLOCK = 8;

    private ImageFilter() {
    }

    public static Bitmap applyFilter(Bitmap src, Filter filter) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        if (filter == Filter.PIXELATE) {
            pixelate(px, w, h);
        } else {
            for (int i = 0; i < px.length; i++) {
                px[i] = filterPixel(px[i], filter);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int filterPixel(int c, Filter filter) {
        int a = c >>> 24, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        switch (filter) {
            case GRAY: {
                int y = clamp(0.299 * r + 0.587 * g + 0.114 * b);
                return argb(a, y, y, y);
            }
            case OLD:
                return argb(a,
                        clamp(0.393 * r + 0.769 * g + 0.189 * b),
                        clamp(0.349 * r + 0.686 * g + 0.168 * b),
                        clamp(0.272 * r + 0.534 * g + 0.131 * b));
            case INVERT:
                return argb(a, 255 - r, 255 - g, 255 - b);
            default:
                return c;
        }
    }

    /** Fills each BLOCK x BLOCK square (smaller at the right and bottom edges) with its average colour. */
    private static void pixelate(int[] px, int w, int h) {
        for (int by = 0; by < h; by += BLOCK) {
            for (int bx = 0; bx < w; bx += BLOCK) {
                int ey = Math.min(by + BLOCK, h), ex = Math.min(bx + BLOCK, w);
                long sa = 0, sr = 0, sg = 0, sb = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = px[y * w + x];
                        sa += c >>> 24;
                        sr += (c >> 16) & 0xFF;
                        sg += (c >> 8) & 0xFF;
                        sb += c & 0xFF;
                    }
                }
                int n = (ey - by) * (ex - bx);
                int avg = argb((int) (sa / n), (int) (sr / n), (int) (sg / n), (int) (sb / n));
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        px[y * w + x] = avg;
                    }
                }
            }
        }
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int argb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
