// Small replacement for OpenCV's Android bitmap helpers: the desktop OpenCV build served here has
// no working copy, so pixels go through Bitmap.getPixels/setPixels as RGBA bytes.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** Makes mat a CV_8UC4 RGBA copy of bmp. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        // getPixels gives unpremultiplied colours; OpenCV's version copies stored pixels
        // unchanged.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] b = new byte[px.length * 4];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            b[i * 4] = (byte) (c >> 16);
            b[i * 4 + 1] = (byte) (c >> 8);
            b[i * 4 + 2] = (byte) c;
            b[i * 4 + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, b);
    }

    /** Copies a CV_8UC4 RGBA mat into an ARGB_8888 bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        // Only CV_8UC4 passes; OpenCV's version also takes CV_8UC1 and CV_8UC3.
        if (mat.type() != CvType.CV_8UC4 || mat.cols() != w || mat.rows() != h) {
            throw new IllegalArgumentException("need a CV_8UC4 mat of the bitmap's size");
        }
        byte[] b = new byte[w * h * 4];
        mat.get(0, 0, b);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = (b[i * 4 + 3] & 0xFF) << 24 | (b[i * 4] & 0xFF) << 16
                    | (b[i * 4 + 1] & 0xFF) << 8 | (b[i * 4 + 2] & 0xFF);
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
