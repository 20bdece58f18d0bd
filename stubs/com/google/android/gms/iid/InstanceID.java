/*
 * Stand-in for Google Play services Instance ID (play-services-iid), which the app's Maven
 * dependencies do not include. There is no Google backend here, so tokens are made locally: one
 * random UUID per (authorizedEntity, scope) pair, created on first request and kept in the app's
 * SharedPreferences ("gms_instance_id").
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("gms_instance_id", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new InstanceID(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Returns the token for the pair, the same one on every call. The IOException of the SDK's
     * signature is kept; the stand-in does no network work and does not throw it.
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
