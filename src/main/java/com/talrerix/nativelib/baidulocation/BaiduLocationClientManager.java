/*
 * Gets one location fix for a caller-supplied listener. When isEmulator is false, it starts a
 * location client set up for high accuracy with address, description and POI data, forwards the
 * first result and then stops the client. Otherwise it builds a location from the public static
 * default fields and delivers it at once on the calling thread. The defaults can be changed before
 * a call to change the emulated result.
 */
package com.talrerix.nativelib.baidulocation;

import android.content.Context;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationClientManager {

    // 是否使用模拟定位
    private static boolean isEmulator = false;

    /**
     * Default coordinates and address parts are read only by the emulated branch of
     * getLocationOnce.
     */
    public static double defaultLatitude = 37.800968;    // 纬度
    public static double defaultLongitude = 112.581711;   // 经度

    public static String defaultProvince = "山西";
    public static String defaultCity = "太原";
    public static String defaultCounty = "迎泽";
    public static String defaultStreet = "模拟器街";
    /**
     * This is built once when the class is initialized, so later changes to the four parts above
     * do not change it.
     */
    public static String defaultAddr = defaultProvince + defaultCity + defaultCounty + defaultStreet;


    /**
     * In real mode the listener is called later, from the client's callback. In emulated mode it
     * is called before this method returns.
     */
    public static void getLocationOnce(final Context context, final BDLocationListener listener) {
        if (!isEmulator) {

            // A new client is created for every call, so separate calls never share a client or
            // its listener.
            final LocationClient locationClient = new LocationClient(context.getApplicationContext());
            // 注册定位监听，收到一次结果后停止定位
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    listener.onReceiveLocation(bdLocation);
                    // Stopping right after forwarding the first result turns the periodic scan
                    // into a single callback for this client.
                    locationClient.stop();
                }
            });
            LocationClientOption locationClientOption = new LocationClientOption();

            // 设置定位模式
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

            // 定位结果中，使用国测局经纬度坐标系
            locationClientOption.setCoorType("gcj02");

            // 频率
            int span = 1000;
            // The scan repeats every 1000 ms until stop() is called in the registered listener.
            locationClientOption.setScanSpan(span);

            // 需要结果包含地址信息
            locationClientOption.setIsNeedAddress(true);

            // 设置是否打开gps
            locationClientOption.setOpenGps(true);

            // 设置是否当GPS有效时输出GPS结果
            locationClientOption.setLocationNotify(true);

            // 设置是否返回描述
            locationClientOption.setIsNeedLocationDescribe(true);

            // 需要POI
            locationClientOption.setIsNeedLocationPoiList(true);

            locationClientOption.setIgnoreKillProcess(false);

            locationClientOption.SetIgnoreCacheException(false);

            // 不允许模拟GPS结果
            locationClientOption.setEnableSimulateGps(false);

            // 初始化
            locationClient.setLocOption(locationClientOption);
            // start() returns at once; results arrive only through the listener registered above,
            // so the options must be set before this call.
            locationClient.start();

        } else {
            // 模拟定位
            BDLocation bdLocation = new BDLocation();
            // The emulated Address is built from the same default fields that also make up
            // defaultAddr.
            Address address = new Address.Builder().province(defaultProvince)
                    .city(defaultCity).district(defaultCounty)
                    .street(defaultStreet).build();
            bdLocation.setAddrStr(defaultAddr);
            bdLocation.setAddr(address);
            bdLocation.setLatitude(defaultLatitude);
            bdLocation.setLongitude(defaultLongitude);
            // The emulated location carries only the address and coordinates set above; other
            // fields keep whatever a new BDLocation holds.
            listener.onReceiveLocation(bdLocation);
        }
    }
}
