// Stand-in for Fabric (a crash-reporting service, not reachable here): it records the kits it was set up with
// in the log and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        Log.i("Fabric", "Set up for " + context.getPackageName() + " with " + Arrays.toString(kits));
        return new Fabric();
    }
}
