// Stand-in for the Fabric library's React Native package; its modules serve only the JS app and need the real React Native,
// so, like the MainReactPackage stand-in, it hands over no module.
package com.smixx.fabric;

import android.app.Activity;

import com.facebook.react.shell.MainReactPackage;

public class FabricPackage extends MainReactPackage {
    public FabricPackage(Activity activity) {
    }
}
