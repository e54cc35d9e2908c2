/*
 * Shared static helpers for toasts, screen-relative sizes, fitting and saving bitmaps, listing
 * order, sharing, and gallery picking with path lookup. Saved pictures go to a folder named after
 * the app on external storage, the same folder the creation list and tests read from.
 */
package sylaza.autoblur.camera.UtilsFol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sylaza.autoblur.camera.R;

public class SYLAZA_MyUtils {

    public static void Toast(Context context, String msg) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static LinearLayout.LayoutParams getParamsLSquare(Context context, int size) {
        // The size is given for a 1080 px wide screen and scaled to the real width with integer
        // division.
        int s = size * context.getResources().getDisplayMetrics().widthPixels / 1080;
        return new LinearLayout.LayoutParams(s, s);
    }

    public static Bitmap getBitmapResize(Context context, Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        // Fits inside w by h while keeping the aspect ratio. Example: 200x100 into 60x60 gives
        // scale 0.3 and 60x30. The floor of 1 stops very thin pictures from rounding to zero.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        int nw = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int nh = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String prefix) {
        // mkdirs' result is not checked. If the folder cannot be made, or a plain file has its
        // name, opening the stream throws and the method returns null.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp keeps names apart unless two saves happen in the same
        // millisecond.
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Returns null when compress reports failure, so callers only get a path to a written
            // JPEG.
            return ok ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            Log.e("AAA", "saveBitmap : " + e);
            return null;
        }
    }

    public static void sortArray(ArrayList<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Reversed arguments sort the newest modification time first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    public static String getMimeType(String path) {
        // Takes the text after the last dot, lower-cased, so "a.JPG" maps like "a.jpg". With no
        // dot, the whole path is used as the extension and usually gives null.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void shareAnyFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void pickImagefromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when the query gives no cursor or no row. The cursor is closed in both of those
     * cases.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
