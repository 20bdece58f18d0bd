/*
 * Receives Firebase Cloud Messaging messages and turns each one's data map into a system
 * notification that opens LandingActivityMaterial. onMessageReceived only logs the data and passes
 * the message to sendNotification, which reads "title", "body", "recur" and "balance" from the
 * data. Unless "recur" is "on", the body and balance are written to the "Meds" preferences and the
 * notification is posted. A static helper reports whether the most recent task's top activity
 * belongs to the app's package.
 */
package medicine.medsonway.cloudmessaging;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Random;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.NormalOrderMasterSetterGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.R;
import medicine.medsonway.main.LandingActivityMaterial;

public class MyGcmListenerService extends FirebaseMessagingService {

    private SharedPreferences.Editor editor;
    /**
     * Name of the preferences file that receives the last message body and balance.
     */
    private String PREF = "Meds";
    public SharedPreferences preferences;
    private MedsSqlite sqlite;
    private NormalOrderMasterSetterGetter mNormalOrderMasterSetterGetter;
    private NotificationManager notificationManager;
    private Notification notification;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("notification", "received");
        String from = remoteMessage.getFrom();
        Log.e("Notification OrderDetailsDataSetterGetter", "" + remoteMessage.getData());
        Log.e("Notification OrderDetailsDataSetterGetter", "" + remoteMessage.getData().get("body"));
        sendNotification(remoteMessage);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(RemoteMessage remoteMessage) {
        Random random = new Random();
        // nextInt(1000) yields 0 to 999, so ids run from 65 to 1064; being random, two messages
        // can draw the same id and the later notification then replaces the earlier one.
        int notificationId = random.nextInt(1000) + 65;
        Log.e("Notification", "" + remoteMessage.toString());
        sqlite = new MedsSqlite(getApplicationContext(), MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // When "recur" equals "on" in any case, nothing is shown or stored; a message without it
        // is shown.
        if (!"on".equalsIgnoreCase(remoteMessage.getData().get("recur"))) {
            Intent intent = new Intent(this, LandingActivityMaterial.class);
            // If LandingActivityMaterial is already in the task, the activities above it are
            // closed rather than a new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The random id doubles as the request code, so each notification gets its own
            // PendingIntent, which FLAG_ONE_SHOT lets fire only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.medslogo);

            // Title and body come straight from the data map; a missing key leaves that text null.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.medslogo)
                            .setContentTitle(remoteMessage.getData().get("title"))

                            .setContentText(remoteMessage.getData().get("body"))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(remoteMessage.getData().get("body")))
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setLargeIcon(icon)
                            .setContentIntent(contentIntent);

            preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
            editor = preferences.edit();

            // Each shown message overwrites the previous body and balance; a missing key stores
            // null, which removes that entry.
            editor.putString("notification_message", remoteMessage.getData().get("body"));
            editor.putString(Utilities.BALANCE, remoteMessage.getData().get("balance"));
            // commit writes synchronously, so the values are saved before the notification
            // appears.
            editor.commit();
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Asks for at most one running task and compares the package of its top activity with the
     * app's package, ignoring case.
     */
    public static boolean CheckAppIsRunningForground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        if (componentInfo.getPackageName().equalsIgnoreCase("medicine.medsonway")) return true;
        else return false;
    }
}
