/*
 * Holds one process-wide instance that creates and caches one Google Analytics Tracker per Target,
 * built from the track_app XML configuration. initialize must run before getInstance, or
 * getInstance throws. Calling initialize again replaces the instance, and the new instance starts
 * with no cached trackers. The static methods lock on the class and get locks on the instance.
 */
package com.app.framework;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import medicine.medsonway.R;

/**
 * Keeps one Analytics tracker per target for the application that last called initialize.
 */
public final class AnalyticsTrackers {

	public enum Target {
		APP
	}

	private static AnalyticsTrackers sInstance;

	private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
	private final Context mContext;

	private AnalyticsTrackers(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized void initialize(Context context) {
		sInstance = new AnalyticsTrackers(context);
	}

	public static synchronized AnalyticsTrackers getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}
		return sInstance;
	}

	public synchronized Tracker get(Target target) {
		// A tracker is built only on the first request for a target; later calls return the cached
		// one.
		if (!mTrackers.containsKey(target)) {
			switch (target) {
				case APP:
					mTrackers.put(target, GoogleAnalytics.getInstance(mContext).newTracker(R.xml.track_app));
					break;
				default:
					throw new IllegalArgumentException("Unhandled analytics target " + target);
			}
		}
		return mTrackers.get(target);
	}
}
