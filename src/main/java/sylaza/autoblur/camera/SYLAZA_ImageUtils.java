/*
 * Helpers that decode image files into ARGB_8888 bitmaps and resample them to an exact size.
 */
package sylaza.autoblur.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SYLAZA_ImageUtils {

    public static Bitmap decodeBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // For a file that cannot be decoded, BitmapFactory returns null rather than throwing.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Stretches the source to exactly w by h without keeping its aspect ratio. The filter flag
        // gives bilinear sampling.
        new Canvas(out).drawBitmap(bitmap, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    public static Bitmap tfResizeBilinear(Bitmap bitmap, int w, int h) {
        return scaleBitmap(bitmap, w, h);
    }
}
