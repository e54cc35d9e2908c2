/*
 * Cuts a person out of one bitmap with a TensorFlow segmentation model and blends it over another
 * bitmap through a soft mask. A call to execute with a new interference bitmap runs runModel, then
 * segment, then createMask to build a black-and-white mask at model resolution, and smooth does
 * the blend. Repeat calls with the same bitmap reuse the cached mask and paint brush discs onto it
 * through updateMask, generatePoints and filterPoints. The model interface and context are static
 * and shared, so initialize must run first. Mask results also go into static fields of
 * SYLAZA_AutoBlurPage.
 */
package sylaza.autoblur.camera;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class SYLAZA_ImageEngine {
    /**
     * Longest side, in pixels, of the image fed to the model. segment returns null for anything
     * larger.
     */
    public static final int INPUT_SIZE = 513;
    /**
     * Model label treated as a person. segment tries it before falling back to ALL_TYPES.
     */
    public static final int PEOPLE_TYPE = 15;
    private static final String MODEL_FILE = "model.pb";
    private static final String INPUT_NAME = "ImageTensor";
    private static final String OUTPUT_NAME = "SemanticPredictions";
    public static final int THREAD_COUNT = 12;
    /**
     * Set by initialize. updateMask reads it for the overlay colour resource.
     */
    static Context cn;
    public static final List<Integer> ALL_TYPES = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
    public static final List<Integer> PEOPLE_TYPES = Arrays.asList(PEOPLE_TYPE);
    /**
     * Shared by every instance and null until initialize runs. segment returns null while it is
     * unset.
     */
    private static TensorFlowInferenceInterface sTFInterface = null;
    private SYLAZA_ImageEngine.BrushMode brushMode = SYLAZA_ImageEngine.BrushMode.BLUR;
    private int brushRadius = 14;
    /**
     * Holds the last task whose result generatePoints waited on.
     */
    private Future future;
    private ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    /**
     * True when the last segment call found at least one person pixel.
     */
    private boolean found = false;

    /**
     * The last interference bitmap and its mask, which execute has already scaled to the
     * interference size. Later brush points are therefore in interference pixel coordinates.
     */
    private Bitmap lastInterferenceBitmap = null, lastMaskBitmap = null;
    /**
     * True when the last createMask pass matched under 21% of the pixels.
     */
    private boolean small = false;

    /**
     * Loads the model from the app assets. It returns true whenever the constructor does not
     * throw.
     */
    public static synchronized boolean initialize(AssetManager assetManager, Context applicationContext) {
        cn = applicationContext;
        SYLAZA_ImageEngine.sTFInterface = new TensorFlowInferenceInterface(assetManager, SYLAZA_ImageEngine.MODEL_FILE);
        return true;
    }

    /**
     * An empty point set adds no brush strokes on a cache hit.
     */
    public Bitmap execute(Bitmap interference, Bitmap target, int radius) {
        return execute(interference, target, radius, new HashSet<PointF>());
    }

    /**
     * Blends interference over target through the person mask and returns a new bitmap the size of
     * interference. The model runs only when interference is a different object from the last
     * call. Otherwise the cached mask is reused and the brush points are painted onto it.
     */
    public Bitmap execute(Bitmap interference, Bitmap target, int radius, Set<PointF> points) {
        Bitmap maskBitmap = null;

        if (!interference.equals(lastInterferenceBitmap)) {
            maskBitmap = runModel(interference);
            // Recycles the previous pair, so callers must not reuse a bitmap passed to an earlier
            // call once a new one arrives.
            if (lastMaskBitmap != null && lastInterferenceBitmap != null) {
                lastMaskBitmap.recycle();
                lastInterferenceBitmap.recycle();
                lastMaskBitmap = null;
                lastInterferenceBitmap = null;
            }
        } else {
            if (lastMaskBitmap != null && lastInterferenceBitmap != null) {
                maskBitmap = lastMaskBitmap;
                interference = lastInterferenceBitmap;
            }
            // Both brush modes edit the cached mask in place, so the strokes build up over calls
            // until a new interference bitmap arrives.
            updateMask(maskBitmap, points);          //draw circle touch point :)
        }
        try {
            Mat matPhoto = new Mat(target.getHeight(), target.getWidth(), CvType.CV_8UC1);
            // This Mat holds the interference pixels. smooth writes the blended result back into it.
            Mat matImage = new Mat(interference.getHeight(), interference.getWidth(), CvType.CV_8UC1);
            // bitmapToMat writes a 4-channel RGBA Mat whatever type was declared above.
            Utils.bitmapToMat(interference, matImage);
            Utils.bitmapToMat(target, matPhoto);
            if (maskBitmap != null) {
                // The mask comes from the model at up to 513 px a side and is stretched to the
                // interference size so smooth can combine them pixel for pixel.
                maskBitmap = SYLAZA_ImageUtils.scaleBitmap(maskBitmap, interference.getWidth(), interference.getHeight());
                Mat matMask = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(maskBitmap, matMask);
                smooth(matImage, matMask, matPhoto, radius);
                matMask.release();
            }
            // Output always has the interference size and config, not the target's.
            target = Bitmap.createBitmap(interference.getWidth(), interference.getHeight(), interference.getConfig());
            Utils.matToBitmap(matImage, target);
            lastInterferenceBitmap = interference;
            lastMaskBitmap = maskBitmap;
            matImage.release();
            matPhoto.release();
        } catch (Exception e) {
            // On failure the method returns target as it stands, which is still the input target
            // if the error came before the bitmap was created.
            Log.e("AAA", "Mat Error : " + e.toString());
        }

        return target;
    }


    /**
     * Grows each point into a disc of brushRadius and drops the points outside the mask. BLUR
     * paints black, which shows target, and ERASER paints white, which shows interference. The
     * same pixels are set on SYLAZA_AutoBlurPage.redBitmap, so that bitmap must be at least as
     * large as the mask.
     */
    private void updateMask(Bitmap maskBitmap, Set<PointF> points) {
        generatePoints(brushRadius, points);
        filterPoints(points, maskBitmap);
        int maskColor = (brushMode == BrushMode.BLUR) ? Color.BLACK : Color.WHITE;
        // ERASER reads a colour resource through cn, so initialize must have set it.
        int overlayColor = (brushMode == BrushMode.BLUR) ? Color.TRANSPARENT : cn.getResources().getColor(R.color.redmask);

        if (points != null && points.size() > 0) {
            for (PointF point : points) {
                // Coordinates are truncated, so a point at 3.7 paints column 3.
                maskBitmap.setPixel((int) point.x, (int) point.y, maskColor);
                SYLAZA_AutoBlurPage.redBitmap.setPixel((int) point.x, (int) point.y, overlayColor);
            }
        }

    }

    /**
     * Keeps only points strictly inside the mask. Points on row 0 or column 0 are removed as well.
     */
    private void filterPoints(Set<PointF> points, Bitmap maskBitmap) {
        Iterator<PointF> iter = points.iterator();
        while (iter.hasNext()) {
            PointF r = iter.next();
            if ((r.x >= maskBitmap.getWidth()) || (r.x <= 0)
                    || (r.y >= maskBitmap.getHeight()) || (r.y <= 0))
                iter.remove();
        }
    }

    public boolean isFound() {
        return found;
    }

    public boolean isSmall() {
        return small;
    }

    public synchronized boolean isInitialized() {
        return SYLAZA_ImageEngine.sTFInterface != null;
    }

    public void setBrushMode(SYLAZA_ImageEngine.BrushMode brushMode) {
        this.brushMode = brushMode;
    }

    /**
     * Denoises the Mat in place, then applies an edge-preserving blur. The Mat goes through BGR
     * because bilateralFilter takes 1 or 3 channels, not 4.
     */
    private void skinSmooth(Mat mat) {
        Mat mat2 = new Mat(mat.size(), CvType.CV_8UC3);
        Mat mat3 = new Mat(mat.size(), CvType.CV_8UC3);
        Photo.fastNlMeansDenoisingColored(mat, mat, 4, 4, 7, 21);
        Imgproc.cvtColor(mat, mat2, Imgproc.COLOR_BGRA2BGR);
        Imgproc.bilateralFilter(mat2, mat3, 8, 3.3, 3.3);
        Imgproc.cvtColor(mat3, mat, Imgproc.COLOR_BGR2BGRA);
    }

    private Bitmap runModel(final Bitmap source) {
        // The longest side is scaled to exactly INPUT_SIZE. For example, 1026×600 gives a factor
        // of 0.5, so the model gets 513×300.
        final float minimumScalingFactor = (float) INPUT_SIZE / Math.max(source.getWidth(), source.getHeight());

        return segment(SYLAZA_ImageUtils.tfResizeBilinear(source, Math.round(source.getWidth() * minimumScalingFactor), Math.round(source.getHeight() * minimumScalingFactor)));
    }


    public Bitmap segment(Bitmap source) {
        if (sTFInterface == null) {
            return null;
        }
        if (source == null) {
            return null;
        }

        Bitmap maskBitmap = null;

        final int width = source.getWidth();
        final int height = source.getHeight();

        if (width > INPUT_SIZE || height > INPUT_SIZE) {
            return null;
        }

        // One int of ARGB per pixel in, three RGB bytes per pixel out. Alpha is dropped.
        final int[] intValues = new int[width * height];
        final byte[] byteValues = new byte[intValues.length * 3];
        final int[] mSegmentBits = new int[intValues.length];
        source.getPixels(intValues, 0, width, 0, 0, width, height);

        for (int i = 0; i < intValues.length; ++i) {
            final int val = intValues[i];
            byteValues[i * 3 + 0] = (byte) ((val >> 16) & 0xFF);
            byteValues[i * 3 + 1] = (byte) ((val >> 8) & 0xFF);
            byteValues[i * 3 + 2] = (byte) (val & 0xFF);
        }

        // The tensor shape is 1×height×width×3 in row-major order, matching the byte layout above.
        sTFInterface.feed(INPUT_NAME, byteValues, 1, height, width, 3);
        sTFInterface.run(new String[]{OUTPUT_NAME}, true);
        // Output is one class label per pixel in the same row-major order.
        sTFInterface.fetch(OUTPUT_NAME, mSegmentBits);

        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Label PEOPLE_TYPE is tried first. Only if no pixel has it does the mask fall back to any
        // label in 1–16. found is reset on each call and set true only by the first pass.
        found = false;
        if (!createMask(width, height, mSegmentBits, maskBitmap, PEOPLE_TYPES)) {
            createMask(width, height, mSegmentBits, maskBitmap, ALL_TYPES);
        } else {
            found = true;
        }

        return maskBitmap;
    }

    /**
     * Writes white for pixels whose label is in types and black otherwise. It returns whether any
     * pixel matched. Each match is also appended to SYLAZA_AutoBlurPage.allredpath in
     * model-resolution coordinates.
     */
    private boolean createMask(final int width, final int height, int[] mSegmentBits, Bitmap maskBitmap, List<Integer> types) {
        boolean found = false;
        int count = 0;
        SYLAZA_AutoBlurPage.bitwidth = width;
        SYLAZA_AutoBlurPage.bitheight = height;
        for (int j = 0; j < height; ++j) {
            for (int k = 0; k < width; ++k) {
                int color = Color.BLACK;
                // j*width+k maps row j, column k to the flat label array.
                if (types.contains(mSegmentBits[j * width + k])) {
                    color = Color.WHITE;
                    found = true;
                    count++;

                    // allredpath is only ever added to here. When the first pass finds nothing it
                    // adds nothing, so only the fallback pass contributes.
                    SYLAZA_AutoBlurPage.allredpath.add(new PointF(k, j));
                }
                maskBitmap.setPixel(k, j, color);
            }
        }
        // For a 513×513 mask, 263169 pixels × 21 / 100 gives 55265, so fewer matches than that
        // sets small. When the fallback runs it overwrites the first pass's value.
        this.small = count < (height * width * 21 / 100);
        return found;
    }

    /**
     * Writes into interference, per pixel, image × m + photo × (1 − m), where m is the mask
     * thresholded and then Gaussian-blurred to soften edges. Photo must be the same size as the
     * mask or the per-channel multiply fails.
     */
    public void smooth(Mat interference, Mat mask, Mat photo, int radius) {
        Mat mf_image = new Mat(interference.size(), CvType.CV_32FC3);
        Mat mf_photo = new Mat(interference.size(), CvType.CV_32FC3);
        Mat mf_mask = new Mat(mask.size(), CvType.CV_32FC3);

        double alpha = 1.0 / 255;
        interference.convertTo(mf_image, mf_image.type(), alpha, 0);
        photo.convertTo(mf_photo, mf_photo.type(), alpha, 0);
        // Brings the image to the mask size. In execute they already match.
        Imgproc.resize(mf_image, mf_image, mask.size());
        mask.convertTo(mf_mask, mf_mask.type(), alpha, 0);

        Mat mgray = new Mat(mf_mask.size(), CvType.CV_32FC1);
        Mat mrgb = new Mat(mf_mask.size(), mf_mask.type());
        Mat m_mask_inverse = new Mat(mf_mask.size(), CvType.CV_32FC1, Scalar.all(1.0));


        Imgproc.cvtColor(mf_mask, mrgb, Imgproc.COLOR_BGR2GRAY);

        mrgb.convertTo(mgray, CvType.CV_32FC1);

        Core.subtract(m_mask_inverse, mgray, m_mask_inverse);


        // Gray values above 0.9 become 1 and the rest become 0, so only near-white mask pixels
        // count as foreground.
        Imgproc.threshold(mgray, mgray, 0.9, 1.0, Imgproc.THRESH_BINARY);

        // OpenCV needs a positive odd kernel size here, so radius must be odd.
        Imgproc.GaussianBlur(mgray, mgray, new Size(radius, radius), 11);

        Mat out = new Mat(interference.size(), interference.type());

        List<Mat> imageChannels = new ArrayList<Mat>();
        List<Mat> photoChannels = new ArrayList<Mat>();

        Core.split(mf_image, imageChannels);
        Core.split(mf_photo, photoChannels);


        Mat m_mask_inverse2 = new Mat(mf_mask.size(), CvType.CV_32FC1, Scalar.all(1.0));
        Core.subtract(m_mask_inverse2, mgray, m_mask_inverse2);


        // Only the first three channels are blended and alpha is dropped. With m = 0.25, an image
        // value of 0.8 and a photo value of 0.4, the result is 0.2 + 0.3 = 0.5.
        Core.add(imageChannels.get(0).mul(mgray), photoChannels.get(0).mul(m_mask_inverse2), imageChannels.get(0));
        Core.add(imageChannels.get(1).mul(mgray), photoChannels.get(1).mul(m_mask_inverse2), imageChannels.get(1));
        Core.add(imageChannels.get(2).mul(mgray), photoChannels.get(2).mul(m_mask_inverse2), imageChannels.get(2));

        mf_image.release();
        mf_mask.release();
        mgray.release();
        mrgb.release();
        m_mask_inverse.release();
        mf_photo.release();
        System.gc();

        Core.merge(imageChannels, out);

        // Scales 0–1 back to 0–255. convertTo changes only the depth, so the result keeps out's
        // three channels.
        out.convertTo(interference, CvType.CV_8UC4, 255);
        out.release();
        m_mask_inverse2.release();
    }


    /**
     * Replaces each point with a filled disc of the given radius, spread over the
     * thread pool. Groups hold count + 1 points: 100 points give groups of 9, so 12 tasks. With
     * fewer than 12 points each point gets its own task. An empty set submits nothing.
     */
    public void generatePoints(int radius, Set<PointF> points) {
        // With under 12 points count is 0, so each group closes at size 1.
        int count = points.size() / THREAD_COUNT;
        HashSet<PointF> group = new HashSet<PointF>();
        HashSet<Future<Set<PointF>>> tasks = new HashSet<Future<Set<PointF>>>(
                THREAD_COUNT + 1);

        for (PointF r : points) {
            group.add(r);
            if (group.size() > count) {
                tasks.add(executor.submit(new SYLAZA_PointGenerator(new HashSet<PointF>(group), radius)));
                group.clear();
            }
        }
        if (group.size() > 0) {
            tasks.add(executor.submit(new SYLAZA_PointGenerator(new HashSet<PointF>(group), radius)));
        }
        for (Future<Set<PointF>> t : tasks) {
            // Each get blocks, so the method returns only after every disc has been computed.
            future = t;
            try {
                // Results are merged only after the loop over points has finished, so the set
                // is not changed while being iterated. A task that fails adds no points.
                points.addAll(t.get());
            } catch (Exception e) {
            }
        }
    }


    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
    }


    public enum BrushMode {
        ERASER, BLUR
    }
}
