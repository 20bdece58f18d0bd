/*
 * Stand-in for App Invites in Play services (play-services-appinvite), which the app's Maven
 * dependencies do not include and whose service no longer exists. AppInvite.API builds a client
 * that never connects (see com.google.android.gms.standin.UnavailableApi), and
 * AppInviteApi.getInvitation answers at once with a failed result: no invitation can have been
 * received without the service.
 */
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.standin.UnavailableApi;

public final class AppInvite {

    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableApi.create("AppInvite.API");

    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    private AppInvite() {
    }
}
