// Small working replacement for the image cropper view (that library is not served): shows the
// bitmap fitted into the view with a crop window that is dragged by its edges, corners or middle.
// The window is kept in picture pixels, so the crop is exact.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws picture, dimmed surround and window itself in one View; the library's CropImageView is a
 * FrameLayout with separate image and overlay views and offers aspect ratios, guidelines and zoom,
 * which this one lacks.
 */
public class CropImageView extends View {
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
    private final RectF crop = new RectF();
    private final RectF shown = new RectF();
    private final Paint bmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dim = new Paint();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private Bitmap bitmap;
    private OnCropImageCompleteListener listener;
    private float scale = 1, grabX, grabY;
    private int drag;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        dim.setColor(0x99000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * dp);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    /** Turns the picture by degrees (a multiple of 90) and puts the window back at its start. */
    public void rotateImage(int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Cuts the pixels under the window on a worker thread; the listener gets them on the main thread. */
    public void getCroppedImageAsync() {
        final Bitmap src = bitmap;
        if (src == null) {
            return;
        }
        final int x = Math.min(Math.round(crop.left), src.getWidth() - 1);
        final int y = Math.min(Math.round(crop.top), src.getHeight() - 1);
        final int w = Math.max(1, Math.min(Math.round(crop.right), src.getWidth()) - x);
        final int h = Math.max(1, Math.min(Math.round(crop.bottom), src.getHeight()) - y);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final CropResult result = new CropResult(Bitmap.createBitmap(src, x, y, w, h));
            main.post(() -> {
                if (listener != null) {
                    listener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }

    private void resetWindow() {
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            crop.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        }
        invalidate();
    }

    /** Fits the picture into the view, centred and keeping its shape; false if nothing is shown. */
    private boolean fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!fit()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, shown, bmpPaint);
        float l = shown.left + crop.left * scale, t = shown.top + crop.top * scale;
        float r = shown.left + crop.right * scale, b = shown.top + crop.bottom * scale;
        canvas.drawRect(shown.left, shown.top, shown.right, t, dim);
        canvas.drawRect(shown.left, b, shown.right, shown.bottom, dim);
        canvas.drawRect(shown.left, t, l, b, dim);
        canvas.drawRect(r, t, shown.right, b, dim);
        canvas.drawRect(l, t, r, b, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!fit()) {
            return false;
        }
        // The touch in picture pixels; touch slop is 24dp on screen.
        float px = (e.getX() - shown.left) / scale, py = (e.getY() - shown.top) / scale;
        float slop = 24 * dp / scale;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = 0;
                boolean inY = py > crop.top - slop && py < crop.bottom + slop;
                boolean inX = px > crop.left - slop && px < crop.right + slop;
                if (inY && Math.abs(px - crop.left) < slop && px - crop.left < crop.right - px) {
                    drag |= LEFT;
                } else if (inY && Math.abs(px - crop.right) < slop) {
                    drag |= RIGHT;
                }
                if (inX && Math.abs(py - crop.top) < slop && py - crop.top < crop.bottom - py) {
                    drag |= TOP;
                } else if (inX && Math.abs(py - crop.bottom) < slop) {
                    drag |= BOTTOM;
                }
                if (drag == 0 && crop.contains(px, py)) {
                    drag = MOVE;
                }
                if (drag == 0) {
                    return false;
                }
                // Offsets from the grabbed edges, so the window doesn't jump to the finger.
                grabX = px - ((drag & RIGHT) != 0 ? crop.right : crop.left);
                grabY = py - ((drag & BOTTOM) != 0 ? crop.bottom : crop.top);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(px - grabX, py - grabY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = 0;
                return true;
        }
        return false;
    }

    /** Moves the grabbed edges to x, y (picture pixels), within the picture and the minimum size. */
    private void dragTo(float x, float y) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float min = Math.min(Math.min(w, h) * 0.8f, 48 * dp / scale);
        if (drag == MOVE) {
            crop.offsetTo(clamp(x, 0, w - crop.width()), clamp(y, 0, h - crop.height()));
            return;
        }
        if ((drag & LEFT) != 0) {
            crop.left = clamp(x, 0, crop.right - min);
        } else if ((drag & RIGHT) != 0) {
            crop.right = clamp(x, crop.left + min, w);
        }
        if ((drag & TOP) != 0) {
            crop.top = clamp(y, 0, crop.bottom - min);
        } else if ((drag & BOTTOM) != 0) {
            crop.bottom = clamp(y, crop.top + min, h);
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Holds only the cut bitmap; the library's CropResult also reports the source, an error, the
     * crop points and rect, and the rotation.
     */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
