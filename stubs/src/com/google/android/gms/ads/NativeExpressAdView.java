/* Stand-in for the ads SDK's native ad view: a(request) "loads" a visible "Ad" placeholder. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request and shows a fixed "Ad" label, where the SDK fetches a real ad.
     */
    public void a(c_2 request) {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setPadding(0, 24, 0, 24);
        placeholder.setBackgroundColor(0xFFFFF59D);
        placeholder.setTextColor(0xFF212121);
        addView(placeholder);
    }
}
