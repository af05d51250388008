// Stand-in for the Smart AdServer SDK's ad view (an ad service, not rebuilt): it shows nothing,
// and a load reports failure through its handler, as with no ad server.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends View {

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private static String baseUrl;
    private View loaderView;
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<OnStateChangeListener>();

    public SASAdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setLoaderView(View loaderView) {
        this.loaderView = loaderView;
    }

    /**
     * Listeners are kept but never called.
     */
    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
            AdResponseHandler handler, int timeout) {
        // Fails before loadAd returns and ignores the timeout and targeting, whereas the SDK
        // answers after its network request.
        if (handler != null) {
            handler.adLoadingFailed(new Exception("no ad server at " + baseUrl));
        }
    }
}
