// Stand-in for the ad library's listener: ads are not rebuilt here, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
