/*
 * A view that draws a bitmap, centred and scaled to fit, and records finger strokes over it as a
 * set of bitmap pixels. Drawing and touch handling both recompute the fit matrix and its inverse,
 * so touch positions always match what is shown. When a stroke ends, the collected centre points
 * go to the handler. The brush radius affects only how wide the stroke is drawn.
 */
package sylaza.autoblur.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class SYLAZA_BrushView extends View {

    Bitmap bitmap;
    Matrix matrix = new Matrix(), inverse = new Matrix();
    Path path = new Path();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A hash set, so repeated pixels from a slow finger are kept once.
     */
    Set<PointF> points = new HashSet<>();
    DrawFinishedHadler hadler;
    /**
     * The radius is in bitmap pixels. Gravity is the smallest finger movement, in view pixels,
     * that adds a point; at its default of 0, every move event is recorded.
     */
    int radius = 14, gravity;
    float lastx, lasty;

    public SYLAZA_BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setDrawFinishedHadler(DrawFinishedHadler hadler) {
        this.hadler = hadler;
    }

    /**
     * Scales the bitmap to fit inside the view while keeping its aspect ratio, and centres it.
     * With no bitmap set, the previous matrix stays and is only inverted again.
     */
    void fit() {
        if (bitmap != null) matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        fit();
        canvas.drawBitmap(bitmap, matrix, null);
        // The stroke is drawn one brush diameter wide on screen. Example: a 300 px bitmap in a 600
        // px view gives mapRadius(1) = 2, so radius 14 is drawn 56 px wide.
        paint.setStrokeWidth(2 * radius * matrix.mapRadius(1));
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Recomputed here too, because a touch can arrive before the first draw or after the view
        // has changed size.
        fit();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.reset();
            path.moveTo(x, y);
            add(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.hypot(x - lastx, y - lasty) >= gravity) {
            path.lineTo(x, y);
            add(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The handler receives the set itself and a new set replaces it, so the handler can
            // keep the old one without later strokes changing it.
            if (hadler != null) hadler.finish(points);
            points = new HashSet<>();
            path.reset();
        }
        invalidate();
        return true;
    }

    /**
     * Converts view coordinates to bitmap coordinates through the inverse matrix and rounds them
     * to whole pixels. The raw view position is kept for the gravity check.
     */
    void add(float x, float y) {
        float[] p = {x, y};
        inverse.mapPoints(p);
        points.add(new PointF(Math.round(p[0]), Math.round(p[1])));
        lastx = x;
        lasty = y;
    }

    public interface DrawFinishedHadler {
        void finish(Set<PointF> points);
    }
}
