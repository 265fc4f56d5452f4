// Stand-in for Flurry Analytics (com.flurry.android, an analytics service): records nothing and
// sends nothing, so its settings have nothing to act on.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> params) {
    }

    public static class Builder {

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
