/*
 * Static helpers report whether the device has a connected Wi-Fi or mobile network or has GPS
 * turned on, and show a blocking dialog when there is no connection. networkStatus combines the
 * two network checks, and a background service tests it before sending a request.
 */
package medicine.medsonway.Network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import medicine.medsonway.R;

public class ConnectionDetector {


    public static boolean networkStatus(Context context) {
        // Wi-Fi is checked first, and the mobile check runs only when Wi-Fi is not connected, so a
        // device on either network gives true.
        return isWifiAvailable(context) || isMobileNetworkAvailable(context);
    }

    public static boolean isMobileNetworkAvailable(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check for mobile data
        NetworkInfo mMobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Devices without a mobile radio report no network info here
        if (mMobile != null && mMobile.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean isWifiAvailable(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check for wifi data
        NetworkInfo mWifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean isGpsEnabled(Context mContext) {

        LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is tested, so a device that has only network-based location turned
        // on reports false.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;
        return false;

    }

    /**
     * Builds a dialog with no title from the no-connection layout and fills its text view with the
     * fixed message. The retry button is the intended way to close it.
     */
    static public void displayNoNetworkDialog(final Activity activity) {
        Dialog dialog;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_noconnection);

        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        // With cancel turned off, the back key and touches outside the dialog leave it on screen,
        // so the user has to press retry.
        dialog.setCancelable(false);

        txt.setText("No Internet Connection Found. \n Check Your Connection.");
        Button dialogButton = (Button) dialog.findViewById(R.id.retryBtn);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // restart the activity to retry
                activity.finish();
                // finish() runs before the activity's own intent is started again, so the new
                // instance gets the same extras and the old one leaves the back stack.
                activity.startActivity(activity.getIntent());
            }
        });
        dialog.show();
    }
}
