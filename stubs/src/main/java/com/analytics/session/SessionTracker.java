// Stand-in for the event analytics service, which can't be had here: it sends nothing and
// writes each session step and event to the Android log.
package com.analytics.session;

import android.content.Context;
import android.util.Log;

public class SessionTracker {

    private static final String TAG = "SessionTracker";

    public static void setDistributionChannel(String channel) {
        Log.i(TAG, "channel " + channel);
    }

    public static void setAppVersion(String version) {
        Log.i(TAG, "version " + version);
    }

    public static void startSession(Context context, String appId) {
        Log.i(TAG, "session start " + appId);
    }

    public static void endSession(Context context) {
        Log.i(TAG, "session end");
    }

    public static void flush() {
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, String value, String label) {
        Log.i(TAG, event + " " + value + " " + label);
    }
}
