package sylaza.autoblur.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylaza.autoblur.camera.SYLAZA_TestHost.gone;
import static sylaza.autoblur.camera.SYLAZA_TestHost.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The editing flow: from the start screen through cropping, auto blur, brushing and saving. */
@RunWith(RobolectricTestRunner.class)
public class SYLAZA_EditingTest {

    /** A 300x200 photo: a bright striped subject in the middle of a dark striped ground. */
    static Bitmap photo() {
        // Example stripes: x=152 is in stripe 9 (odd) and so 170 inside the subject; x=168 is in
        // stripe 10 (even) and so 255; outside it, x=8 is 0 and x=24 is 100.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                boolean subject = x >= 50 && x < 250 && y >= 40 && y < 160;
                int v = (x / 16) % 2 == 0 ? (subject ? 255 : 0) : (subject ? 170 : 100);
                bitmap.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        return bitmap;
    }

    static File file(Bitmap bitmap) throws Exception {
        // Every call writes the same file name, so each call replaces the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Sets the shared source bitmap before launch and returns only after the first processing pass
     * has hidden the progress layout.
     */
    static SYLAZA_AutoBlurPage openProcessed() throws Exception {
        SYLAZA_MainActivity.mainBitmap = photo();
        SYLAZA_AutoBlurPage page = Robolectric.buildActivity(SYLAZA_AutoBlurPage.class).setup().get();
        waitFor(gone(page.layprogress));
        return page;
    }

    static int gray(Bitmap bitmap, int x, int y) {
        // The test pictures are gray, so one channel stands for the whole pixel.
        return Color.green(bitmap.getPixel(x, y));
    }

    static void release(SeekBar seekBar, int progress) {
        // setProgress alone does not call onStopTrackingTouch, so the call is made directly to
        // start the page's work as a finished drag would.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** A tap on the brush view at a point of the picture, mapped as the view fits it. */
    static void stroke(SYLAZA_BrushView view, int x, int y) {
        // Repeats the brush view's centred fit. Example: in a 600x600 view the scale is min(2, 3)
        // = 2, so picture point (x, y) maps to (2x, 100 + 2y).
        float scale = Math.min(view.getWidth() / 300f, view.getHeight() / 200f);
        float vx = (view.getWidth() - 300 * scale) / 2 + x * scale, vy = (view.getHeight() - 200 * scale) / 2 + y * scale;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
        // Down and up at one spot record a single centre point, so the whole changed area comes
        // from the brush radius.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, vx, vy, 0));
    }

    @Test
    public void startScreenPicksAPhotoOrOpensMyCreation() {
        SYLAZA_MainActivity main = Robolectric.buildActivity(SYLAZA_MainActivity.class).setup().get();
        main.btnstart.performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
        main.btnmycreation.performClick();
        assertEquals(SYLAZA_MyCreationList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoIsCroppedThenAutoBlurred() throws Exception {
        File file = file(photo());
        SYLAZA_MainActivity main = Robolectric.buildActivity(SYLAZA_MainActivity.class).setup().get();
        main.btnstart.performClick();
        // A file URI resolves straight to its path, so the main screen decodes the 300 px wide
        // photo and opens the crop screen for a result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SYLAZA_CropPage.class.getName(), crop.getComponent().getClassName());
        assertEquals(300, SYLAZA_MainActivity.mainBitmap.getWidth());

        SYLAZA_CropPage page = Robolectric.buildActivity(SYLAZA_CropPage.class, crop).setup().get();
        page.btnnext.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The crop screen returns no data; the main screen then starts auto blur with the path it
        // kept from the gallery step.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SYLAZA_AutoBlurPage.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getPath(), next.getStringExtra("path"));
    }

    @Test
    public void aFileThatIsNoImageIsRefusedByTheCropScreen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        new FileOutputStream(file).close();
        SYLAZA_MainActivity main = Robolectric.buildActivity(SYLAZA_MainActivity.class).setup().get();
        main.btnstart.performClick();
        // The empty text file does not decode, so mainBitmap ends up null without the main screen
        // failing.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        SYLAZA_CropPage page = Robolectric.buildActivity(SYLAZA_CropPage.class).setup().get();
        // The crop screen's message is worded differently from the main screen's, so this checks
        // that it was the crop screen that refused.
        assertEquals("Please select another image", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cropScreenRotatesCropsAndGoesBack() throws Exception {
        SYLAZA_MainActivity.mainBitmap = photo();
        SYLAZA_CropPage page = Robolectric.buildActivity(SYLAZA_CropPage.class).setup().get();
        // Read after setup, because the crop screen may have refitted the shared bitmap by then.
        int fitted = SYLAZA_MainActivity.mainBitmap.getWidth();
        page.btnrotate.performClick();
        page.btncrop.performClick();
        waitFor(page::isFinishing);
        Bitmap cropped = SYLAZA_MainActivity.mainBitmap;
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // One rotation turns the wide photo tall, and the crop makes it smaller than the fitted
        // width.
        assertTrue(cropped.getHeight() > cropped.getWidth() && cropped.getHeight() < fitted);

        SYLAZA_CropPage back = Robolectric.buildActivity(SYLAZA_CropPage.class).setup().get();
        back.btnback.performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void firstPassKeepsTheSubjectSharpAndBlursTheGround() throws Exception {
        SYLAZA_AutoBlurPage page = openProcessed();
        Bitmap out = page.savedBitmap;
        // Subject stripes keep their values, 170 at x=152 and 255 at x=168. Ground stripes are
        // mixed: the black one at x=8 brightens past 20 and the 100 one at x=24 darkens below 80.
        assertEquals(170, gray(out, 152, 100), 3);
        assertEquals(255, gray(out, 168, 100), 3);
        assertTrue(gray(out, 8, 100) > 20 && gray(out, 24, 100) < 80);
        Bitmap brush = page.SYLAZABrushView.bitmap;
        // In the brush view's overlay, the subject shows red-tinted while the ground stays neutral
        // gray.
        assertTrue(Color.red(brush.getPixel(168, 100)) > Color.green(brush.getPixel(168, 100)) + 40);
        assertEquals(Color.red(brush.getPixel(24, 100)), Color.green(brush.getPixel(24, 100)));
    }

    @Test
    public void newBlurStrengthProcessesAgain() throws Exception {
        SYLAZA_AutoBlurPage page = openProcessed();
        int before = gray(page.savedBitmap, 8, 100);
        release(page.seekblur, 100);
        waitFor(gone(page.layprogress));
        // A stronger blur changes the ground pixel beyond the three-step tolerance.
        assertNotEquals(before, gray(page.savedBitmap, 8, 100), 3);
    }

    @Test
    public void brushStrokesBlurOrSharpenAndMoveTheRedOverlay() throws Exception {
        SYLAZA_AutoBlurPage page = openProcessed();
        page.btnbrush.performClick();
        assertEquals(View.VISIBLE, page.laybrush.getVisibility());
        assertEquals(View.VISIBLE, page.SYLAZABrushView.getVisibility());
        release(page.seekradius, 40);
        ShadowLooper.idleMainLooper();

        page.btnerase.performClick();
        stroke(page.SYLAZABrushView, 168, 100);
        waitFor(gone(page.layprogress));
        // After the erase stroke the subject point reads near 213, about the mean of its 255 and
        // 170 stripes, and its overlay turns neutral.
        assertEquals(213, gray(page.savedBitmap, 168, 100), 8);
        Bitmap brush = page.SYLAZABrushView.bitmap;
        assertEquals(Color.red(brush.getPixel(168, 100)), Color.green(brush.getPixel(168, 100)));

        page.btnblur.performClick();
        stroke(page.SYLAZABrushView, 25, 100);
        waitFor(gone(page.layprogress));
        // After the blur-button stroke at x=25, the ground pixel at x=8, which lies within the
        // brush disc, returns to its black value, and the overlay turns red at the stroke point.
        assertEquals(0, gray(page.savedBitmap, 8, 100), 8);
        brush = page.SYLAZABrushView.bitmap;
        assertTrue(Color.red(brush.getPixel(25, 100)) > Color.green(brush.getPixel(25, 100)) + 40);
    }

    @Test
    public void galleryButtonProcessesAnotherPhoto() throws Exception {
        SYLAZA_AutoBlurPage page = openProcessed();
        // A 200x150 cut of the photo, so the result's size shows which picture was processed.
        File file = file(Bitmap.createBitmap(photo(), 0, 0, 200, 150));
        page.btngallery.performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Accepts the crop screen's result with no data, as the main screen's flow does.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(gone(page.layprogress));
        assertEquals(200, page.savedBitmap.getWidth());
        assertEquals(150, page.savedBitmap.getHeight());
    }

    @Test
    public void nextSavesAndOpensThePreviewButOnlyLeavesBrushMode() throws Exception {
        SYLAZA_TestHost.registerMedia();
        SYLAZA_AutoBlurPage page = openProcessed();
        page.btnbrush.performClick();
        page.btnnext.performClick();
        assertEquals(View.GONE, page.laybrush.getVisibility());
        // The first next only leaves brush mode and starts nothing.
        assertNull(shadowOf(page).getNextStartedActivity());

        page.btnnext.performClick();
        waitFor(page::isFinishing);
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(SYLAZA_MyCreationPage.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("path"));
        // The saved file has the Img_ prefix, is not empty, and sits in the app-named folder.
        assertTrue(saved.getName().startsWith("Img_") && saved.length() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), saved.getParentFile().getName());
    }

    @Test
    public void noSourcePhotoShowsImageIssue() {
        SYLAZA_MainActivity.mainBitmap = null;
        SYLAZA_AutoBlurPage page = Robolectric.buildActivity(SYLAZA_AutoBlurPage.class).setup().get();
        // With no source picture the page shows its message and produces no result.
        assertEquals("Image Issue", ShadowToast.getTextOfLatestToast());
        assertNull(page.savedBitmap);
    }

    @Test
    public void backIsRefusedWhileProcessing() throws Exception {
        SYLAZA_AutoBlurPage page = openProcessed();
        // Releasing the blur bar starts a new pass, so the page is busy when back is pressed.
        release(page.seekblur, 30);
        page.onBackPressed();
        assertEquals("Please Complete Process", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        waitFor(gone(page.layprogress));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // A completed back clears the page's static red bitmap.
        assertNull(SYLAZA_AutoBlurPage.redBitmap);
    }
}
