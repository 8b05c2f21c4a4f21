// Stand-in for the Baidu location SDK's LocationClient (the SDK needs Baidu's location servers, an API key and
// the device's GPS, none of which is here). start() delivers to the listeners, on the main thread and again every
// scan span until stop(), a location built from Android's LocationManager last known location (GPS first when
// the option opens GPS, then network), with its address from android.location.Geocoder when the option asks for
// one; with no location it delivers TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (option.openGps) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                result.setLocType(BDLocation.TypeGpsLocation);
            }
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                result.setLocType(BDLocation.TypeNetWorkLocation);
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        if (option.isNeedAddress) {
            try {
                List<android.location.Address> found =
                        new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    result.setAddrStr(a.getAddressLine(0));
                    result.setAddr(new Address.Builder().province(a.getAdminArea()).city(a.getLocality())
                            .district(a.getSubLocality()).street(a.getThoroughfare())
                            .streetNumber(a.getSubThoroughfare()).build());
                }
            } catch (IOException e) {
                // No address: the location goes without one, as the SDK's does when its server has none.
            }
        }
        return result;
    }
}
