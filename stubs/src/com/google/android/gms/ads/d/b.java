/*
 * Stand-in for the ads SDK's rewarded video ad (shrunk name b; an ad service is not rebuilt).
 * a(listener) sets the listener (see c for what each callback means); a(unitId, request) loads, so
 * b() turns true; a() shows the loaded ad (opened, started). The reward is part of the app's trial
 * gate, so this stand-in never grants it by itself: only a test's call to viewerWatchedToEnd()
 * reports the reward a(a_2), then the closing a(). a/b/c(Context), pause/resume/destroy, do nothing.
 */
package com.google.android.gms.ads.d;

import android.content.Context;

import com.google.android.gms.ads.c_2;

public class b {
    private c listener;
    private boolean loaded;
    private boolean showing;

    public void a(c listener) {
        this.listener = listener;
    }

    public boolean b() {
        return loaded;
    }

    public void a(String adUnitId, c_2 request) {
        loaded = true;
        // Reports loaded at once inside this call, while the SDK loads asynchronously.
        listener.b();
    }

    public void a() {
        if (loaded) {
            loaded = false;
            showing = true;
            listener.c();
            listener.d();
        }
    }

    /** The test's call: the viewer has watched the shown ad to the end. */
    public void viewerWatchedToEnd() {
        if (showing) {
            showing = false;
            listener.a(new a_2());
            listener.a();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }

    public void c(Context context) {
    }
}
