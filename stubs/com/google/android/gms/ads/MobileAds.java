/*
 * initialize does nothing here.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt: it never fills an ad. */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
