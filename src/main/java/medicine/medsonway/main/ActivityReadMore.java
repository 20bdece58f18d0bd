/*
 * Shows a founder's message and a welcome line with the user's name, both taken from the launching
 * intent's "founder_msg" and "user_name" extras. The back arrow closes the screen.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.R;

public class ActivityReadMore extends Activity {

	private TextView mFounderMsgTv;
	private TextView mReadUserNameTv;
	private ImageView mBackArrow;
	private String mFounderMessage;
	private String mUserNameStr;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_more);
		init();
	}

	private void init() {

		preferences = getSharedPreferences(Utilities.PREF, MODE_PRIVATE);
		editor = preferences.edit();
		mFounderMsgTv = (TextView) findViewById(R.id.founder_story_tv);
		mReadUserNameTv = (TextView) findViewById(R.id.welcome_tv_user);
		mBackArrow = (ImageView) findViewById(R.id.search_meds_back_icon);

		// Both extras are read without null checks, so the intent must carry extras; a missing
		// "user_name" shows as "Welcome null,".
		mFounderMessage = getIntent().getExtras().getString("founder_msg");
		mUserNameStr = getIntent().getExtras().getString("user_name");

		mFounderMsgTv.setText(mFounderMessage);
		mReadUserNameTv.setText("Welcome " + mUserNameStr + ",");

		mBackArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

	}
}
