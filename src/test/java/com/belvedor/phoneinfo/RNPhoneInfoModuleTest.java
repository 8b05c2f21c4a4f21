/*
 * Tests getPhoneInfo: setUp fixes the Android id and Wi-Fi MAC, and the phoneInfo helper sets the
 * SIM operator and cell location, calls the module and returns the map it resolves to. Cases cover
 * three operator codes with GSM and CDMA cells, a missing cell, an unlisted operator, no attached
 * activity, and a cell type that does not fit the operator.
 */
package com.belvedor.phoneinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.belvedor.MainActivity;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class RNPhoneInfoModuleTest {

    private MainActivity activity;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    private WritableMap phoneInfo(String simOperator, CellLocation cellLocation) throws Exception {
        telephony.setSimOperator(simOperator);
        telephony.setCellLocation(cellLocation);
        PromiseImpl promise = activity.getReactContext().callFromJS("XhPhoneInfo", "getPhoneInfo");
        // getPhoneInfo answers synchronously: the promise is settled without idling any looper.
        assertTrue(promise.isSettled());
        return (WritableMap) promise.getValue();
    }

    /**
     * The area code is fixed at 1; only the cell id reaches msid.
     */
    private static GsmCellLocation gsm(int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(1, cid);
        return location;
    }

    @Test
    public void getPhoneInfoReadsDeviceAndOperator() throws Exception {
        WritableMap info = phoneInfo("46000", gsm(4321));
        // The imei field carries the Android id set in setUp.
        assertEquals("a1b2c3d4", info.getString("imei"));
        assertEquals("02:11:22:33:44:55", info.getString("mac"));
        assertEquals("中国移动", info.getString("isp"));
        assertEquals("4321", info.getString("msid"));

        // JS may call while no activity is attached, e.g. with the app in the background.
        activity.getReactContext().setCurrentActivity(null);
        assertEquals("a1b2c3d4", phoneInfo("46000", gsm(4321)).getString("imei"));
    }

    @Test
    public void getPhoneInfoOperatorsAndMissingCellLocation() throws Exception {
        WritableMap unicom = phoneInfo("46001", gsm(77));
        assertEquals("中国联通", unicom.getString("isp"));
        assertEquals("77", unicom.getString("msid"));

        CdmaCellLocation cdma = new CdmaCellLocation();
        // The first argument is the CDMA base station id, which is what msid reports for this
        // operator.
        cdma.setCellLocationData(905, 0, 0, 13824, 2);
        WritableMap telecom = phoneInfo("46003", cdma);
        assertEquals("中国电信", telecom.getString("isp"));
        assertEquals("905", telecom.getString("msid"));

        // A missing cell location gives an empty msid rather than a rejection.
        assertEquals("", phoneInfo("46002", null).getString("msid"));
        assertEquals("", phoneInfo("46003", null).getString("msid"));

        // An unlisted operator code gets the fallback isp and msid "0", even with a cell present.
        WritableMap other = phoneInfo("31026", gsm(5));
        assertEquals("其他", other.getString("isp"));
        assertEquals("0", other.getString("msid"));
    }

    @Test
    public void getPhoneInfoRejectsWhenTelephonyStateThrows() throws Exception {
        // Operator 46003 with a GSM cell: the test expects the module's cast to fail and the
        // ClassCastException to reject the promise instead of being thrown.
        telephony.setSimOperator("46003");
        telephony.setCellLocation(gsm(1));
        PromiseImpl promise = activity.getReactContext().callFromJS("XhPhoneInfo", "getPhoneInfo");
        assertTrue(promise.isRejected());
        assertTrue(promise.getReason() instanceof ClassCastException);
    }
}
