/*
 * Turns a batch of centre points into every point within radius of any of them, and runs as one
 * task of the thread pool in SYLAZA_ImageEngine.generatePoints.
 */
package sylaza.autoblur.camera;

import android.graphics.PointF;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class SYLAZA_PointGenerator implements Callable<Set<PointF>> {
    private final Set<PointF> partition;
    private final int radius;
    public SYLAZA_PointGenerator(Set<PointF> partition, int radius) {
        this.partition = partition;
        this.radius = radius;
    }

    @Override
    public Set<PointF> call() {
        HashSet<PointF> points = new HashSet<PointF>();
        for (PointF r : partition) {
            float cx = r.x;
            float cy = r.y;
            // walk one quadrant of the circle and mirror each hit into the other three
            for (float x = cx - radius; x <= cx; x += 1.0F) {
                for (float y = cy - radius; y <= cy; y += 1.0F) {
                    float dx = x - cx;
                    float dy = y - cy;
                    // For radius 2 and centre (10,10), (8,10) passes with 4 ≤ 4 and is mirrored to
                    // (12,10), while (8,8) fails with 8 > 4. A radius of 0 yields only the centre.
                    if ((dx * dx + dy * dy) <= radius * radius) {
                        float symmetricX = cx - dx;
                        float symmetricY = cy - dy;

                        // Points on the axes mirror onto themselves, and the set keeps one copy
                        // because PointF compares by coordinates.
                        points.add(new PointF(x, y));
                        points.add(new PointF(x, symmetricY));
                        points.add(new PointF(symmetricX, y));
                        points.add(new PointF(symmetricX, symmetricY));
                    }
                }
            }
        }
        return points;
    }
}
