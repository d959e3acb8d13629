/*
 * Stand-in for the ads SDK's rewarded video listener (shrunk name c). What each method means here:
 * b() loaded, a(int) failed to load, c() opened, d() started, a(a_2) rewarded (the viewer watched
 * to the end), a() closed, e() left the application.
 */
package com.google.android.gms.ads.d;

public interface c {
    void a();

    void b();

    void a(int errorCode);

    void c();

    void d();

    void e();

    void a(a_2 reward);
}
