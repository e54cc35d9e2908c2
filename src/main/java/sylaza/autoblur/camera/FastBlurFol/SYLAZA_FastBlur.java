/*
 * Blurs a bitmap with repeated box blurs and returns a new ARGB_8888 bitmap, leaving the input
 * unchanged. Each pass reads the whole picture into int arrays, and every colour channel, alpha
 * included, is blurred on its own.
 */
package sylaza.autoblur.camera.FastBlurFol;

import android.content.Context;
import android.graphics.Bitmap;

public class SYLAZA_FastBlur {

    public static Bitmap blurBitmap(Bitmap bitmap, int radius, Context context) {
        // The box half-width r is half the requested radius, with a floor of 1, so radius 1 and
        // radius 3 both give r = 1.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), r = Math.max(1, radius / 2);
        int[] a = new int[w * h], b = new int[w * h];
        bitmap.getPixels(a, 0, w, 0, 0, w, h);
        // three box passes approach a gaussian; each pass blurs rows and transposes
        for (int i = 0; i < 3; i++) {
            box(a, b, w, h, r);
            // With width and height swapped, the second call blurs the columns and writes them
            // back in the original layout, so after each loop the picture in a is upright again.
            box(b, a, h, w, r);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(a, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Each row of src is written as a column of dst (index x*h+y). Edge pixels are repeated past
     * the borders, and a running sum keeps the cost independent of r. Example for the row
     * 10,20,30,40 with r = 1: the start sum is 10+10+20 = 40, so x=0 gives (40+1)/3 = 13; the sum
     * becomes 40+30-10 = 60, so x=1 gives 20.
     */
    private static void box(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int s = 0; s < 32; s += 8) {
                int sum = 0;
                for (int i = -r; i <= r; i++) sum += src[row + Math.min(Math.max(i, 0), w - 1)] >>> s & 255;
                for (int x = 0; x < w; x++) {
                    // The first channel overwrites whatever dst held, and later channels OR into
                    // the same pixel. (sum + r) / div rounds to the nearest value.
                    dst[x * h + y] = (s == 0 ? 0 : dst[x * h + y]) | (sum + r) / div << s;
                    sum += (src[row + Math.min(x + r + 1, w - 1)] >>> s & 255) - (src[row + Math.max(x - r, 0)] >>> s & 255);
                }
            }
        }
    }
}
