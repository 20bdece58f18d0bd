/*
 * Stand-in for the Crashlytics SDK, which no registry serves. There is no crash reporting
 * service here, so the kit records crashes locally: it installs an uncaught-exception handler
 * that writes the crash to the log and to files/crashlytics/last_crash.txt in the app's private
 * storage, then hands the exception on to the handler that was there before.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    protected void onInitialize(Context context) {
        final File dir = new File(context.getFilesDir(), "crashlytics");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                record(dir, thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    private static void record(File dir, Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        String report = "Crash in thread " + thread.getName() + " at " + System.currentTimeMillis() + "\n" + trace;
        Log.e(TAG, report);
        try {
            if (dir.isDirectory() || dir.mkdirs()) {
                FileWriter out = new FileWriter(new File(dir, "last_crash.txt"));
                try {
                    out.write(report);
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not save the crash report", e);
        }
    }
}
