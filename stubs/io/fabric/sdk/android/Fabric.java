/*
 * Stand-in for the Fabric SDK, which no registry serves. Fabric.with starts each kit once, in the
 * order given; later calls with a kit of the same class are ignored, as in the SDK.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric singleton;

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private Fabric(Context context) {
        this.context = context;
    }

    /**
     * Starts the given kits with the application context of the given context and returns the
     * shared instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            Context app = context.getApplicationContext();
            singleton = new Fabric(app != null ? app : context);
        }
        // Later calls still start kits of new classes, while Fabric ignores them once it is
        // initialized.
        for (Kit kit : kits) {
            singleton.start(kit);
        }
        return singleton;
    }

    private void start(Kit kit) {
        if (kits.containsKey(kit.getClass())) {
            return;
        }
        kits.put(kit.getClass(), kit);
        kit.onInitialize(context);
        Log.d(TAG, "Initialized kit " + kit.getIdentifier());
    }
}
