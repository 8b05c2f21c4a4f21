// Stand-in for the Baidu location SDK's BDLocationListener (the SDK needs Baidu's location servers, an API key
// and the device's GPS, none of which is here): gets each location result.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
