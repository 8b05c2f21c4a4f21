/*
 * Tests the update path from JS to installer: each test calls startUpdate, builds the dialog
 * activity it starts and waits while it downloads from a local API server. One test checks a
 * finished download and the installer intent, the other the failure tips for a file that is no
 * package and a file the server lacks.
 */
package com.belvedor.checkupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvedor.MainActivity;
import com.belvedor.R;
import com.belvedor.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RNAppUpdateModuleTest {

    private MainActivity activity;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server = new ApiServer();
        // The resource APK that aapt writes names package com.belvedor.
        server.files.put("belvedor.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));
        // Bytes with no package inside, for the invalid-package path.
        server.files.put("broken.apk", "no package".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Calls startUpdate, opens the dialog that it starts and waits until the download ends. */
    private DialogFromFragmentActivity startUpdate(String file) throws Exception {
        // startUpdate returns nothing, so the bridge call yields null; its visible effect is the
        // activity it starts.
        assertNull(activity.getReactContext().callFromJS("AppUpdate", "startUpdate", server.getBaseUri() + "files/" + file, "BelveDor"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        DialogFromFragmentActivity dialog = Robolectric.buildActivity(DialogFromFragmentActivity.class, started).setup().get();
        TextView tip = dialog.findViewById(R.id.textViewUpdateTip);
        // Waits at most 500 × 20 ms for either outcome; peek leaves the installer intent recorded
        // so a test can still take it, and a tip starting with the download-failed text ends the
        // wait early.
        for (int i = 0; i < 500 && shadowOf(dialog).peekNextStartedActivity() == null
                && !tip.getText().toString().startsWith("下载失败"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The title shows the app name passed to startUpdate.
        assertEquals("BelveDor", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        return dialog;
    }

    private static String tip(DialogFromFragmentActivity dialog) {
        return ((TextView) dialog.findViewById(R.id.textViewUpdateTip)).getText().toString();
    }

    @Test
    public void startUpdateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        DialogFromFragmentActivity dialog = startUpdate("belvedor.apk");
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.textViewRatio)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBarDownload)).getProgress());
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file", install.getData().getScheme());
        // The installer points at a local file holding exactly the served bytes.
        assertArrayEquals(server.files.get("belvedor.apk"), Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void startUpdateReportsAnInvalidPackageOrAFailedDownload() throws Exception {
        DialogFromFragmentActivity invalid = startUpdate("broken.apk");
        assertEquals("下载失败，安装包无效", tip(invalid));
        // A rejected package must leave no __autoupdate.apk behind in the files directory.
        assertFalse(new File(invalid.getFilesDir(), "__autoupdate.apk").exists());
        assertNull(shadowOf(invalid).getNextStartedActivity());

        DialogFromFragmentActivity missing = startUpdate("missing.apk");
        // For a missing file the tip names the requested file; the tip is also the assert message,
        // so a mismatch shows it.
        assertTrue(tip(missing), tip(missing).startsWith("下载失败，") && tip(missing).contains("missing.apk"));
    }
}
