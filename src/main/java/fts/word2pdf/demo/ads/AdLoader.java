package fts.word2pdf.demo.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.c_2;

import fts.word2pdf.demo.R;

/**
 * Loads an ad into the ad view of a dialog's layout.
 */
public class AdLoader {
    public AdLoader(Context context) {
    }

    public void attach(View root) {
        NativeExpressAdView adView = root.findViewById(R.id.adView);
        adView.a(new c_2.a().a());
    }
}
