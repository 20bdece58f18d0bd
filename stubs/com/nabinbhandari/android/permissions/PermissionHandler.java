/*
 * Stand-in for the PermissionHandler of com.nabinbhandari.android:permissions, which no registry
 * serves: the callback that Permissions.check reports to.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** Called when every requested permission is granted. */
    public abstract void onGranted();

    /** Called when at least one permission was refused; by default it only logs them. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Log.d("Permissions", "Denied: " + deniedPermissions);
    }
}
