// Stand-in for the device info library's React Native package; its modules serve only the JS app and need the real React Native,
// so, like the MainReactPackage stand-in, it hands over no module.
package com.learnium.RNDeviceInfo;

import com.facebook.react.shell.MainReactPackage;

public class RNDeviceInfo extends MainReactPackage {
}
