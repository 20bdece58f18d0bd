/*
 * Stand-in for Firebase Instance ID, which no registry serves. There is no Firebase backend here,
 * so the token is made locally: a random UUID created on first use and kept in the app's
 * SharedPreferences ("firebase_instance_id"), so it stays the same across restarts and the app's
 * own registration code (which sends it to the app server) runs as it would with a real token.
 */
package com.google.firebase.iid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {

    static final String PREFS = "firebase_instance_id";
    static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Returns this installation's token, creating and storing it on first use. Returns null, as
     * the SDK does before registration, when no application context can be found.
     */
    public synchronized String getToken() {
        Context context = applicationContext();
        if (context == null) {
            Log.w("FirebaseInstanceId", "No application context; token not available yet");
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // The SDK may return null until its token is fetched. Here the token is made at once
            // on the calling thread.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * The SDK is handed the application by its init provider; the stand-in has no manifest entry
     * of its own, so it asks the framework for the running application.
     */
    @SuppressLint("PrivateApi")
    static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
