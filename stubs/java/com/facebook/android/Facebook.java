// Stand-in for the old Facebook SDK's Facebook class (a sign-in service, not rebuilt). There is no
// login server: authorize signs in at once.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = "token_" + System.currentTimeMillis();
        accessExpires = 0;
        listener.onComplete(new Bundle());
    }

    /**
     * Makes no network call: the reply is made up from the graph path and the time, unlike the
     * SDK, which calls the Graph API.
     */
    public String request(String graphPath, Bundle parameters, String httpMethod) throws java.io.IOException {
        return "{\"id\":\"" + graphPath + "_" + System.currentTimeMillis() + "\"}";
    }
}
