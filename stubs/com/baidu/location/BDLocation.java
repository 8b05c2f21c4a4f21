// Stand-in for the Baidu location SDK's BDLocation (the SDK needs Baidu's location servers, an API key and the
// device's GPS, none of which is here): one location result, with its type numbered as the SDK numbers it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String addrStr;
    private Address addr = new Address.Builder().build();

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public void setAddr(Address addr) {
        this.addr = addr;
    }

    public String getProvince() {
        return addr.province;
    }

    public String getCity() {
        return addr.city;
    }

    public String getDistrict() {
        return addr.district;
    }

    public String getStreet() {
        return addr.street;
    }

    public String getStreetNumber() {
        return addr.streetNumber;
    }
}
