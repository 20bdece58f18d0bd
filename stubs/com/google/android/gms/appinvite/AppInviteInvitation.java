/*
 * Stand-in for App Invites' invitation helper in Play services (play-services-appinvite), which
 * the app's Maven dependencies do not include. It reads the ids of sent invitations from the
 * result of the invite screen, under the extra name the SDK uses.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public final class AppInviteInvitation {

    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /**
     * The ids of the invitations sent, or an empty array when the invite screen was cancelled or
     * returned none.
     */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK || result == null) {
            return new String[0];
        }
        String[] ids = result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids != null ? ids : new String[0];
    }
}
