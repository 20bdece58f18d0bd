/*
 * Stand-in for the Fabric SDK's Kit type, which no registry serves: one component that
 * Fabric.with starts. Only what the app calls is here.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A component handed to {@link Fabric#with}; Fabric calls {@link #onInitialize} once with the
 * application context.
 */
public abstract class Kit {

    /** A name for the kit, used in log lines. */
    public abstract String getIdentifier();

    /** Starts the kit; called once by Fabric.with. */
    protected abstract void onInitialize(Context context);
}
