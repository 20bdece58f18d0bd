/*
 * Stand-in for the App Invites API entry point in Play services (play-services-appinvite), which
 * the app's Maven dependencies do not include. See AppInvite.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {

    AppInviteApi() {
    }

    /**
     * Looks for an invitation that opened the app. Without the invite service there is none, so
     * the result always fails with API_NOT_CONNECTED and carries no invitation intent; its
     * callback runs on the client's looper. Nothing is launched whatever autoLaunchDeepLink is.
     */
    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity currentActivity,
                                                                  boolean autoLaunchDeepLink) {
        final Status status = new Status(CommonStatusCodes.API_NOT_CONNECTED, "App Invites is not available");
        AppInviteInvitationResult result = new AppInviteInvitationResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Intent getInvitationIntent() {
                return null;
            }
        };
        return PendingResults.immediateFailedResult(result, client);
    }
}
