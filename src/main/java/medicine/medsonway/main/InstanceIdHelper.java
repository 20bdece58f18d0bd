/*
 * Fetches an InstanceID token on a background AsyncTask and saves it under
 * Utilities.KEY_REGISTER_ID in the "Meds" preferences. getGcmTokenInBackground returns the token
 * field right after starting the task, before the fetch finishes. So the returned value is
 * whatever an earlier fetch stored, which is null on the first call. The fresh token is only
 * available later, from the field or the preference.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import medicine.medsonway.BusinessObject.Utilities;

public class InstanceIdHelper {
    private Context mContext;
    public String token;

    /**
     * The ShippingInformation instance serves as the Context for InstanceID and SharedPreferences.
     */
    public InstanceIdHelper(ShippingInformation delegate) {
        mContext = delegate;
    }

    public String getGcmTokenInBackground(final String senderId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    InstanceID instanceID = InstanceID.getInstance(mContext);

                    // getToken blocks on the network, so it must stay off the main thread. "GCM" is
                    // the messaging scope (GoogleCloudMessaging.INSTANCE_ID_SCOPE).
                    token = instanceID.getToken(senderId, "GCM");
                    storeRegIdinSharedPref(mContext, token);
                    Log.e("4", "registration succeeded.\nsenderId: " + senderId);
                    Log.e("4", "registration succeeded.\nsenderId: " + senderId);
                } catch (IOException e) {
                    // On an IOException the token field and the stored preference keep their
                    // previous values.
                    Log.e("4", "registration failed.\nsenderId: " + senderId + "\nerror: " + e.getMessage());
                    Log.e("4", "registration failed.\nsenderId: " + senderId + "\nerror: " + e.getMessage());
                }
                return null;
            }
        }.execute();
        return token;
    }

    private void storeRegIdinSharedPref(Context context, String token) {
        // Reads mContext rather than the context argument, and uses the same "Meds" file as the
        // activities.
        SharedPreferences sharedPref = mContext.getSharedPreferences("Meds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Utilities.KEY_REGISTER_ID, token);
        // commit writes synchronously, which is acceptable here because this runs on the
        // AsyncTask's worker thread.
        editor.commit();
        System.out.println("Registation id saved in shared preference");
    }

}
