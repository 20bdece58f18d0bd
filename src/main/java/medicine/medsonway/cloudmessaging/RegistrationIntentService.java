/*
 * Registers the device's Firebase token on a worker thread: onHandleIntent reads the token,
 * decides from stored preferences whether the server must be told, subscribes to the "medsonway"
 * topic, records whether these steps ran without an exception, and broadcasts
 * REGISTRATION_COMPLETE. sendRegistrationToServer posts the email, token and ANDROID_ID to
 * user-notify1.php and, on a reply containing "msg", saves the token and the email-plus-token
 * value. The preferences and editor are set at the start of onHandleIntent and are used later by
 * the response listener.
 */
package medicine.medsonway.cloudmessaging;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import medicine.medsonway.BusinessObject.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    /**
     * Same preferences file name that the message listener service writes to.
     */
    private String PREF = "Meds";
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    public SharedPreferences preferences;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call queues the intent for onHandleIntent; START_STICKY then asks the system
        // to recreate the service if its process is killed.
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = getSharedPreferences(PREF, MODE_PRIVATE);
        editor = preferences.edit();
        try {
           String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "Refreshed token: " + refreshedToken);
            String clientUniqueKey;
            // The first token is stored directly and sent to the server.
            if (preferences.getString("gcmToken", "").equalsIgnoreCase("")) {
                editor.putString(Utilities.GCMTOKAN, refreshedToken);
                editor.commit();
                Log.i(TAG, "GCM Registration Token: saved success");
                sendRegistrationToServer(refreshedToken);

            } else {
                // The server is told again only when the stored email-plus-token value is missing
                // or differs, ignoring case, from the current email followed by the token; if they
                // match, nothing is sent.
                clientUniqueKey = preferences.getString(Utilities.KEY_EMAIL, "");
                String newGCMToken = clientUniqueKey + refreshedToken;
                Log.i(TAG, "GCM Registration Token: " + refreshedToken);
                Log.e(TAG, "GCM Registration Token: ====> " + refreshedToken);
                Log.e(TAG, "GCM Registration Token: ====> " + newGCMToken);
                Log.e(TAG, "GCM Registration Token: ====> " + preferences.getString(Utilities.EMAILFCMTOKAN, ""));
                if (preferences.getString("emailToken", "").equalsIgnoreCase("")) {
                    sendRegistrationToServer(refreshedToken);
                    Log.i("Result : ", " " + refreshedToken);
                } else if( !preferences.getString("emailToken", "").equalsIgnoreCase(newGCMToken)){
                    sendRegistrationToServer(refreshedToken);
                    Log.i("Result : ", " " + refreshedToken);
                }
            }

            // Runs in every branch, so the device is subscribed to the "medsonway" topic even when
            // nothing is sent.
            subscribeTopics(refreshedToken);

            // Set once the request has been queued; it does not wait for the server's reply, so
            // true does not mean the server accepted the token.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

       // Sent whether registration succeeded or not; a receiver can tell the cases apart only
       // through SENT_TOKEN_TO_SERVER.
       Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(final String token) {
        try {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jobject = new JSONObject();
            jobject.put("email", preferences.getString(Utilities.KEY_EMAIL,""));
            jobject.put("fcmno", token);
            jobject.put("device_id", android_id);

            // On a reply containing "msg" both values are saved; a missing "msg" throws
            // JSONException and skips the saves.
            JsonObjectRequest mJsonOBJreq = new JsonObjectRequest(Request.Method.POST, Utilities.URL + "user-notify1.php", jobject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        String msg = "" + response.getString("msg");

                        Log.e("IntentService --->  ", "" + response.getString("msg"));

                        editor.putString(Utilities.GCMTOKAN, token);
                        editor.putString(Utilities.EMAILFCMTOKAN, preferences.getString(Utilities.KEY_EMAIL, "") + token);
                        editor.commit();

                    } catch (JSONException e) {
                        e.printStackTrace();}
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, so the stored values stay as they were.
                    Log.e("IntentService --->  ", "" + error.toString());
                }
            });
            // 9000 ms timeout per attempt, with Volley's default retry count and backoff.
            mJsonOBJreq.setRetryPolicy(new DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(mJsonOBJreq);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void subscribeTopics(String token) throws IOException {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        pubSub.subscribeToTopic("medsonway");
    }
}
