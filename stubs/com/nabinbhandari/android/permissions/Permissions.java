/*
 * Stand-in for com.nabinbhandari.android:permissions, which no registry serves.
 * Permissions.check asks the platform for the permissions not yet granted and reports to the
 * handler: onGranted when all are granted, onDenied otherwise. The platform's own permission
 * dialog is the only one shown; the rationale text and Options' dialog titles are accepted but not
 * displayed.
 *
 * The request goes through a small headless platform Fragment rather than
 * ActivityCompat.requestPermissions, because the result of an Activity-level request is delivered
 * to the Activity's own onRequestPermissionsResult (which the app overrides for its other
 * requests), while a Fragment's request is answered to that Fragment.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {

    private static final String FRAGMENT_TAG = "com.nabinbhandari.android.permissions";
    private static final int REQUEST_CODE = 6739;

    /** Dialog titles for the library's own dialogs, which the stand-in does not show. */
    public static class Options {
        String rationaleDialogTitle = "Permissions Required";
        String settingsDialogTitle = "Permissions Required";

        public Options setRationaleDialogTitle(String rationaleDialogTitle) {
            this.rationaleDialogTitle = rationaleDialogTitle;
            return this;
        }

        public Options setSettingsDialogTitle(String settingsDialogTitle) {
            this.settingsDialogTitle = settingsDialogTitle;
            return this;
        }
    }

    public static void check(final Context context, String[] permissions, String rationale, Options options,
                             final PermissionHandler handler) {
        final ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        // A Context that is not an Activity gets onDenied here, unlike the library, which starts
        // its own Activity to ask from any Context.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Nothing to ask from: below M permissions are granted at install, and a request needs
            // an Activity.
            handler.onDenied(context, missing);
            return;
        }
        request((Activity) context, missing, handler);
    }

    private static void request(Activity activity, ArrayList<String> missing, PermissionHandler handler) {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[missing.size()]);
        fragment.handler = handler;
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Asks once when attached, reports the answer, then removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionHandler handler;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null || handler == null) {
                // Recreated by the system without its request; nothing left to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
            if (requestCode != REQUEST_CODE || handler == null) {
                return;
            }
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < requested.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(requested[i]);
                }
            }
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                handler.onGranted();
            } else {
                handler.onDenied(activity, denied);
            }
        }
    }
}
