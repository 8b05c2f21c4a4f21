/*
 * Tests locationOnce against Robolectric's location manager and a replaced Geocoder.
 * GeocoderAnswers shadows Geocoder so each reverse lookup returns its static list; setUp grants
 * fine location and empties that list, since the static field would otherwise carry one test's
 * answer into the next. Tests check that a GPS fix wins over a network fix, where address parts
 * land, one result per call, and rejection when no provider has a fix.
 */
package com.talrerix.nativelib.baidulocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belvedor.MainActivity;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RNBaiduLocationModuleTest.GeocoderAnswers.class)
public class RNBaiduLocationModuleTest {

    /** The device's geocoder: it answers the addresses that a test sets. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswers {
        /**
         * Static so a test can set answers before the module asks; coordinates and maxResults are
         * ignored.
         */
        public static List<Address> addresses = Collections.emptyList();

        public static Address sampleAddress() {
            // Each part is distinct, so the test can see which result key takes which part; street
            // joins thoroughfare and sub-thoroughfare.
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "山西省太原市迎泽区迎泽大街1号");
            address.setAdminArea("山西省");
            address.setLocality("太原市");
            address.setSubLocality("迎泽区");
            address.setThoroughfare("迎泽大街");
            address.setSubThoroughfare("1号");
            return address;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private MainActivity activity;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        GeocoderAnswers.addresses = Collections.emptyList();
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** Calls locationOnce and lets the location client run for several scan spans. */
    private PromiseImpl locationOnce() {
        PromiseImpl promise = activity.getReactContext().callFromJS("BaiduLocation", "locationOnce");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return promise;
    }

    private static int results() {
        // Halves the log lines under the module's class tag, assuming two lines per delivered
        // result: 2 lines after one call give 1, 4 after two give 2.
        return ShadowLog.getLogsForTag(RNBaiduLocationModule.class.getSimpleName()).size() / 2;
    }

    @Test
    public void locationOnceResolvesGpsOrNetworkLocationOncePerCall() {
        GeocoderAnswers.addresses = Collections.singletonList(GeocoderAnswers.sampleAddress());
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 37.800968, 112.581711));
        // The network fix at latitude 1, longitude 2 lets the second call show which provider was
        // used.
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 1, 2));

        WritableMap gps = (WritableMap) locationOnce().getValue();
        assertEquals("山西省太原市迎泽区迎泽大街1号", gps.getString("name"));
        assertEquals("112.581711", gps.getString("longitude"));
        assertEquals("37.800968", gps.getString("latitude"));
        assertEquals("山西省", gps.getString("province"));
        assertEquals("太原市", gps.getString("city"));
        assertEquals("迎泽区", gps.getString("county"));
        assertEquals("迎泽大街1号", gps.getString("street"));
        // One result despite five virtual seconds of scanning: each call delivers once.
        assertEquals(1, results());

        // With the GPS fix cleared, the module falls back to the network fix, formatted as Double
        // strings such as "2.0".
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        WritableMap network = (WritableMap) locationOnce().getValue();
        assertEquals("2.0", network.getString("longitude"));
        assertEquals("1.0", network.getString("latitude"));
        assertEquals(2, results());
    }

    @Test
    public void locationOnceRejectsWithoutLocation() {
        PromiseImpl promise = locationOnce();
        assertTrue(promise.isRejected());
        // With no fix from either provider, the test expects code "62" and the flight-mode hint.
        assertEquals("62", promise.getCode());
        assertEquals("无法获取有效方式，请检查是否开启飞行模式", promise.getMessage());
    }
}
