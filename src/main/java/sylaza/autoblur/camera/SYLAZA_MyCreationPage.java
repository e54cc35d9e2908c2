/*
 * Shows one saved image full screen with zoom, taking its file path from the "path" intent extra.
 * Share hands the file to SYLAZA_MyUtils.shareAnyFile. Delete removes the file, rescans that path
 * so the media store drops it, and closes the page once the scan completes.
 */
package sylaza.autoblur.camera;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jsibbold.zoomage.ZoomageView;

import sylaza.autoblur.camera.UtilsFol.SYLAZA_MyUtils;

public class SYLAZA_MyCreationPage extends AppCompatActivity {

    Context cn=this;
    ZoomageView setimg;
    ImageView btnback,btnnext;
    ImageView btnshare,btndelete;

    TextView settitle;
    String path;
    /**
     * Kept in a field because the scanner callbacks below must reach the same connection to scan
     * and disconnect.
     */
    MediaScannerConnection scannerConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_my_creation_page);

        path = getIntent().getStringExtra("path");
        init();
        resize();
        click();

        // Both Glide caches are skipped, so a file rewritten at the same path is not shown from a
        // stale cached copy.
        Glide.with(cn).load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(setimg);

    }

    void click()
    {

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SYLAZA_MyUtils.deleteFile(path);
                // The scan can start only after onMediaScannerConnected, so connect() below
                // triggers the whole sequence. The page stays open until onScanCompleted.
                scannerConnection = new MediaScannerConnection(cn, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                        scannerConnection.scanFile(path, SYLAZA_MyUtils.getMimeType(path));
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                       scannerConnection.disconnect();
                       finish();
                    }
                });
                scannerConnection.connect();
            }
        });

        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SYLAZA_MyUtils.shareAnyFile(cn,path);

            }
        });

    }

    void init()
    {
        btnback=findViewById(R.id.btnback);
        btnnext=findViewById(R.id.btnnext);
        btnnext.setVisibility(View.INVISIBLE);
        btnshare=findViewById(R.id.btnshare);
        btndelete=findViewById(R.id.btndelete);
        settitle = findViewById(R.id.settitle);
        setimg = findViewById(R.id.setimg);

        settitle.setText("Preview");
    }

    void resize()
    {
        LinearLayout.LayoutParams params1 = SYLAZA_MyUtils.getParamsLSquare(cn, 60);
        btnback.setLayoutParams(params1);
        btnnext.setLayoutParams(params1);

        // Action buttons use a larger square size, 107, than the 60 used for the header buttons.
        LinearLayout.LayoutParams params = SYLAZA_MyUtils.getParamsLSquare(cn,107);
        btndelete.setLayoutParams(params);
        btnshare.setLayoutParams(params);

    }
}
