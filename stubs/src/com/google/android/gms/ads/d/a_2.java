/* Stand-in for the ads SDK's reward item (shrunk name a_2), handed to the listener's a(a_2). */
package com.google.android.gms.ads.d;

public class a_2 {
}
