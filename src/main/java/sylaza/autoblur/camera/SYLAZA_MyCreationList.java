/*
 * Lists saved images from a folder on external storage named after the app, as a two-column grid.
 * Tapping one opens SYLAZA_MyCreationPage with its absolute path in the "path" extra. The list is
 * rebuilt in every onResume, so a file deleted on the preview page is gone from the grid on
 * return. A banner ad loads only when SYLAZA_MainActivity.isfromplay is set.
 */
package sylaza.autoblur.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import sylaza.autoblur.camera.AdFolder.SYLAZA_Ad_Creation;
import sylaza.autoblur.camera.UtilsFol.SYLAZA_MyUtils;

public class SYLAZA_MyCreationList extends AppCompatActivity {
    Context cn=this;
    File mainFile;
    RecyclerView recyclerView;
    ImageView btnback,btnnext;

    TextView settitle;
    ArrayList<File> allfile = new ArrayList<>();
    SYLAZA_Ad_Creation SYLAZAAd_creation;

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_my_creation_list);
        init();
        loadBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainFile = new File(Environment.getExternalStorageDirectory() + "/" + cn.getResources().getString(R.string.app_name));
        // listFiles gives null when the folder is missing or unreadable, which closes the screen.
        // An existing empty folder gives an empty grid instead.
        File[] files = mainFile.listFiles();
        if (files == null) {
            SYLAZA_MyUtils.Toast(cn, "No Images");
            finish();
        } else {
            allfile = new ArrayList<File>(Arrays.asList(files));
            // Sorted in place by SYLAZA_MyUtils before the adapter is built, so positions follow
            // that order.
            SYLAZA_MyUtils.sortArray(allfile);
            Log.e("AAA", "Total Images : " + allfile.size());
            // A new adapter is built on every resume rather than updating the old one, which picks
            // up files added or removed while away.
            SYLAZAAd_creation = new SYLAZA_Ad_Creation(cn, allfile, new SYLAZA_Ad_Creation.OnMyItemClick() {
                @Override
                public void OnClick(int pos, File ofile) {
                    SYLAZA_MyUtils.Toast(cn, ofile.getAbsolutePath());
                    startActivity(new Intent(cn, SYLAZA_MyCreationPage.class).putExtra("path", ofile.getAbsolutePath()));
                }
            });
            recyclerView.setAdapter(SYLAZAAd_creation);
        }
    }

    void init() {
        recyclerView=findViewById(R.id.recyclerView);

        btnback=findViewById(R.id.btnback);
        btnnext=findViewById(R.id.btnnext);
        btnnext.setVisibility(View.INVISIBLE);

        settitle = findViewById(R.id.settitle);
        settitle.setText("Creation");

        GridLayoutManager mLayoutManager = new GridLayoutManager(cn, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        int spanCount=2;
        // Spacing scales with screen width from 33 px at 1080 px. A 720 px wide screen gets 33 ×
        // 720 / 1080 = 22 px.
        int spacing=(33 * cn.getResources().getDisplayMetrics().widthPixels) / 1080;
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new SYLAZA_RVGridSpacing(spanCount, spacing, includeEdge));

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout.LayoutParams params1 = SYLAZA_MyUtils.getParamsLSquare(cn, 60);
        btnback.setLayoutParams(params1);
        btnnext.setLayoutParams(params1);


    }
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        // Banner ads are requested only when SYLAZA_MainActivity.isfromplay is set.
        if (SYLAZA_MainActivity.isfromplay) {
            AdRequest adRequest = ConsentSDK.getAdRequest(this);
            adView.loadAd(adRequest);
        }
    }
}
