/*
 * Shows the user's referral code and the reward amounts stored in the "Meds" preferences, and lets
 * the user share a referral message through WhatsApp, Twitter, Facebook or the system share sheet.
 * onCreate loads the preferences before init, because init reads the amounts and the code from
 * them. It then builds an App Invite client that is only used to fetch and log any pending
 * invitation. Every share path builds the same text: the stored "refer_msg", or the default built
 * in init, with "MOW#" replaced by the code, followed by the referral page URL carrying the code
 * as its referrer parameter. The "fromplaced" extra decides whether leaving pops back to the
 * previous screen or restarts the landing screen as a fresh task.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.List;

public class InviteFriendActivity extends AppCompatActivity implements View.OnClickListener,GoogleApiClient.OnConnectionFailedListener{
    private static final String TAG = InviteFriendActivity.class.getSimpleName();
    private GoogleApiClient mGoogleApiClient;
    /**
     * referal holds the stored referral amount, which is also spliced into defaultmsg; defaultmsg
     * is the fallback text used when no "refer_msg" preference exists.
     */
    private String referal,defaultmsg;
    private boolean autoLaunchDeepLink;
    private ImageView whatsapp,fb,twitter,sharenow;
    private TextView refcode,referral_amount,referer_amount;
    private SharedPreferences preferences;
    /**
     * Each app-specific click handler overwrites this with the result of appInstalledOrNot before
     * reading it.
     */
    private boolean installed;
    /**
     * Set from the launching intent in init; when true, back navigation clears the task and opens
     * the landing screen instead of popping this one.
     */
    private boolean fromplaced;
    private String PREF="Meds";
    /**
     * refer_code starts empty and is replaced in init; the share handlers read it, so they rely on
     * init having run from onCreate.
     */
    private String refer,refer_code="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        // Must come before init, which reads the referral values from these preferences.
        preferences = getSharedPreferences(PREF, MODE_PRIVATE);
        init();

        // enableAutoManage connects and disconnects the client along with this activity's
        // lifecycle and routes unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(AppInvite.API)
                .enableAutoManage(this, this).build();
        autoLaunchDeepLink = false;
        // With autoLaunchDeepLink false, a pending invitation's deep link is not opened
        // automatically; the callback only logs the result status.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                Log.d(TAG, "getInvitation:onResult:" + result.getStatus());

                            }
                        });

    }

    private void init() {
        // Defaults to false, so a plain launch gets ordinary back behaviour.
        fromplaced=getIntent().getBooleanExtra("fromplaced", false);
        findViewById(R.id.left_side).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back arrow makes the same choice as onBackPressed: when fromplaced
                // is set, it restarts the landing screen as a new task, and otherwise it delegates
                // to onBackPressed.
                if(fromplaced){
                    Intent intent = new Intent(InviteFriendActivity.this, LandingActivityMaterial.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    onBackPressed();
                }
                overridePendingTransition(R.anim.activity_slide_in_right,
                        R.anim.activity_slide_out_right);
            }
        });


        whatsapp = (ImageView) findViewById(R.id.whatsapp);
        whatsapp.setOnClickListener(this);
        twitter = (ImageView) findViewById(R.id.twitter);
        twitter.setOnClickListener(this);
        fb = (ImageView) findViewById(R.id.facebook);
        fb.setOnClickListener(this);
        sharenow = (ImageView) findViewById(R.id.share_now);
        sharenow.setOnClickListener(this);
        referral_amount=(TextView)findViewById(R.id.referral_amount);
        referer_amount=(TextView)findViewById(R.id.referer_amount);
        // Missing amounts default to empty strings, so the labels stay blank rather than showing a
        // number.
        refer=preferences.getString("referer_amount", "");
        referal=preferences.getString("referral_amount", "");
        referral_amount.setText(""+referal);
        referer_amount.setText("" + refer);
        refcode=(TextView)findViewById(R.id.referral_code);
        // Without a stored code, "MOW0000" is shown and is used in every share link.
        refer_code=preferences.getString("refcode", "MOW0000");
        refcode.setText(refer_code);

         // "MOW#" is a placeholder that is swapped for refer_code at share time; with the code
         // "MOW0000" the text reads "...by using my referral code MOW0000." Because referal is
         // concatenated here, an absent amount leaves "Rs  off".
         defaultmsg = "Now save 15% on all your medicines with free home delivery. Get extra Rs "+referal
                 +" off by using my referral code MOW#. \n Download the PillPost App now " +
                "APP LINK - ";
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Sends the message to the system chooser without pinning a package, so any app that accepts
     * plain text can handle it.
     */
    private void onInviteClicked() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Try This");
        // The link is appended straight after the message, so the message has to end with its own
        // separator.
        intent.putExtra(Intent.EXTRA_TEXT, (preferences.getString("refer_msg", defaultmsg)).replace("MOW#", refer_code)+ "http://www.pharmacy.example/referralcode.php?referrer="+refer_code);
        intent.setType("text/plain");
        startActivity(intent);
    }

    private void onTwitterClicked() {
        // The package is checked first, so a missing app produces a toast instead of a
        // startActivity call for a package that has no handler.
        installed = appInstalledOrNot("com.twitter.android");
        if (installed) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Try This");
            intent.putExtra(Intent.EXTRA_TEXT, (preferences.getString("refer_msg", defaultmsg)).replace("MOW#", refer_code)
                + "http://www.pharmacy.example/referralcode.php?referrer="+refer_code);
            intent.setType("text/plain");
            // setPackage restricts resolution to that one app.
            intent.setPackage("com.twitter.android");
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), " App is not currently installed on your phone", Toast.LENGTH_SHORT).show();
        }
    }

    private void onFbClicked()  {
    installed=appInstalledOrNot("com.facebook.katana");
        if(installed){
            // Unlike the other handlers, this one sets no EXTRA_SUBJECT.
            String shareText=(preferences.getString("refer_msg", defaultmsg)).replace("MOW#", refer_code)
                + "http://www.pharmacy.example/referralcode.php?referrer="+refer_code;
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);

// See if official Facebook app is found
            boolean facebookAppFound = false;
            // Even when the package is installed, the package manager is asked which activities
            // accept a plain-text SEND; the first one whose lowercased package name starts with
            // the Facebook package is pinned.
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                    intent.setPackage(info.activityInfo.packageName);
                    facebookAppFound = true;
                    break;
                }
            }
// As fallback, open Facebook's sharer page for the referral link in a browser
            if (!facebookAppFound) {
                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode("http://www.pharmacy.example/referralcode.php?referrer="+refer_code);
                Intent sharerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                startActivity(sharerIntent);
                return;
            }

            startActivity(intent);

    }else{
        Toast.makeText(getApplicationContext(), " App is not currently installed on your phone", Toast.LENGTH_SHORT).show();
    }

    }

    private void onWhatsAppClicked() {
        installed=appInstalledOrNot("com.whatsapp");
        if(installed){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Try This");
            intent.putExtra(Intent.EXTRA_TEXT,  (preferences.getString("refer_msg", defaultmsg)).replace("MOW#", refer_code)
                +"http://www.pharmacy.example/referralcode.php?referrer="+refer_code);
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), " App is not currently installed on your phone", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only signal used; the activity data it fetches is discarded.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode);

        // Only request code 0 is examined, and only a successful result reads the invitation ids,
        // whose count fills the invitation_sent string.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages

                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                Log.e("id",ids.toString());
                Log.e(TAG, getString(R.string.invitation_sent, ids.length));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views whose ids match none of the four cases are ignored.
        switch (view.getId()) {
            case R.id.whatsapp:
                onWhatsAppClicked();
                break;
            case R.id.facebook:
                onFbClicked();
                break;
            case R.id.twitter:
                onTwitterClicked();
                break;
            case R.id.share_now:
                onInviteClicked();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If the normal path throws any exception, the handler falls back to restarting the
        // landing screen, so leaving this screen still works.
        try{
            if(fromplaced){
                Intent intent = new Intent(InviteFriendActivity.this, LandingActivityMaterial.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }else{
                super.onBackPressed();
            }
        }catch (Exception e){
            Intent intent = new Intent(InviteFriendActivity.this, LandingActivityMaterial.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        // Runs after every branch, so the right-slide animation accompanies both the landing
        // restart and the plain back.
        overridePendingTransition(R.anim.activity_slide_in_right,
                R.anim.activity_slide_out_right);
    }
}
