/*
 * Unit tests for the image engine's point, mask and blend steps, run directly or through
 * reflection without the screens. Point sets are compared with PointF equality, so values must
 * match exactly.
 */
package sylaza.autoblur.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules the auto blur rests on: brush discs, their grouping and bounds, masks and the blend. */
@RunWith(RobolectricTestRunner.class)
public class SYLAZA_ImageEngineTest {

    /**
     * Invokes the first declared method with the given name on a new engine, making private
     * methods reachable. If the name is overloaded, which method runs depends on reflection order.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : SYLAZA_ImageEngine.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(new SYLAZA_ImageEngine(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void pointGeneratorFillsADiscOfTheRadius() {
        Set<PointF> disc = new SYLAZA_PointGenerator(Collections.singleton(new PointF(10, 10)), 2).call();
        // Radius 2 includes the points with dx²+dy² ≤ 4: 5 at dx=0, 3 at each of dx=±1, and 1 at
        // each of dx=±2, which makes 13. Point (12,11) is at 5 and so is left out.
        assertEquals(13, disc.size());
        assertTrue(disc.contains(new PointF(12, 10)));
        assertFalse(disc.contains(new PointF(12, 11)));
    }

    @Test
    public void generatePointsExpandsEveryPointOfEveryGroup() {
        Set<PointF> points = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            points.add(new PointF(i * 10, 0));
        }
        new SYLAZA_ImageEngine().generatePoints(1, points);
        // The points are 10 apart, so the radius-1 discs of 5 points never overlap, and the set
        // passed in grows in place to 100 x 5.
        assertEquals(500, points.size());
    }

    @Test
    public void filterPointsKeepsOnlyPointsInsideTheMask() throws Exception {
        Set<PointF> points = new HashSet<>(Arrays.asList(new PointF(0, 5), new PointF(5, 0), new PointF(10, 5),
                new PointF(5, 10), new PointF(5, 5), new PointF(9, 9)));
        call("filterPoints", points, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // On a blank 10x10 bitmap, the points with a coordinate of 0 or 10 are removed and the set
        // is changed in place.
        assertEquals(new HashSet<>(Arrays.asList(new PointF(5, 5), new PointF(9, 9))), points);
    }

    @Test
    public void createMaskFindsNoPersonButFallsBackToAnyLabel() throws Exception {
        // A 2x2 label grid in row order, so the single label 3 lies at pixel (1, 0).
        int[] labels = {0, 3, 0, 0};
        Bitmap mask = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        assertFalse((Boolean) call("createMask", 2, 2, labels, mask, SYLAZA_ImageEngine.PEOPLE_TYPES));
        // Returns false when no label falls in the given type list; with ALL_TYPES it paints the
        // labelled pixel white and the others black.
        assertTrue((Boolean) call("createMask", 2, 2, labels, mask, SYLAZA_ImageEngine.ALL_TYPES));
        List<Integer> pixels = Arrays.asList(mask.getPixel(0, 0), mask.getPixel(1, 0), mask.getPixel(0, 1));
        assertEquals(Arrays.asList(Color.BLACK, Color.WHITE, Color.BLACK), pixels);
    }

    @Test
    public void smoothKeepsTheSubjectWhereTheMaskIsWhiteAndTheBackgroundElsewhere() {
        SYLAZA_MainActivity.mainBitmap = null;
        Mat sharp = new Mat(4, 4, CvType.CV_8UC4, new Scalar(200, 200, 200, 255));
        Mat blurred = new Mat(4, 4, CvType.CV_8UC4, new Scalar(50, 50, 50, 255));
        Mat mask = new Mat(4, 4, CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
        // The left two columns of the mask are white and the right two stay black.
        mask.submat(0, 4, 0, 2).setTo(new Scalar(255, 255, 255, 255));
        new SYLAZA_ImageEngine().smooth(sharp, mask, blurred, 1);
        assertEquals(200, sharp.get(0, 0)[0], 1);
        // The blend is written back into the sharp Mat: the white-masked column 0 keeps 200 and
        // the black-masked column 3 takes the blurred 50.
        assertEquals(50, sharp.get(0, 3)[0], 1);
    }
}
