/*
 * Stand-in for the Crashlytics NDK kit, which no registry serves. The app has no native code
 * here, so there are no native crashes to catch; the kit only notes that it started. Java crashes
 * are handled by the Crashlytics stand-in.
 */
package com.crashlytics.android.ndk;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.crashlytics-ndk";
    }

    @Override
    protected void onInitialize(Context context) {
        Log.d("CrashlyticsNdk", "No native libraries to watch");
    }
}
