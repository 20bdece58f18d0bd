/*
 * Shows the signed-in user's email, name, mobile number and balance from SharedPreferences, along
 * with the app's version name, and opens other screens from its rows and links. Everything is read
 * once in init, called from onCreate, so values changed elsewhere while this screen is in the back
 * stack show only when it is created again. Each link starts its target activity without finishing
 * this one, so back returns here.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.R;

public class ActivityProfile extends Activity {

	private SharedPreferences preferences;
	private ImageView mBackArrow;
	private TextView mNameTv;
	private TextView mEmailIdTv;
	private TextView mMobileNoTv;
	private TextView mUserBalTv;
	private TextView mInviteFriendTv;
	private TextView mContactUsTv;
	private TextView mChangePass;
	private TextView mLogoutTv;
	private RelativeLayout mDashboardRl;
	private RelativeLayout mProfile;
	private RelativeLayout mOrderHistoryRl;
	private String strEmail;
	private String strUserName;

	private String strUserMobileNo;
	private String strBal;
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);
		init();

	}

	public void init() {

		// shared preference
		preferences = getSharedPreferences(Utilities.PREF, MODE_PRIVATE);

		mBackArrow = (ImageView) findViewById(R.id.search_meds_back_icon);
		mNameTv = (TextView) findViewById(R.id.tv_name);
		mUserBalTv = (TextView) findViewById(R.id.tv_user_balance);
		mChangePass = (TextView) findViewById(R.id.tv_change_password);
		mMobileNoTv = (TextView) findViewById(R.id.tv_mob_number);
		mEmailIdTv = (TextView) findViewById(R.id.tv_email_address);
		versionTv = (TextView) findViewById(R.id.version_tv);

		PackageInfo pInfo = null;
		try {
			// Looks up this app's own package to read the versionName shown at the bottom.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pInfo.versionName;

		versionTv.setText("VERSION - " + version);

		mInviteFriendTv = (TextView) findViewById(R.id.tv_invite_friend);
		mContactUsTv = (TextView) findViewById(R.id.tv_contact_us);
		mLogoutTv = (TextView) findViewById(R.id.tv_logout);
		mDashboardRl = (RelativeLayout) findViewById(R.id.rl_dashboard);
		mProfile = (RelativeLayout) findViewById(R.id.rl_profile);
		mOrderHistoryRl = (RelativeLayout) findViewById(R.id.rl_order_history);

		mOrderHistoryRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityProfile.this, ActivityOrderHistory.class);
				startActivity(intent);
			}
		});

		mDashboardRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Starts a new dashboard instance on top of the stack, since no intent flags are
				// set.
				Intent intent = new Intent(ActivityProfile.this, LandingActivityMaterial.class);
				startActivity(intent);

			}
		});

		mInviteFriendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityProfile.this, ActivityInviteFriends.class);
				startActivity(intent);

			}
		});


		mBackArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
    /*returning data from the preference*/
		strEmail = preferences.getString(Utilities.KEY_EMAIL, "");

		mEmailIdTv.setText(strEmail);

		strUserName = preferences.getString(Utilities.KEY_USERNAME, "");

		mNameTv.setText(strUserName);

		strUserMobileNo = preferences.getString(Utilities.MOBILENO, "");

		mMobileNoTv.setText(strUserMobileNo);

		// The balance defaults to "0". An empty stored string also shows as "₹ 0", and any other
		// value is shown as stored, for example "150" becomes "₹ 150".
		strBal = preferences.getString(Utilities.BALANCE, "0");

		if (strBal.isEmpty()) {

			mUserBalTv.setText("\u20B9 " + "0");

		} else {

			// Reads the preference again instead of using strBal; both give the same string.
			mUserBalTv.setText("\u20B9 " + preferences.getString(Utilities.BALANCE, "0"));
		}

       /*Logout click event*/
		mLogoutTv.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				// Opens the logout screen while leaving this one in the back stack.
				Intent intent = new Intent(ActivityProfile.this, Activity_Logout.class);
				startActivity(intent);
			}
		});

		/*contact us click event*/
		mContactUsTv.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivityProfile.this, Activity_Contact_Us.class);
				startActivity(intent);
			}
		});


		/*Change password click event*/
		mChangePass.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivityProfile.this, Activity_Change_Password.class);
				startActivity(intent);
			}
		});

	}

}
