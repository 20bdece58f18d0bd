/*
 * Stand-in for App Invites' invitation result in Play services (play-services-appinvite), which
 * the app's Maven dependencies do not include: the status of the lookup and the intent of the
 * invitation found, if any.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {

    /** The intent that carried the invitation, or null when none was found. */
    Intent getInvitationIntent();
}
