/*
 * Stand-in for Google Analytics (play-services-analytics): no served version loads beside the
 * Play services 16 libraries that the app uses, and the analytics service is not reachable here.
 * It makes trackers that keep their hits on the device (see Tracker).
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    /** A tracker configured by the given XML resource, which must exist. */
    public Tracker newTracker(int configResId) {
        // Only checks that the resource exists. Its settings are not read, unlike the SDK, which
        // configures the tracker from them.
        context.getResources().getXml(configResId).close();
        return new Tracker(configResId);
    }

    /**
     * Only logs here. The SDK passes the start to trackers with automatic activity tracking.
     */
    public void reportActivityStart(Activity activity) {
        Log.i("Analytics", "activity start " + activity.getClass().getName());
    }
}
