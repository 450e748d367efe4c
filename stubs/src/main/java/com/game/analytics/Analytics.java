// Stand-in for the achievements service, which can't be had here: it sends nothing and
// writes each achievement id to the Android log.
package com.game.analytics;

import android.util.Log;

public class Analytics {

    private static Analytics instance = null;

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(String id) {
        Log.i("Analytics", "event " + id);
    }

    public void submitAchievement(String id) {
        Log.i("Analytics", "achievement " + id);
    }
}
