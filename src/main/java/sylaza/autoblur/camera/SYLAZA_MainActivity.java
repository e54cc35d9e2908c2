/*
 * The start screen. It sends the user to pick a gallery photo or to the saved-creations list. A
 * picked photo goes through two result steps: the gallery result is decoded into the shared static
 * mainBitmap and the crop screen is opened for a result. When the crop screen returns OK, the auto
 * blur screen opens with the path remembered from the first step. Other screens read and replace
 * mainBitmap, so it must be set before the crop screen starts.
 */
package sylaza.autoblur.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.opencv.android.OpenCVLoader;

import sylaza.autoblur.camera.UtilsFol.SYLAZA_MyUtils;

public class SYLAZA_MainActivity extends AppCompatActivity {

    Context cn = this;
    ImageView btnstart, btnmycreation;
    String path;

    private int Req_Image = 101;
    private int Req_Crop = 102;

    public static Bitmap mainBitmap;
    /**
     * Set again on every onCreate from the package that installed the app.
     */
    public static boolean isfromplay = false;

    static {
        // Runs once when the class loads, so the OpenCV native code is ready before any screen of
        // the flow uses it.
        OpenCVLoader.initDebug();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_main_activity);

        isfromplay = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        init();
        resize();
        click();
    }

    void click() {
        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SYLAZA_MyUtils.pickImagefromGallery(SYLAZA_MainActivity.this, Req_Image);
            }
        });

        btnmycreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(cn, SYLAZA_MyCreationList.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int reqcode, int rescode, @Nullable Intent data) {
        super.onActivityResult(reqcode, rescode, data);
        if (reqcode == Req_Image && rescode == RESULT_OK && data != null) {
            try {
                // File URIs resolve to their own path; content URIs are looked up in the media
                // store. A path that cannot be found or decoded leaves mainBitmap null, and the
                // crop screen handles that case.
                path = SYLAZA_MyUtils.getRealPathFromURI(SYLAZA_MainActivity.this, data.getData());
                mainBitmap = SYLAZA_ImageUtils.decodeBitmapFromFile(path);
                startActivityForResult(new Intent(cn, SYLAZA_CropPage.class), Req_Crop);
            } catch (Exception e) {
                e.printStackTrace();
                // Shown only when resolving or decoding throws.
                SYLAZA_MyUtils.Toast(cn, "Please Select Another Image");
            }
        } else if (reqcode == Req_Crop && rescode == RESULT_OK) {
            // Uses the path stored by the gallery step; the crop screen passes back no data.
            startActivity(new Intent(cn, SYLAZA_AutoBlurPage.class).putExtra("path", path));
        }
    }

    void init() {
        btnstart = findViewById(R.id.btnstart);
        btnmycreation = findViewById(R.id.btnmycreation);
    }

    void resize() {
        // Both buttons become squares 400/1080 of the screen width, for example 400 px on a 1080
        // px screen or 266 px on a 720 px screen.
        LinearLayout.LayoutParams param = SYLAZA_MyUtils.getParamsLSquare(cn, 400);
        btnstart.setLayoutParams(param);
        btnmycreation.setLayoutParams(param);
    }
}
