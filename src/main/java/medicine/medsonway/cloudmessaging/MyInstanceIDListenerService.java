/*
 * Reacts to a refreshed Firebase instance token by posting it, with the stored email and the
 * device's ANDROID_ID, to the server's user-notify1.php endpoint. onTokenRefresh loads the
 * preferences and editor first, because the response listener in sendRegistrationToServer writes
 * through them later. On a successful reply the token and an email-plus-token value are saved
 * locally.
 */
package medicine.medsonway.cloudmessaging;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import medicine.medsonway.BusinessObject.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";
    private SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    private SharedPreferences sharedPreferences;

    @Override
    public void onTokenRefresh() {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = getSharedPreferences(Utilities.PREF, MODE_PRIVATE);
        editor = preferences.edit();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String token) {
        try {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jobject = new JSONObject();
            // Falls back to an empty string when no email has been stored.
            jobject.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
            jobject.put("fcmno", token);
            jobject.put("device_id", android_id);
            Log.d("msgsgs  ", jobject.toString());
            // Volley sends the request in the background and calls one of the two listeners when
            // it ends.
            JsonObjectRequest mJsonOBJreq = new JsonObjectRequest(Request.Method.POST, Utilities.URL + "user-notify1.php", jobject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // getString throws JSONException if "msg" is absent, which skips the saves
                        // below, so a token is stored only after a reply containing "msg".
                        String msg = "" + response.getString("msg");

                        Log.d("msgsgs  ", response.getString("msg"));

                        editor.putString(Utilities.GCMTOKAN, token);
                        editor.putString(Utilities.EMAILFCMTOKAN, preferences.getString(Utilities.KEY_EMAIL, "") + token);
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged; nothing is saved and no new attempt is made
                    // here.
                    Log.d("msgsgs  ", error.toString());
                }
            });
            // Each attempt waits up to 9000 ms, with Volley's default retry count and backoff
            // multiplier.
            mJsonOBJreq.setRetryPolicy(new DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(mJsonOBJreq);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
