/*
 * Checks that launching MainActivity through its full lifecycle attaches the React context to that
 * activity, registers each native module under its JS name, and leaves every plate model file in
 * the files directory with its asset's exact content.
 */
package com.belvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersEveryModuleAndCopiesTheModelFiles() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext react = activity.getReactContext();

        assertSame(activity, react.getCurrentActivity());
        for (String name : new String[]{"CollectNative", "XhPhoneInfo", "BaiduLocation", "CarPlateDetection", "AppUpdate"}) {
            assertEquals(name, react.getNativeModule(name).getName());
        }
        for (String model : new String[]{"ann.xml", "svm.xml", "province_mapping"}) {
            InputStream asset = activity.getAssets().open(model);
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one token.
            String expected = new Scanner(asset, "UTF-8").useDelimiter("\\A").next();
            assertEquals(expected, new String(Files.readAllBytes(new File(activity.getFilesDir(), model).toPath()), "UTF-8"));
        }
    }
}
