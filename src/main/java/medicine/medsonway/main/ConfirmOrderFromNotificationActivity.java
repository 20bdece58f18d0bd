/*
 * Screen without a layout, opened from a recurring-order notification. It cancels the notification
 * whose id is stored under "notification_id", reads the order from the intent's "bundle" extra
 * and, when the "DO" extra is "confirm" in any letter case, forwards the order to
 * RecurOrderDetailActivity marked as coming from a notification, then finishes. For any other
 * action it neither forwards nor finishes.
 */
package medicine.medsonway.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;

import medicine.medsonway.businessobjects.MedsSqlite;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;

import org.json.JSONObject;

public class ConfirmOrderFromNotificationActivity extends AppActivity implements JsonVolleyResponser {
private SharedPreferences preferences;
private SharedPreferences.Editor editor;
private String PREF = "Meds";
private MedsSqlite sqlite;
private NormalOrderDataSetterGetter odetails;
private ConfirmOrderFromNotificationActivity ctx;
private String action;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	ctx = this;
	AddResponseMaker(this);
	this.preferences = getSharedPreferences(this.PREF, Context.MODE_PRIVATE);
	this.editor = preferences.edit();
	this.sqlite = new MedsSqlite(getApplicationContext(), "Meds", null, 2);
	Bundle bundle = this.getIntent().getBundleExtra("bundle");
	if (bundle != null)
		this.odetails = (NormalOrderDataSetterGetter) bundle.getSerializable("recurorderhistory");	
	// Falls back to id 0 when no notification id was ever stored.
	int id= preferences.getInt("notification_id", 0);
	NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	notificationManager.cancel(id);  // here id which is used to create notification
	// getExtras() returns null for an intent without extras, so this line requires the launching
	// intent to carry them.
	action = (String) this.getIntent().getExtras().get("DO");
	if(action !=null && action.equalsIgnoreCase("confirm"))
	{
		
		Intent confirm = new Intent(ctx,RecurOrderDetailActivity.class);
		// odetails stays null when the intent had no "bundle", and the detail screen then receives
		// a null order.
		confirm.putExtra("recurorderhistory", odetails);
		confirm.putExtra("viewformnotification", true);
		startActivity(confirm);
		finish();
	}
}

@Override
public void setResponse(JSONObject response) {
	
}

@Override
public void setErrorResponse(VolleyError error) {
	
}


}
