/*
 * Screen without a layout, opened from the edit action of a recurring-order notification. It
 * cancels the notification stored under "notification_id". When the "DO" extra is "edit" in any
 * letter case, it replaces the user's local cart with the order's items, opens CartActivity in
 * edit mode with the recurring order id, saves the order's next date, date and period in the
 * "Meds" preferences, and finishes.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;

public class EditOrderFromNotificationActivity  extends Activity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String PREF = "Meds";
	private MedsSqlite sqlite;
	private NormalOrderDataSetterGetter odetails=null;
	private String action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.preferences = getSharedPreferences(this.PREF, Context.MODE_PRIVATE);
		this.editor = preferences.edit();
		this.sqlite = new MedsSqlite(getApplicationContext(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if (bundle != null)
			this.odetails = (NormalOrderDataSetterGetter) bundle.getSerializable("recurorderhistory");		
		
		int id= preferences.getInt("notification_id", 0);
		NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);  // here id which is used to create notification
		
		// getExtras() returns null for an intent without extras, so the launching intent must
		// carry them.
		action = (String) this.getIntent().getExtras().get("DO");
		if(action !=null && action.equalsIgnoreCase("edit"))
		{
			// The cart is emptied first, so afterwards it holds only this order's items.
			this.sqlite.deleteAllCart(preferences.getString(Utilities.KEY_EMAIL, ""));
			// odetails must be non-null here, so the edit action needs the "bundle" extra.
			for (int index = 0; index < odetails.getItems().size(); index++) {
				Log.e("odetails --->", ""+odetails.getItems().get(index).toString());
				// A stored quantity of 0 becomes 1; any other value is kept, so 0 gives 1 and 3
				// gives 3.
				int quantity = (odetails.getItems().get(index).getQuantity() == 0) ? 1:odetails.getItems().get(index).getQuantity();
				this.sqlite.getCartUpdates(odetails.getItems().get(index).getProductId(), 
						odetails.getItems().get(index).getDisplayName(), 
						odetails.getItems().get(index).getBrand_name(), 
						odetails.getItems().get(index).getUnit_packaging(), 
						odetails.getItems().get(index).getQty(),
						quantity, preferences.getString(Utilities.KEY_EMAIL, ""));
			}
		
			Intent intent = new Intent(EditOrderFromNotificationActivity.this,CartActivity.class);
			intent.putExtra("recur_order_id", odetails.getId());
			intent.putExtra("edit_recur_order", true);
			startActivity(intent);
			// These values are committed before onCreate returns, so they are already stored when
			// the started CartActivity runs its own onCreate later on this main thread.
			this.editor.putString("editnextorderdate", this.odetails.getNext_date());
			this.editor.putString("editorderdate", this.odetails.getDate());
			this.editor.putString("editperoid", this.odetails.getPeriod());
			this.editor.commit();
			finish();
		}
	}

}
