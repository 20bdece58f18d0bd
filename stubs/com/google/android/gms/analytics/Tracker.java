/*
 * Stand-in for the Google Analytics tracker (see GoogleAnalytics): hits are logged and kept in
 * memory instead of being sent to the analytics service.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "tracker " + configResId + " hit " + hit);
        hits.add(hit);
    }

    /** The hits sent so far. */
    public List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(hits);
    }
}
