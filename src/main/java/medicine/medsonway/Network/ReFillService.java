/*
 * Background job that fetches the user's recurring orders and refill medicines from the server and
 * copies them into the local SQLite store. onHandleIntent opens the database and, when a network
 * is up, sends the saved email and auth id through Volley. The reply comes back later through
 * onResponse, which hands it to setResponse to replace the stored rows. Those callbacks depend on
 * the sqlite field that onHandleIntent set.
 */
package medicine.medsonway.Network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.NormalOrderMasterSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.JsonVolleyResponser;
import com.app.framework.VollyManager;
import com.app.framework.VollyNetworkManager;

import org.json.JSONObject;

public class ReFillService extends IntentService implements VollyManager, JsonVolleyResponser {
    private NormalOrderMasterSetterGetter mNormalOrderMasterSetterGetter;
    private MedsSqlite sqlite;
    private String assign_id, access_id;
    private SharedPreferences preferences;

    public ReFillService() {
        super(ReFillService.class.getName());
    }

    @Override

    protected void onHandleIntent(Intent intent) {
        try {
            // Opened before the request is sent, so setResponse can write to it when the reply
            // arrives.
            sqlite = new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
            preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
            // With no network, nothing is sent and the stored data stays as it is.
            if (ConnectionDetector.networkStatus(this)) {
                JSONObject params = new JSONObject();
                // Empty strings are sent when no email or auth id has been saved.
                params.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                params.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
                params.put("media", "json");
                // The request holds the user's email and auth id, so only its endpoint is logged.
                Log.e("REQUEST -->", "get-recur-order.php");
                VollyNetworkManager manager = new VollyNetworkManager(this, params,
                        Utilities.URL + "get-recur-order.php");
                manager.makeJsonObjReq();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        setErrorResponse(error);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        setResponse(jsonObject);
    }

    @Override
    public void setResponse(JSONObject response) {
        Log.e("response -->", response.toString() + "");
        Gson gson = new Gson();
        mNormalOrderMasterSetterGetter = gson.fromJson(
                response.toString(),
                NormalOrderMasterSetterGetter.class);
        if (mNormalOrderMasterSetterGetter.getResponse().equalsIgnoreCase(
                "success")) {
            // Deleting before inserting keeps rows from an earlier sync from staying alongside the
            // new ones.
            sqlite.deleteAllRecurOrder();
            if (mNormalOrderMasterSetterGetter.getData().size() > 0) {
                sqlite.insertRecuOrderItem(mNormalOrderMasterSetterGetter
                        .getData());
            }
            if (mNormalOrderMasterSetterGetter.getMedicines().size() > 0) {
                // The cart is cleared only when there are medicines to put back, so an empty list
                // keeps the old refill cart.
                sqlite.deleteRefillAllCart();
                sqlite.insertRefill(mNormalOrderMasterSetterGetter.getMedicines());
            }
        } else if (mNormalOrderMasterSetterGetter.getResponse().equalsIgnoreCase("fail")) {
            if (mNormalOrderMasterSetterGetter.getMedicines().size() > 0) {
                sqlite.deleteRefillAllCart();
                sqlite.insertRefill(mNormalOrderMasterSetterGetter.getMedicines());
            }
        }
    }

    @Override
    public void setErrorResponse(VolleyError error) {

    }
}
