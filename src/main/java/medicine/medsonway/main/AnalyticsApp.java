/*
 * Application subclass that installs multidex before anything else, starts crash reporting and
 * analytics when the process starts, and exposes a shared Volley request queue and analytics
 * tracker, both created on first use. onCreate stores this instance for getInstance, so
 * getRequestQueue depends on onCreate having run. onCreate also records the installed version name
 * in the "Meds" preferences and compares it with a stored "newversion" using value(). Last, it
 * installs a default uncaught-exception handler that relaunches LandingActivityMaterial and then
 * hands the crash to the handler that was in place before.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.framework.AnalyticsTrackers;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class AnalyticsApp extends Application{

	 public static final String TAG = AnalyticsApp.class.getSimpleName(); 
	  public static AnalyticsApp mInstance;
	  public static RequestQueue mRequestQueue;
	private Tracker mTracker;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
		
	}
	  /**
	   * Built on the first call from the instance set in onCreate, then reused for every later
	   * request.
	   */
	  public RequestQueue getRequestQueue() {
		    if (mRequestQueue == null) {
		      mRequestQueue = Volley.newRequestQueue(getInstance());
		    }
		 
		    return mRequestQueue;
		  }
	  
	  
	  public <T> void addToRequestQueue(Request<T> req, String tag) {
		    // TextUtils.isEmpty treats null and "" alike, so an untagged request gets TAG and can
		    // still be cancelled as a group through RequestQueue.cancelAll.
		    req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		    getRequestQueue().add(req);
		  }
	  
	@Override
	public void onCreate() {
		super.onCreate();
		// This must run before the default handler is read further down, so that the handler read
		// there is the one Crashlytics installs.
		Fabric.with(this, new Crashlytics(),new CrashlyticsNdk());		
		mInstance=this;
	        mInstance = this;
	        AnalyticsTrackers.initialize(this);
	        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
	        
			try {
			    
				Log.e(AnalyticsApp.class.getName(), "i m in oncreate");
				// "Meds" is the same preference file the activities open under their PREF field.
				final SharedPreferences sp=getApplicationContext().getSharedPreferences("Meds", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = sp.edit();
				// A NameNotFoundException here, or a NumberFormatException from value() on a
				// non-numeric version part, jumps to the catch below, and the crash handler is
				// then never installed.
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(
						"medicine.medsonway", 0);
				String version = pInfo.versionName;
				editor.putString("version_name", version);
				// With the "0.0" default, value() gives 0*100+0 = 0.
				String newversion =sp.getString("newversion", "0.0");
				boolean updateflag=sp.getBoolean("update_flag", false);
				
				if(value(version)==value(newversion) && updateflag){
					editor.putBoolean("update_flag", true);
				}
				editor.commit();
				
				//This code is using to redirect on main activity when app is crushed; the crash then
				// goes on to the handler set before (the crash reporter's), which ends the process.
				final Thread.UncaughtExceptionHandler crashReporter = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler() {
				    @Override
				    public void uncaughtException(Thread thread, Throwable ex) {
				        Log.e(AnalyticsApp.class.getName(), ex.getMessage(), ex);
						// Only a thread with a looper can show a toast.
						if (Looper.myLooper() != null) {
							Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
						}
				        Intent mStartActivity = new Intent(getApplicationContext(),LandingActivityMaterial.class);
				        // NEW_TASK is required when starting an activity from the application
				        // context. CLEAR_TASK empties the existing task, so the landing screen
				        // becomes its only activity.
				        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        startActivity(mStartActivity);
				        crashReporter.uncaughtException(thread, ex);
				    }
				});
			} catch (Exception e) {
				Log.e(AnalyticsApp.class.getName(), e.getMessage(), e);
			}
	}
	/**
	 * Synchronized so that concurrent first callers all share one tracker, which is configured
	 * from R.xml.track_app.
	 */
	synchronized public Tracker getDefaultTracker() {
	    if (mTracker == null) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	        mTracker = analytics.newTracker(R.xml.track_app);
	    }
	    return mTracker;
	}
	  /**
	   * Returns null until onCreate has run.
	   */
	  public static synchronized AnalyticsApp getInstance() {
		    return mInstance;
		  }
	// Turns a dotted version string into a comparable number, two decimal digits per part
	private long value(String string) {
		  string = string.trim();
		  if (string.contains(".")) {
		    final int index = string.lastIndexOf(".");
		    // Example "1.2.3": the last dot splits off "1.2" and "3". value("1.2") gives 1*100+2 =
		    // 102, and the result is 102*100+3 = 10203. Distinct versions map to distinct numbers
		    // only while every part after the first stays below 100.
		    return value(string.substring(0, index)) * 100
		        + value(string.substring(index + 1));
		  } else {
		    return Long.valueOf(string);
		  }
	}
}
