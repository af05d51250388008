// Stand-in for the older Smart AdServer library's interstitial (an ad service, not rebuilt): it shows nothing.
package com.smartadserver.library;

import android.content.Context;

public class SmartAdServerAdInterstitialView extends SmartAdServerAdView {

    public interface SmartAdServerAdInterstitialViewDelegate {
        void onAppear(SmartAdServerAdInterstitialView interstitialView);

        void onDisappear(SmartAdServerAdInterstitialView interstitialView);
    }

    public SmartAdServerAdInterstitialView(Context context) {
        super(context);
    }
}
