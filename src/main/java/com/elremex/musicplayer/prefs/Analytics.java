/*
 * Logs one event to the Flurry agent with a one-entry parameter map. A new map is made on each
 * call, so events share no state.
 */
package com.elremex.musicplayer.prefs;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a named action to the analytics service: the category is the event, the label its
 * "label" parameter.
 */
public class Analytics {

    public static void trackEvent(String category, String label) {
        Map<String, String> params = new HashMap<>();
        params.put("label", label);
        FlurryAgent.logEvent(category, params);
    }
}
