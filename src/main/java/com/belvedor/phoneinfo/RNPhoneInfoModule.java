/*
 * Collects device and carrier details into one map (imei, mac, isp, msid) and resolves the JS
 * promise with it. Any RuntimeException on the way, such as a missing permission, a null operator
 * string or a failed cast, rejects the promise instead.
 */
package com.belvedor.phoneinfo;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

public class RNPhoneInfoModule extends ReactContextBaseJavaModule{
    public RNPhoneInfoModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    public String getName() {
        return "XhPhoneInfo";
    }

    @ReactMethod
    public void getPhoneInfo(Promise promise) {
        // A single TelephonyManager supplies the device id, the cell location and the SIM operator
        // code.
        TelephonyManager tm = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        WritableNativeMap resultMap = new WritableNativeMap();
        //本机的imei
        try {
            // Below API 23 the "imei" key gets the telephony device id; from API 23 on it holds
            // Settings.Secure.ANDROID_ID instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                resultMap.putString("imei", tm.getDeviceId());
            }else{
                resultMap.putString("imei", Settings.Secure.getString(getReactApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }
            WifiManager wifiManager = (WifiManager) getReactApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Reads the MAC from the current Wi-Fi connection info.
            resultMap.putString("mac", wifiManager.getConnectionInfo().getMacAddress());

            // Read once, then cast to the location type that matches the operator branch.
            CellLocation cl = tm.getCellLocation();

            //getSimOperator返回SIM卡提供商的移动国家码和移动网络码
            String simOperator = tm.getSimOperator();
            // A switch on a String calls hashCode, so a null simOperator throws
            // NullPointerException, which the catch below turns into a rejection.
            switch (simOperator) {
                case "46000":
                case "46002"://  中国移动
                    resultMap.putString("isp", "中国移动");
                    if (cl != null) {
                        // The cast assumes a GSM location for these codes; a ClassCastException is
                        // a RuntimeException and also rejects the promise.
                        GsmCellLocation gcl = (GsmCellLocation) cl;
                        resultMap.putString("msid", gcl.getCid() + "");
                    } else {
                        resultMap.putString("msid", "");
                    }
                    break;
                case "46001"://	 中国联通
                    resultMap.putString("isp", "中国联通");
                    if (cl != null) {
                        GsmCellLocation gcl = (GsmCellLocation) cl;
                        resultMap.putString("msid", gcl.getCid() + "");
                    } else {
                        resultMap.putString("msid", "");
                    }
                    break;
                case "46003":
                    if (cl != null) {
                        // Queries the cell location again instead of reusing cl and reports the
                        // CDMA base station id as msid.
                        CdmaCellLocation ccl = (CdmaCellLocation) tm.getCellLocation();
                        resultMap.putString("msid", ccl.getBaseStationId() + "");
                        resultMap.putString("isp", "中国电信");
                    } else {
                        resultMap.putString("msid", "");
                        resultMap.putString("isp", "中国电信");
                    }
                    break;
                // Unknown operator codes put "0" in msid, while a known code with no cell location
                // puts an empty string.
                default:
                    resultMap.putString("isp", "其他");
                    resultMap.putString("msid", "0");
            }

            promise.resolve(resultMap);
        } catch (RuntimeException e) {
            promise.reject(e);
        }
    }
}
