/*
 * Dialog-styled activity that asks whether to delete one cart item, passed in as the serializable
 * "record" extra. Yes deletes that item from the local cart for the stored user email and returns
 * result 1; No and Back return result 2. Both paths hand back the launching intent, so the caller
 * tells the outcome apart only by the result code.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import medicine.medsonway.BusinessObject.Cart;
import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;

public class DeleteDialogActivity extends Activity{
	private TextView  info ;
	private View  yesbtn,nobtn;
	private Cart record;
	private MedsSqlite sqlite;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_delete_dialog);
		// The record must be present, because Init reads its tablet name straight away to build
		// the prompt.
		this.record =(Cart)this.getIntent().getSerializableExtra("record");
		Init();
	}
	private void  Init()
	{
		this.yesbtn=this.findViewById(R.id.yesbtn);
		this.nobtn=this.findViewById(R.id.nobtn);
		this.sqlite= new MedsSqlite(this, MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
		this.info=(TextView)this.findViewById(R.id.contentDialogTV);
		this.info.setText("Do you want to delete \n "+this.record.getTabletName()+" ? ");
		
		this.yesbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The delete is keyed by both tablet id and the stored email, so only the current
				// user's cart entry is affected.
				sqlite.deleteCartItem(record.getTabletId(), getSharedPreferences(Utilities.PREF, MODE_PRIVATE).getString(Utilities.KEY_EMAIL, ""));
				// Custom code 1 is used rather than RESULT_OK, which is -1.
				setResult(1,getIntent());
				finish();
			}
		});
		this.nobtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setResult(2,getIntent());
				finish();
			}
			
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	public void onStop() {
		super.onStop();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Back is handled the same way as No, so the caller always receives 1 or 2.
		setResult(2,getIntent());
		finish();
	}
	
	
}
