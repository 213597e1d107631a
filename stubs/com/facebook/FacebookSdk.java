// Stand-in for the Facebook SDK: only the two calls this app makes.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Initializes nothing, unlike the real SDK.
     */
    public static void sdkInitialize(Context context) {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
