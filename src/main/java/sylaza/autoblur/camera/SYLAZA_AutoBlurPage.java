/*
 * Interactive blur editor: it takes a shared source image, blurs it and runs an image engine that
 * mixes the original and blurred images, using the points the user paints. Each processing pass
 * starts in startProcessingAsyncBlur, which blurs on the calling thread. It then hands off to an
 * AsyncTask that runs the engine off the UI thread and, on completion, updates the preview, the
 * saved result and the brush overlay. The static mask fields persist across activity instances, so
 * they are reset on entry, on a new crop and on leaving. Next either leaves brush mode or saves
 * savedBitmap, registers it with the media scanner and opens the creation page.
 */
package sylaza.autoblur.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import sylaza.autoblur.camera.FastBlurFol.SYLAZA_FastBlur;
import sylaza.autoblur.camera.UtilsFol.SYLAZA_MyUtils;

public class SYLAZA_AutoBlurPage extends AppCompatActivity {

    Context cn = this;
    ZoomageView setimg;
    SeekBar seekblur;
    LinearLayout layprogress;
    SYLAZA_BrushView SYLAZABrushView;
    Bitmap mainBitmap, savedBitmap;
    SYLAZA_ImageEngine SYLAZAImageEngine;

    ImageView btnbrush;
    LinearLayout laybrush, layseekblur;
    ImageView btnblur, btnerase;
    SeekBar seekradius;
    Boolean isbrushon = false;
    RelativeLayout layimage;
    ImageView btnback, btnnext;
    ImageView btngallery;
    TextView settitle;
    TextView setblurtextcolor, seterasetextcolor;
    ImageView rarrow;

    /**
     * Read from the launching intent but not used elsewhere in this class.
     */
    String path;
    /**
     * Starts as BLUR, but the btnblur.performClick() at the end of onCreate sets it again before
     * any painting.
     */
    SYLAZA_ImageEngine.BrushMode brushMode = SYLAZA_ImageEngine.BrushMode.BLUR;

    /**
     * Request codes that let onActivityResult tell a gallery pick apart from a crop result.
     */
    private int Req_Image = 101;
    private int Req_Crop = 102;

    /**
     * Static, so these outlive this activity; the red mask and its point list must be cleared
     * whenever a new image or session begins.
     */
    public static Bitmap redBitmap;
    public static ArrayList<PointF> allredpath = new ArrayList<>();
    public static int bitwidth, bitheight;

    InterstitialAd interstitialAd;
    MediaScannerConnection scannerConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_auto_blur_page);

        // init must run before resize and click, because both use the views it looks up.
        path = getIntent().getStringExtra("path");
        init();
        resize();
        click();
        loadInterstitial();

        // Resets mask state that may remain from an earlier instance of this page, since the
        // fields are static.
        allredpath.clear();
        redBitmap = null;

        mainBitmap = SYLAZA_MainActivity.mainBitmap == null ? null : Bitmap.createBitmap(SYLAZA_MainActivity.mainBitmap);
        // savedBitmap is filled before any processing ends, so Next has something to save even if
        // no blur pass has finished.
        savedBitmap = mainBitmap == null ? null : Bitmap.createBitmap(mainBitmap);
        SYLAZAImageEngine = new SYLAZA_ImageEngine();
        // Each finished stroke re-runs the whole blur and engine pass on mainBitmap, using the
        // stroke's points and the current blur level.
        SYLAZABrushView.setDrawFinishedHadler(new SYLAZA_BrushView.DrawFinishedHadler() {
            @Override
            public void finish(Set<PointF> points) {
                startProcessingAsyncBlur(mainBitmap, seekblur.getProgress(), points);
            }
        });

        setimg.setImageBitmap(mainBitmap);

        if (mainBitmap == null) {
            SYLAZA_MyUtils.Toast(cn, "Image Issue");
        } else {

            SYLAZABrushView.setImageBitmap(mainBitmap);

            // First pass with an empty point set, so the preview appears before the user touches
            // anything.
            startProcessingAsyncBlur(mainBitmap, seekblur.getProgress(), new HashSet<PointF>());

            seekblur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Work happens only when the drag ends, so one slide of the bar triggers a single
                // blur pass rather than one per step.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    startProcessingAsyncBlur(mainBitmap, seekBar.getProgress(), new HashSet<PointF>());
                }
            });
            seekradius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The radius goes to both the view and the engine so that what is drawn
                    // matches what is processed.
                    SYLAZABrushView.setRadius(seekBar.getProgress());
                    SYLAZAImageEngine.setBrushRadius(seekBar.getProgress());
                }
            });

            SYLAZABrushView.setGravity(4);

            // Simulates a tap to set the starting brush mode and the button highlighting through
            // the same code the button uses.
            btnblur.performClick();

        }
    }

    /**
     * Maps the bar value to a blur radius as blursize * 25 / 51 in integer arithmetic, so 51 gives
     * 25, 10 gives 4 and 0 gives 0, which is then raised to 1. The blur runs on the calling thread
     * before the background task starts.
     */
    protected void startProcessingAsyncBlur(Bitmap bitmap, int blursize, Set<PointF> selectedPoints) {
        layprogress.setVisibility(View.VISIBLE);

        int pro = (blursize * 25) / 51;
        if (pro < 1) pro = 1;

        Log.e("AAA", "blur val : " + pro);

        Bitmap blurredBitmap = SYLAZA_FastBlur.blurBitmap(bitmap, pro, cn);

        startProcessingAsync(bitmap, blurredBitmap, selectedPoints);

    }

    /**
     * The engine size is read from seekblur at call time, not taken from the blursize argument.
     */
    protected void startProcessingAsync(Bitmap originalBitmap, Bitmap blurredBitmap, Set<PointF> selectedPoints) {

        AssetManager assets = getAssets();
        final int progress = seekblur.getProgress();

        new AsyncTask<Bitmap, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Bitmap... bitmaps) {

                // The engine is set up lazily, once, on the background thread the first time a
                // pass runs.
                if (!SYLAZAImageEngine.isInitialized()) {
                    SYLAZA_ImageEngine.initialize(assets, cn);
                }
                // the engine is always given an odd size
                return SYLAZAImageEngine.execute(originalBitmap, blurredBitmap, progress % 2 == 0 ? progress + 1 : progress, selectedPoints);


            }

            @Override
            protected void onPostExecute(Bitmap result) {
                Log.e("AAA", "done");

                Log.e("AAA", "All Red Path : " + allredpath.size());

                // The red mask is rebuilt when no points are stored or no mask exists: each stored
                // point is coloured on a bitwidth by bitheight canvas, which is then scaled to the
                // result's size so it lines up when drawn at 0,0.
                if (allredpath.size() <= 0 || redBitmap == null) {
                    redBitmap = Bitmap.createBitmap(bitwidth, bitheight, Bitmap.Config.ARGB_8888);

                    for (PointF point : allredpath) {
                        redBitmap.setPixel((int) point.x, (int) point.y, cn.getResources().getColor(R.color.redmask));
                    }
                    redBitmap = SYLAZA_ImageUtils.scaleBitmap(redBitmap, result.getWidth(), result.getHeight());
                }

                // savedBitmap is what Next writes to storage, so it always follows the latest
                // finished pass.
                savedBitmap = Bitmap.createBitmap(result);

                setimg.setImageBitmap(result);

                // The brush layer shows the unblurred mainBitmap with the red mask on top, while
                // setimg shows the processed result.
                Bitmap bmOverlay = Bitmap.createBitmap(result.getWidth(), result.getHeight(), result.getConfig());
                Canvas canvas = new Canvas(bmOverlay);
                canvas.drawBitmap(mainBitmap, new Matrix(), null);
                canvas.drawBitmap(redBitmap, 0, 0, null);
                SYLAZABrushView.setImageBitmap(bmOverlay);

                layprogress.setVisibility(View.GONE);
            }

        }.execute(originalBitmap);
    }

    /**
     * Takes View visibility constants; the brush view is shown and hidden together with the brush
     * controls.
     */
    void manageVisiblinty(int seek, int brush) {
        layseekblur.setVisibility(seek);
        laybrush.setVisibility(brush);
        SYLAZABrushView.setVisibility(brush);
    }

    void click() {
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When an ad is ready, the save or brush toggle is put off until the ad closes;
                // otherwise the same steps run at once below.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            // While brush mode is on, Next only toggles brush mode off and returns
                            // to the blur slider instead of saving.
                            if (isbrushon) {
                                btnbrush.performClick();
                            } else {
                                // saveBitmap returns the stored file's path, or null when saving
                                // fails.
                                final String path = SYLAZA_MyUtils.saveBitmap(cn, savedBitmap, "Img_");

                                if (path != null) {
                                    SYLAZA_MyUtils.Toast(cn, "Image Saved");
                                    // After connecting, the scanner scans the new file; when the
                                    // scan completes it disconnects and opens the creation page
                                    // with the scanned path, then closes this page.
                                    scannerConnection = new MediaScannerConnection(cn, new MediaScannerConnection.MediaScannerConnectionClient() {
                                        @Override
                                        public void onMediaScannerConnected() {
                                            Log.e("AAA", "scan connect");
                                            scannerConnection.scanFile(path, SYLAZA_MyUtils.getMimeType(path));
                                        }

                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {

                                            scannerConnection.disconnect();
                                            // Here path is the callback's parameter, which hides
                                            // the outer path.
                                            startActivity(new Intent(cn, SYLAZA_MyCreationPage.class).putExtra("path", path));
                                            finish();
                                        }
                                    });
                                    scannerConnection.connect();
                                } else {
                                    SYLAZA_MyUtils.Toast(cn, "Image not Saved");
                                }

                            }
                        }
                    });
                    interstitialAd.show();
                } else {

                    if (isbrushon) {
                        btnbrush.performClick();
                    } else {
                        final String path = SYLAZA_MyUtils.saveBitmap(cn, savedBitmap, "Img_");

                        if (path != null) {
                            SYLAZA_MyUtils.Toast(cn, "Image Saved");
                            scannerConnection = new MediaScannerConnection(cn, new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {
                                    Log.e("AAA", "scan connect");
                                    scannerConnection.scanFile(path, SYLAZA_MyUtils.getMimeType(path));
                                }

                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                    scannerConnection.disconnect();
                                    startActivity(new Intent(cn, SYLAZA_MyCreationPage.class).putExtra("path", path));
                                    finish();
                                }
                            });
                            scannerConnection.connect();
                        } else {
                            SYLAZA_MyUtils.Toast(cn, "Image not Saved");
                        }

                    }
                }

            }
        });

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnerase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                brushMode = SYLAZA_ImageEngine.BrushMode.BLUR;
                SYLAZAImageEngine.setBrushMode(brushMode);
                btnblur.setImageResource(R.drawable.blur);
                btnerase.setImageResource(R.drawable.erase_h);
                seterasetextcolor.setTextColor(cn.getResources().getColor(R.color.orange2));
                setblurtextcolor.setTextColor(Color.WHITE);
            }
        });
        btnblur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                brushMode = SYLAZA_ImageEngine.BrushMode.ERASER;
                SYLAZAImageEngine.setBrushMode(brushMode);
                btnblur.setImageResource(R.drawable.blur_h);
                btnerase.setImageResource(R.drawable.erase);
                setblurtextcolor.setTextColor(cn.getResources().getColor(R.color.orange2));
                seterasetextcolor.setTextColor(Color.WHITE);
            }
        });
        btnbrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between the blur slider panel and the brush panel, then records the new
                // state.
                if (isbrushon == false) {
                    btnbrush.setImageResource(R.drawable.brush_on);
                    manageVisiblinty(View.GONE, View.VISIBLE);
                } else {
                    btnbrush.setImageResource(R.drawable.brush_off);
                    manageVisiblinty(View.VISIBLE, View.GONE);
                }
                isbrushon = !isbrushon;
            }
        });
        // swallows clicks while processing
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btngallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SYLAZA_MyUtils.pickImagefromGallery(SYLAZA_AutoBlurPage.this, Req_Image);
            }
        });
    }


    @Override
    protected void onActivityResult(int reqcode, int rescode, @Nullable Intent data) {
        super.onActivityResult(reqcode, rescode, data);
        // A gallery pick decodes the file into mainBitmap and into the shared
        // SYLAZA_MainActivity.mainBitmap, then opens the crop page.
        if (reqcode == Req_Image && rescode == RESULT_OK && data != null) {
            try {

                final String path = SYLAZA_MyUtils.getRealPathFromURI(SYLAZA_AutoBlurPage.this, data.getData());
                mainBitmap = SYLAZA_ImageUtils.decodeBitmapFromFile(path);
                SYLAZA_MainActivity.mainBitmap = SYLAZA_ImageUtils.decodeBitmapFromFile(path);

                startActivityForResult(new Intent(cn, SYLAZA_CropPage.class), Req_Crop);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while resolving or decoding the picked image ends up here.
                SYLAZA_MyUtils.Toast(cn, "Please Select Another Image");
            }
        } else if (reqcode == Req_Crop && rescode == RESULT_OK) {
            // After a crop, the shared bitmap becomes the working image, the old mask is dropped
            // and a fresh pass runs with no painted points.
            if (SYLAZA_MainActivity.mainBitmap != null) {

                allredpath.clear();
                redBitmap.recycle();
                redBitmap = null;

                mainBitmap = SYLAZA_MainActivity.mainBitmap;
                setimg.setImageBitmap(mainBitmap);
                SYLAZABrushView.setImageBitmap(mainBitmap);
                startProcessingAsyncBlur(mainBitmap, seekblur.getProgress(), new HashSet<PointF>());
            } else {
                SYLAZA_MyUtils.Toast(cn, "Image Issue");
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Leaving is blocked while a processing pass is visible, so a running task does not
        // outlive the page.
        if (layprogress.getVisibility() == View.VISIBLE) {
            SYLAZA_MyUtils.Toast(cn, "Please Complete Process");
        } else {

            // The static mask is cleared before leaving so the next session starts empty.
            allredpath.clear();
            redBitmap.recycle();
            redBitmap = null;

            super.onBackPressed();
        }
    }

    void init() {
        setimg = findViewById(R.id.setimg);
        seekblur = findViewById(R.id.seekblur);
        layprogress = findViewById(R.id.layprogress);
        SYLAZABrushView = findViewById(R.id.brushview);
        btnbrush = findViewById(R.id.btnbrush);
        laybrush = findViewById(R.id.laybrush);
        layseekblur = findViewById(R.id.layseekblur);
        btnblur = findViewById(R.id.btnblur);
        btnerase = findViewById(R.id.btnerase);
        seekradius = findViewById(R.id.seekradius);
        layimage = findViewById(R.id.layimage);
        btnback = findViewById(R.id.btnback);
        btnnext = findViewById(R.id.btnnext);
        settitle = findViewById(R.id.settitle);
        settitle.setText("Auto Blur");
        btngallery = findViewById(R.id.btngallery);
        rarrow = findViewById(R.id.rarrow);
        setblurtextcolor = findViewById(R.id.setblurtextcolor);
        seterasetextcolor = findViewById(R.id.seterasetextcolor);
    }

    void resize() {
        // The top bar buttons share one square size, and the four tool buttons share a larger one.
        LinearLayout.LayoutParams param = SYLAZA_MyUtils.getParamsLSquare(cn, 60);
        btnback.setLayoutParams(param);
        btnnext.setLayoutParams(param);
        rarrow.setLayoutParams(param);

        param = SYLAZA_MyUtils.getParamsLSquare(cn, 107);
        btnbrush.setLayoutParams(param);
        btngallery.setLayoutParams(param);
        btnblur.setLayoutParams(param);
        btnerase.setLayoutParams(param);

    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        // An ad is requested only when this flag is set; otherwise isLoaded stays false and Next
        // saves directly.
        if (SYLAZA_MainActivity.isfromplay) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        }
    }
}
