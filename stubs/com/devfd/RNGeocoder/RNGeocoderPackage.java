// Stand-in for the geocoder library's React Native package; its modules serve only the JS app and need the real React Native,
// so, like the MainReactPackage stand-in, it hands over no module.
package com.devfd.RNGeocoder;

import com.facebook.react.shell.MainReactPackage;

public class RNGeocoderPackage extends MainReactPackage {
}
