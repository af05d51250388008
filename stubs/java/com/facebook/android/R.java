// Stand-in for the Facebook SDK's own R class, as a library's R is merged into the app's.
package com.facebook.android;

public final class R {
    public static final class id {
        public static final int button = dorrevex.screens.R.id.button;
    }
}
