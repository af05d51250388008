// Stand-in for the Facebook SDK's feed dialog (a sign-in service, not rebuilt). There is no feed
// server: showing the dialog keeps the post it was given and completes with a new post id.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }

    private static final List<Bundle> posts = new ArrayList<Bundle>();
    private final Bundle params;
    private final OnCompleteListener listener;

    private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
        super(context);
        this.params = params;
        this.listener = listener;
    }

    /** The posts made through feed dialogs, oldest first. */
    public static List<Bundle> getPosts() {
        return posts;
    }

    @Override
    public void show() {
        // super.show() is never called, so nothing is displayed and isShowing() stays false,
        // unlike the SDK's dialog, which displays a web page for the post.
        posts.add(params);
        Bundle values = new Bundle();
        values.putString("post_id", "post_" + posts.size());
        if (listener != null) {
            listener.onComplete(values, null);
        }
    }
}
