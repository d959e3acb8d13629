/*
 * Stand-in for the ads SDK's entry point (shrunk name i; an ad service is not rebuilt):
 * a(context, appId) initialises, a(context) gives the rewarded video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.d.b;

public class i {
    private static String applicationId;

    public static void a(Context context, String appId) {
        applicationId = appId;
    }

    public static b a(Context context) {
        return new b();
    }
}
