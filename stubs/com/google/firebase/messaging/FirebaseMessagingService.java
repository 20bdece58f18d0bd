/*
 * Stand-in for Firebase's FirebaseMessagingService, which no registry serves. There is no push
 * service here; a message is delivered by starting this service with an Intent whose string
 * extras are the message data ("from" names the sender), for example from a test or with
 * "adb shell am startservice ... --es title T --es body B". Each start becomes one
 * RemoteMessage passed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /** Called once for each message delivered to this service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            String from = null;
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value == null) {
                    continue;
                }
                if (key.equals("from")) {
                    from = value.toString();
                } else {
                    // Every other extra becomes data, while Firebase keeps its reserved keys, such
                    // as google.* ones, out of getData.
                    data.put(key, value.toString());
                }
            }
            onMessageReceived(new RemoteMessage(from, data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
