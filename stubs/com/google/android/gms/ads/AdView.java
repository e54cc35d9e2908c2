// Stand-in for the ad library's banner view: ads are not rebuilt here, so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever loaded, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), 0);
    }

    /**
     * A no-op here; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
