// Stand-in for the Facebook SDK's app events (com.facebook.appevents, it serves the ads): records nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
