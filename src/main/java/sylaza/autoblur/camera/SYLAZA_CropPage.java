/*
 * Lets the user crop or rotate the bitmap shared through SYLAZA_MainActivity.mainBitmap before
 * returning to the caller. onCreate binds the views, sizes the buttons and wires the clicks, then
 * waits until the crop view has its size before scaling the shared bitmap to fit it. Cropping runs
 * asynchronously, and its listener replaces the shared bitmap and finishes with RESULT_OK. Skip
 * finishes with RESULT_OK and leaves the bitmap as scaled, while back goes through onBackPressed
 * without setting a result here.
 */
package sylaza.autoblur.camera;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import sylaza.autoblur.camera.UtilsFol.SYLAZA_MyUtils;

public class SYLAZA_CropPage extends AppCompatActivity {

    Context context = this;
    CropImageView cropImageView;
    ImageView btnback, btnnext,btncrop, btnrotate;
    TextView settitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_crop_page);
        init();
        resize();
        click();

        // The crop view reports zero width and height until it has been laid out, so the resize is
        // posted to run once its measured size is available.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                SYLAZA_MainActivity.mainBitmap = SYLAZA_MyUtils.getBitmapResize(context, SYLAZA_MainActivity.mainBitmap, cropImageView.getWidth(), cropImageView.getHeight());
                // A null from the resize helper ends the page after the toast, and mainBitmap
                // stays null for the caller.
                if (SYLAZA_MainActivity.mainBitmap == null) {
                    SYLAZA_MyUtils.Toast(context, "Please select another image");
                    finish();
                } else {
                    cropImageView.setImageBitmap(SYLAZA_MainActivity.mainBitmap);
                }
            }
        });

        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult result) {
                // The caller reads the cropped bitmap from this shared field after it receives
                // RESULT_OK.
                SYLAZA_MainActivity.mainBitmap = result.getBitmap();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    void click() {
        btnrotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image another 90 degrees inside the view, so four taps bring
                // it back to the start.
                cropImageView.rotateImage(90);
            }
        });

        btncrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cropped bitmap arrives in the completion listener set in onCreate, not here.
                cropImageView.getCroppedImageAsync();
            }
        });


        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Skip cropping and keep the current bitmap
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip never reads from the crop view, so any rotation made on this page is
                // dropped.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    void init() {
        cropImageView = findViewById(R.id.cropView);
        btnrotate = findViewById(R.id.btnrotate);
        btncrop = findViewById(R.id.btncrop);
        btnback = findViewById(R.id.btnback);
        btnnext = findViewById(R.id.btnnext);
        settitle = findViewById(R.id.settitle);
        settitle.setText("      Cropping");
        btnnext.setImageResource(R.drawable.z_skip);
    }

    void resize() {
        LinearLayout.LayoutParams params = SYLAZA_MyUtils.getParamsLSquare(context, 60);
        btnback.setLayoutParams(params);

        params = SYLAZA_MyUtils.getParamsLSquare(context, 93);
        btnnext.setLayoutParams(params);

        // Crop and rotate share one params object, so both buttons get the same size.
        params = SYLAZA_MyUtils.getParamsLSquare(context, 107);
        btncrop.setLayoutParams(params);
        btnrotate.setLayoutParams(params);

    }


}
