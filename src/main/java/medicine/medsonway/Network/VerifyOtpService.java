/*
 * Background job that sends the saved email and OTP to the server's email OTP check and, on
 * success, marks the user as verified in shared preferences. onHandleIntent reads both values from
 * the file named by PREF, queues a Volley POST on the app-wide request queue, and returns. The
 * reply arrives later in the listener, which stores "verified", clears the saved OTP and stops the
 * service. On a network or server error the service stops without changing preferences.
 */
package medicine.medsonway.Network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.AnalyticsApp;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOtpService extends IntentService {
    public SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Name of the preferences file that the email, the OTP and the verified flag are read from and
     * written to.
     */
    private String PREF = "Meds";

    public VerifyOtpService() {
        super(VerifyOtpService.class.getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to restart the service if it is killed. super is still
        // called so the intent reaches onHandleIntent, which reads only preferences and not the
        // intent.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
            editor = preferences.edit();
            try {
                RequestQueue rQueue = AnalyticsApp.getInstance().getRequestQueue();

                JSONObject params = new JSONObject();
                params.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                // An empty string is sent when no OTP has been saved.
                params.put("otp", preferences.getString("otp", ""));
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                        medicine.medsonway.BusinessObject.Utilities.URL + "verify_email_otp.php",
                        params,
                        new com.android.volley.Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // "msg" is read before the check, so a reply without it throws
                                    // here and leaves the user unverified.
                                    Log.d("msgsgs  ", response.getString("msg"));
                                    if (response.getString("response").equalsIgnoreCase("success")) {
                                        editor.putString(Utilities.VERIFY_NUMBER, "verified");
                                        // The OTP is cleared so the same code is not sent again.
                                        editor.putString("otp", "");
                                        // commit writes synchronously, so the flag is stored
                                        // before the service is stopped.
                                        editor.commit();
                                        stopService(new Intent(VerifyOtpService.this.getApplication(), VerifyOtpService.class));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("msgsgs  ", error.toString());
                                stopService(new Intent(VerifyOtpService.this.getApplication(), VerifyOtpService.class));

                            }
                        }
                );
                // Each attempt times out after 9000 ms. The retry count and backoff keep Volley's
                // defaults.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(9000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The request is only queued here. onHandleIntent returns at once, and the
                // listeners run when the reply or error arrives.
                rQueue.add(jsObjRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
        }
    }
}
