package com.belvedor;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.devfd.RNGeocoder.RNGeocoderPackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.imagepicker.ImagePickerPackage;
import com.belvedor.checkupdate.RNAppUpdatePackage;
import com.belvedor.collectupload.RNCollectPackage;
import com.belvedor.phoneinfo.RNPhoneInfoPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.lwansbrough.RCTCamera.RCTCameraPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.smixx.fabric.FabricPackage;
import com.talrerix.nativelib.baidulocation.RNBaiduLocationPackage;
import com.talrerix.nativelib.platerecognize.AssetsManager;
import com.talrerix.nativelib.platerecognize.RNCarPlateDetectionPackage;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;

import org.pgsqlite.SQLitePluginPackage;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        AssetsManager am = new AssetsManager();
        am.copyIfNeed(this);
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "BelveDor";
    }

    /**
     * Returns whether dev mode should be enabled.
     * This enables e.g. the dev menu.
     */
    @Override
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    /**
     * A list of packages used by the app. If the app uses additional views
     * or modules besides the default ones, add more packages here.
     */
    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new SQLitePluginPackage(this),
                new MainReactPackage(),
                new VectorIconsPackage(),
                new ImagePickerPackage(),
                new RNGeocoderPackage(),
                new RNDeviceInfo(),
                new RCTCameraPackage(),
                new RNCarPlateDetectionPackage(),
                new RNCollectPackage(),
                new RNBaiduLocationPackage(),
                new RNAppUpdatePackage(),
                new RNPhoneInfoPackage(),
                new FabricPackage(this)
        );
    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        // The system property "apiBaseUri" points the app at another API server, such as a local one.
        bundle.putString("apiBaseUri", System.getProperty("apiBaseUri", "http://203.0.113.66:8083/api/"));
        bundle.putString("serverName", "PRODUCTION.66");
        bundle.putString("versionName", "1.1.2");
        bundle.putInt("versionCode", 15);
        return bundle;
    }
}
