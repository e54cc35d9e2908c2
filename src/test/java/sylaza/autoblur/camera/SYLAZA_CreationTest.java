/*
 * Robolectric tests for the saved-creations list, the single-picture preview, and the MyUtils
 * helpers. Test pictures are written as JPEGs into the app-named folder on external storage, which
 * is where saveBitmap writes and where the list reads. The list's order and layout are checked by
 * tapping its rows and reading the path extra each tap starts the preview with.
 */
package sylaza.autoblur.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import sylaza.autoblur.camera.UtilsFol.SYLAZA_MyUtils;

@RunWith(RobolectricTestRunner.class)
public class SYLAZA_CreationTest {
    Context app = RuntimeEnvironment.getApplication();
    File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));

    /**
     * Writes a 40x30 blank JPEG and sets its modification time, because the list orders files by
     * that time.
     */
    File pic(String name, long time) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
        return f;
    }

    SYLAZA_MyCreationPage page(File f) {
        Intent i = new Intent(app, SYLAZA_MyCreationPage.class).putExtra("path", f.getAbsolutePath());
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(SYLAZA_MyCreationPage.class, i).setup().get();
    }

    String clickItem(SYLAZA_MyCreationList list, View item) {
        item.performClick();
        // Runs whatever the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(SYLAZA_MyCreationPage.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("path");
    }

    @Test
    public void listShowsNewestFirstInTwoColumnsAndTapOpensPreview() throws Exception {
        // The second file has the later time, so it must come first.
        File old = pic("Img_1.jpg", 1_000_000_000_000L), neu = pic("Img_2.jpg", 1_500_000_000_000L);
        SYLAZA_MyCreationList list = Robolectric.buildActivity(SYLAZA_MyCreationList.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rv.getChildCount());
        View a = rv.getChildAt(0), b = rv.getChildAt(1);
        // Same top and increasing left edges mean one row of two columns with a gap at the outer
        // edge.
        assertEquals(a.getTop(), b.getTop());
        assertTrue(a.getLeft() > 0 && b.getLeft() > a.getRight());
        assertEquals(neu.getAbsolutePath(), clickItem(list, a));
        assertEquals(old.getAbsolutePath(), clickItem(list, b));
    }

    @Test
    public void listWithoutFolderSaysNoImagesAndCloses() {
        // Precondition: no earlier step in this test has made the folder, so the list finds
        // nothing to show.
        assertFalse(dir.exists());
        SYLAZA_MyCreationList list = Robolectric.buildActivity(SYLAZA_MyCreationList.class).setup().get();
        assertEquals("No Images", ShadowToast.getTextOfLatestToast());
        // The list refuses to stay open with no pictures.
        assertTrue(list.isFinishing());
    }

    @Test
    public void previewShowsPictureAndDeleteRemovesItThenCloses() throws Exception {
        SYLAZA_TestHost.registerMedia();
        File f = pic("Img_3.jpg", 1_000_000_000_000L);
        SYLAZA_MyCreationPage p = page(f);
        ImageView img = p.findViewById(R.id.setimg);
        // The picture loads asynchronously, so the test waits for a drawable before deleting.
        SYLAZA_TestHost.waitFor(() -> img.getDrawable() != null);
        p.findViewById(R.id.btndelete).performClick();
        assertFalse(f.exists());
        // The page closes some time after the delete, so the test waits for that as well.
        SYLAZA_TestHost.waitFor(p::isFinishing);
    }

    @Test
    public void previewShareSendsFile() throws Exception {
        File f = pic("Img_4.jpg", 1_000_000_000_000L);
        SYLAZA_MyCreationPage p = page(f);
        p.findViewById(R.id.btnshare).performClick();
        Intent c = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        // The chooser wraps the real send intent, which carries the file URI and the type taken
        // from the .jpg extension.
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals(Uri.fromFile(f), s.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", s.getType());
    }

    @Test
    public void utilsRules() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // 200x100 fitted into 60x60 keeps the 2:1 ratio, giving 60x30.
        Bitmap r = SYLAZA_MyUtils.getBitmapResize(app, b, 60, 60);
        assertEquals(60, r.getWidth());
        assertEquals(30, r.getHeight());
        assertNull(SYLAZA_MyUtils.getBitmapResize(app, null, 60, 60));
        assertEquals("image/jpeg", SYLAZA_MyUtils.getMimeType("/x/a.jpg"));
        assertEquals("image/png", SYLAZA_MyUtils.getMimeType("/x/a.png"));
        File saved = new File(SYLAZA_MyUtils.saveBitmap(app, b, "Img_"));
        assertEquals(dir, saved.getParentFile());
        assertTrue(saved.length() > 0);
        // Replaces the folder with a plain file of the same name, so the next save cannot open its
        // output and must return null.
        assertTrue(saved.delete() && dir.delete() && dir.createNewFile());
        assertNull(SYLAZA_MyUtils.saveBitmap(app, b, "Img_"));
    }
}
