// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), an outside service that
// is not rebuilt. It sends nothing anywhere: sessions and events only go to the debug log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start (not sent)");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end (not sent)");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, eventId + " " + parameters + " (not sent)");
    }
}
