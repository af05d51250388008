// Stand-in for the older Smart AdServer library's banner (an ad service, not rebuilt): it shows nothing.
package com.smartadserver.library;

import android.content.Context;

public class SmartAdServerAdBannerView extends SmartAdServerAdView {

    public interface SmartAdServerAdBannerViewDelegate {
        void onExpand(SmartAdServerAdBannerView bannerView);

        void onUnexpand(SmartAdServerAdBannerView bannerView);
    }

    public SmartAdServerAdBannerView(Context context) {
        super(context);
    }
}
