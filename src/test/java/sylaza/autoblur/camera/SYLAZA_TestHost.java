/*
 * Gives Robolectric tests a provider that answers every call on the media authority and counts
 * them, plus a polling wait that drains the main looper between checks of a condition; gone
 * supplies a condition for a view hidden with GONE.
 */
package sylaza.autoblur.camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The host's part that tests need: the "media" provider that the media scanner connects to
 * (its scans find nothing here), and a wait that idles the main looper while background work
 * (AsyncTask, Glide, the scanner's thread) runs.
 */
public class SYLAZA_TestHost {

    public static class Media extends ContentProvider {
        /**
         * Bumped by every call(); it is static and nothing here resets it, so a test should
         * compare it before and after.
         */
        public static int scans;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scans++;
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void registerMedia() {
        // Creates the provider, runs its onCreate and registers it for the authority, so this must
        // come before the code under test uses that authority.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Idles the main looper until the condition holds, for at most 60 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A condition already true returns without idling; the 3001 rounds of idle and 20 ms sleep
        // make the 60 s.
        for (int i = 0; !condition.call(); i++) {
            if (i > 3000) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static Callable<Boolean> gone(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.GONE;
            }
        };
    }
}
