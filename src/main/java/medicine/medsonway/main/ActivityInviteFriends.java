/*
 * Shows the user's referral code and the two referral amounts stored in shared preferences, and
 * lets the user share an invite message through WhatsApp, Facebook, Twitter or the system share
 * sheet. init binds the views, fills them from preferences and attaches one click listener per
 * share button. Each listener builds the message when it is clicked, from the stored template with
 * MOW# replaced by the referral code and the referral link appended. appInstalledOrNot gates the
 * three app-specific buttons and shows a toast when the target package is missing.
 */
package medicine.medsonway.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.R;

public class ActivityInviteFriends extends Activity {

    /**
     * Bound to the same R.id.refer_code view that refcode later points at.
     */
    private TextView tv_InviteCode;
    private SharedPreferences preferences;
    private ImageView iv_WhatsApp,iv_BackArrow;
    private ImageView iv_Facebook;
    private ImageView iv_Share;
    private ImageView iv_Twitter;
    /**
     * Referral code put into every share message and link; it falls back to MOW0000 when no code
     * is stored.
     */
    private String refer_code = "";
    private TextView refcode;
    private  TextView referral_amount,referer_amount;
    private boolean fromplaced;
    /**
     * Raw preference strings for the referrer and referral amounts, empty when not stored; referal
     * is also built into defaultmsg.
     */
    private String refer,referal;
    /**
     * Fallback template used when no REFER_MSG preference exists. It is assigned at the end of
     * init, which still runs before any click can read it, because clicks are only dispatched
     * after onCreate returns.
     */
    private String defaultmsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        init();
    }


    public void init() {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        tv_InviteCode = (TextView) findViewById(R.id.refer_code);
        iv_WhatsApp = (ImageView) findViewById(R.id.whatsappshare);
        iv_Facebook = (ImageView) findViewById(R.id.fbshare);
        iv_Share = (ImageView) findViewById(R.id.share);
        iv_Twitter = (ImageView) findViewById(R.id.twittershare);
        iv_BackArrow = (ImageView)findViewById(R.id.search_meds_back_icon);
        iv_BackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        referral_amount = (TextView)findViewById(R.id.referral_amount);
        referer_amount = (TextView)findViewById(R.id.referer_amount);
        refer  =preferences.getString(Utilities.REFER_AMOUNT,"");
        referal  =preferences.getString(Utilities.REFERAL_AMOUNT,"");

        // An amount that was never stored shows as an empty label.
        referral_amount.setText(""+referal);
        referer_amount.setText(""+refer);

        refcode = (TextView)findViewById(R.id.refer_code);
        refer_code =preferences.getString(Utilities.REFER_CODE,"MOW0000");
        refcode.setText(refer_code);



        iv_WhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean wappinstalled = appInstalledOrNot("com.whatsapp");
                if(wappinstalled) {


                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Try This");
                    // Example: a template "Use code MOW#. " with code AB12 becomes "Use code AB12.
                    // " followed by the referral link ending in referrer=AB12.
                    share.putExtra(Intent.EXTRA_TEXT, preferences.getString(Utilities.REFER_MSG,defaultmsg).replace("MOW#",refer_code) + "http://www.pharmacy-app.example/referralcode.php?referrer=" + refer_code);
                    share.setType("text/plain");
                    // Pinning the package sends the intent straight to WhatsApp instead of opening
                    // the system chooser.
                    share.setPackage("com.whatsapp");
                    startActivity(share);

                }
                else
                {
                    Toast.makeText(getApplicationContext(), " App is not currently installed on your phone", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_Facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean facebookinstalled = appInstalledOrNot("com.facebook.katana");
                if(facebookinstalled) {
                    Intent shareIntent = null;
                    boolean found = false;
                    String message = " ";
                    message = preferences.getString(Utilities.REFER_MSG,defaultmsg).replace("MOW#",refer_code) + "http://www.pharmacy-app.example/referralcode.php?referrer=" + refer_code;
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    // See if official Facebook app is found
                    List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
                    // Takes the first resolved activity whose lower-cased package name starts with
                    // com.facebook.katana and pins the intent to it.
                    for (ResolveInfo info : activityList) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                            shareIntent.setPackage(info.activityInfo.packageName);
                            found = true;
                            break;
                        }
                    }
                    // As fallback, open Facebook's sharer page for the referral link in a browser
                    if (!found) {

                        // This path runs when the app is installed but exposes no matching
                        // plain-text send activity. Only the referral link is passed, URL-encoded
                        // as the u parameter, so the template text is not shared here.
                        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode("http://www.pharmacy-app.example/referralcode.php?referrer=" + refer_code);
                        shareIntent = new Intent(Intent.ACTION_VIEW);
                        shareIntent.setData(Uri.parse(sharerUrl));
                    }
                    startActivity(shareIntent);
                }else
                {
                    Toast.makeText(getApplicationContext(), " App is not currently installed on your phone", Toast.LENGTH_SHORT).show();
                }
            }
        });


        iv_Twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean twitterinstalled = appInstalledOrNot("com.twitter.android");
                if(twitterinstalled) {


                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Try This");
                    share.putExtra(Intent.EXTRA_TEXT,preferences.getString(Utilities.REFER_MSG,defaultmsg).replace("MOW#",refer_code) +"http://www.pharmacy-app.example/referralcode.php?referrer=" +refer_code);
                    share.setType("text/plain");

                    // Pinned to the Twitter package so the post opens there directly; a missing
                    // package gets the same toast as the other apps.
                    share.setPackage("com.twitter.android");
                    startActivity(share);

                }
                else
                {
                    Toast.makeText(getApplicationContext(), " App is not currently installed on your phone", Toast.LENGTH_SHORT).show();
                }
            }
        });

        iv_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, "Try This");
                share.putExtra(Intent.EXTRA_TEXT, preferences.getString(Utilities.REFER_MSG,defaultmsg).replace("MOW#",refer_code) +"http://www.pharmacy-app.example/referralcode.php?referrer=" +refer_code);
                share.setType("text/plain");

                // No package is set, so the system picks the handler or shows its own picker.
                startActivity(share);

            }
        });

        defaultmsg = "Now save 15% on all your medicines with free home delivery. Get extra Rs " + referal + " off by using my referral code MOW#. \n Download the PharmaGo App now APP LINK - ";
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * mapped to false. The GET_ACTIVITIES flag only widens what is fetched; the result depends
     * solely on whether the exception is thrown.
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
}
