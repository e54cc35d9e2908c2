/*
 * Application subclass whose onCreate only calls the framework default.
 */
package sylaza.autoblur.camera;

import android.app.Application;

public class SYLAZA_BaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
