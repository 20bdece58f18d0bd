/*
 * Stand-in for Firebase App Indexing in Play services (play-services-appindexing), which the
 * app's Maven dependencies do not include. AppIndex.API builds a client that never connects (see
 * com.google.android.gms.standin.UnavailableApi), so a GoogleApiClient using it reports
 * API_UNAVAILABLE; nothing is indexed.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.standin.UnavailableApi;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableApi.create("AppIndex.API");

    private AppIndex() {
    }
}
