/*
 * Stand-in for Google Plus in Play services (play-services-plus), which the app's Maven
 * dependencies do not include and whose service no longer exists. Plus.API builds a client that
 * never connects (see com.google.android.gms.standin.UnavailableApi), so a GoogleApiClient using
 * it reports API_UNAVAILABLE to its OnConnectionFailedListener.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.standin.UnavailableApi;

public final class Plus {

    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableApi.create("Plus.API");

    /** The OAuth scope for the user's basic profile. */
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    private Plus() {
    }
}
