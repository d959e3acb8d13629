/*
 * Stand-in for the ads SDK's entry point (shrunk name i; an ad service is not rebuilt):
 * a(context, appId) does nothing here; a(context) gives the rewarded video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.d.b;

public class i {
    public static void a(Context context, String appId) {
    }

    public static b a(Context context) {
        return new b();
    }
}
