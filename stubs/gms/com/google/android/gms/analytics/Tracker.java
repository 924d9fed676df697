// Stand-in for a Google Analytics tracker (not served by any registry): a hit goes to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) { this.trackingId = trackingId; }

    public void send(Map<String, String> hit) { Log.i("Analytics", trackingId + " " + hit); }
}
