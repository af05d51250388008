// Stand-in for the old Facebook SDK's dialog error (a sign-in service, not rebuilt).
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
