// Stand-in for the ad library's request: ads are not rebuilt here, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
