// Stand-in for Flurry Analytics (com.flurry.android, an analytics service): records nothing and
// sends nothing. With logging on, events are only written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        if (logEnabled) {
            Log.println(logLevel, TAG, "logEvent: " + eventId + " " + params);
        }
    }

    public static class Builder {
        private boolean logEnabled;
        private int logLevel = Log.WARN;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        // No crash is captured: there is no service to send it to.
        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
        }
    }
}
