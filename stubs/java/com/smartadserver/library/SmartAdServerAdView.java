// Stand-in for the older Smart AdServer library's ad view (an ad service, not rebuilt): it shows nothing.
package com.smartadserver.library;

import android.content.Context;
import android.view.View;

public class SmartAdServerAdView extends View {

    public interface SmartAdServerAdViewDelegate {
        void onClick(SmartAdServerAdView view);

        void onAdDownloadComplete(SmartAdServerAdView view);

        void onAdDownloadFailed(SmartAdServerAdView view);

        void onAdImageDownloadComplete(SmartAdServerAdView view, boolean success);

        void onAdImageDownloadFailed(SmartAdServerAdView view, boolean success);
    }

    public SmartAdServerAdView(Context context) {
        super(context);
    }
}
