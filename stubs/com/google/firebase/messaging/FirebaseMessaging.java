/*
 * Stand-in for Firebase Messaging's topic API, which no registry serves. There is no push service
 * to subscribe with, so subscriptions are kept locally in the app's SharedPreferences
 * ("firebase_messaging", key "topics").
 */
package com.google.firebase.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Records the subscription to the topic. */
    public synchronized void subscribeToTopic(String topic) {
        Context context = applicationContext();
        if (context == null) {
            Log.w("FirebaseMessaging", "No application context; topic " + topic + " not recorded");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        // Any topic string is stored without a check, unlike Firebase, which rejects topic names
        // outside its allowed pattern.
        if (topics.add(topic)) {
            prefs.edit().putStringSet("topics", topics).commit();
        }
        Log.d("FirebaseMessaging", "Subscribed to topic " + topic);
    }

    /** The running application, found the same way as in the FirebaseInstanceId stand-in. */
    @SuppressLint("PrivateApi")
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
