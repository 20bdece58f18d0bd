/*
 * Receives incoming SMS broadcasts and passes the body of each matching message to the OTPListener
 * set through bind. A message matches when its sender address contains a fixed sender tag, or
 * contains the sender name saved in preferences when that name is not blank. The listener is
 * static, so one registration serves every receiver instance until bind is called again. With no
 * listener bound, matching messages are dropped.
 */
package medicine.medsonway.Network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.SmsMessage;
import android.util.Log;

import medicine.medsonway.BusinessObject.Utilities;

public class OtpReader extends WakefulBroadcastReceiver {

    private static final String TAG = "OtpReader";
    /**
     * Static because the system creates a new receiver instance for each broadcast, and the
     * listener must outlive it.
     */
    private static OTPListener otpListener;
    private static String receiverString;
    public SharedPreferences preferences;

    /**
     * Method to bind OTPListener in this class
     *
     * @param otpListener
     */
    public static void bind(OTPListener otpListener, String message) {
        OtpReader.otpListener = otpListener;
        OtpReader.receiverString = message;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);


        Bundle bundle = intent.getExtras();

        Log.e("exception", "SMS Received");
        if (bundle != null) {

            // "pdus" holds one raw PDU per message part. Each part is decoded and tested on its
            // own, so the listener may be called once for each matching part.
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            if (pdusObj == null) {
                return;
            }
            SmsMessage[] messages = new SmsMessage[pdusObj.length];
            // Read once per broadcast. The empty default means only the fixed sender tag can
            // match.
            String senderName = preferences.getString(Utilities.MESSAGE_SENDER_NAME, "");

            for (int i = 0; i < pdusObj.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                String phoneNumber = messages[i].getDisplayOriginatingAddress();
                // The message body is what gets passed to the listener.
                String messageBody = messages[i].getDisplayMessageBody();
                // Parts with no sender address are skipped.
                if (phoneNumber == null) {
                    continue;
                }
                Log.e("exception", phoneNumber);
                if (phoneNumber.contains("MDSNWY")) {
                    if (otpListener != null)
                        otpListener.otpReceived(messageBody);
                } else if (senderName != null && !senderName.trim().isEmpty()
                        && phoneNumber.contains(senderName)) {
                    if (otpListener != null)
                        otpListener.otpReceived(messageBody);

                }

            }
        }
    }
}
