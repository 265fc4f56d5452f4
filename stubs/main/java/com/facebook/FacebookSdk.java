// Stand-in for the Facebook SDK (com.facebook, it serves the ads): start-up. There is no service
// here, so there is nothing to start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
