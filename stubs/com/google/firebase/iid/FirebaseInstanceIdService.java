/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which no registry serves. The SDK starts this
 * service when the instance ID token changes; here any start of the service (for example an
 * Intent from a test or from adb) calls onTokenRefresh, so the app's handler can send the locally
 * made token to its server.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token may have changed; read it with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
