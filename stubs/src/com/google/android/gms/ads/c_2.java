/* Stand-in for the ads SDK's ad request (shrunk name c_2) and its builder a. */
package com.google.android.gms.ads;

public class c_2 {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
