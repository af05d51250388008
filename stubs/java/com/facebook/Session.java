// Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt). There is no login
// server: opening a session for reading reports OPENED to its callbacks at once.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions;

        /**
         * The activity is ignored, and the permissions are kept but never read.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored and the callbacks run before this returns, whereas the SDK reports
     * OPENED later, once login completes.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(callback);
        return session;
    }

    public void openForRead(OpenRequest request) {
        open(request.callback);
    }

    private void open(StatusCallback callback) {
        addCallback(callback);
        state = SessionState.OPENED;
        for (StatusCallback c : new ArrayList<StatusCallback>(callbacks)) {
            c.call(this, state, null);
        }
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }
}
