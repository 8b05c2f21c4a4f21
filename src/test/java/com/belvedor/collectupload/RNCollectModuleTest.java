/*
 * Tests the collect module against a local API server: insertCollect stores a row in the local
 * database, and uploadLocalCollectData starts a service that posts records and, when allowed,
 * their photos. Helpers write photo files, run the started service and count
 * collectUploadFinishOne events in the JS log. Tests cover stored columns, record-then-photo
 * order, failures leaving rows pending, and the uploadAll and transportAt4g rule.
 */
package com.belvedor.collectupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belvedor.MainActivity;
import com.belvedor.server.ApiServer;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNCollectModuleTest {

    /**
     * Stored as jsonExt and sent as the record's ext; the upload test reads plateNumber back from
     * it.
     */
    private static final String EXT = "{\"plateColor\":\"蓝\",\"plateNumber\":\"晋A12345\",\"plateNumberRaw\":\"晋A12345\"}";

    private MainActivity activity;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The local broadcast manager is a static singleton that outlives each test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server = new ApiServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File photo(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream os = new FileOutputStream(file);
        os.write(content.getBytes("UTF-8"));
        os.close();
        return file;
    }

    private static String jsonPhotos(File... files) {
        StringBuilder json = new StringBuilder("[");
        for (File file : files) {
            json.append(json.length() > 1 ? "," : "").append('"').append(Uri.fromFile(file)).append('"');
        }
        return json.append(']').toString();
    }

    private void insert(String jsonPhotos, String remark, boolean transportAt4g) {
        PromiseImpl promise = activity.getReactContext().callFromJS("CollectNative", "insertCollect",
                "alice", "1", "112.581711", "37.800968", jsonPhotos, "山西太原", remark, EXT, transportAt4g);
        // The test expects insertCollect to resolve with an empty string.
        assertEquals("", promise.getValue());
    }

    /** Calls uploadLocalCollectData and runs the service that it starts, as Android would. */
    private PromiseImpl upload(boolean uploadAll, String baseUri, String authorization) {
        PromiseImpl promise = activity.getReactContext().callFromJS("CollectNative", "uploadLocalCollectData",
                uploadAll, baseUri, authorization, "alice");
        // The started service is taken from the application's record and run synchronously; idling
        // then runs what it posted to the main thread, so the promise can be read.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UploadCollectService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return promise;
    }

    /** Each row as remarks:photoUploaded,recordUploaded,serverId. */
    private String rows() {
        Cursor cursor = new CollectDatabaseHelper(activity).getReadableDatabase().rawQuery(
                "select remarks, photoUploaded, recordUploaded, serverId from collect order by id", null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append(':').append(cursor.getInt(1)).append(',')
                    .append(cursor.getInt(2)).append(',').append(cursor.getString(3)).append(' ');
        }
        cursor.close();
        return rows.toString().trim();
    }

    /**
     * The tally adds up over a whole test, since the log is not cleared between uploads.
     */
    private static int uploadEvents() {
        int events = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactContext.JS_LOG_TAG)) {
            if (item.msg.contains("collectUploadFinishOne")) events++;
        }
        return events;
    }

    private static void assertCompleted(PromiseImpl promise) {
        assertEquals("completed", ((WritableMap) promise.getValue()).getString("status"));
    }

    @Test
    public void insertCollectSavesTheRow() throws Exception {
        String photos = jsonPhotos(photo("a.jpg", "a"), photo("b.jpg", "b"));
        insert(photos, "有照片", false);
        insert(null, "无照片", true);

        Cursor cursor = new CollectDatabaseHelper(activity).getReadableDatabase().rawQuery(
                "select user, collectType, longitude, latitude, jsonPhotos, address, remarks, jsonExt, transportAt4g,"
                        + " photoUploaded, recordUploaded, serverId from collect order by id", null);
        assertTrue(cursor.moveToNext());
        assertEquals(112.581711, cursor.getDouble(2), 0);
        assertEquals(37.800968, cursor.getDouble(3), 0);
        // A new row holds transportAt4g 0 for false, both upload flags 0 and no serverId.
        assertEquals(Arrays.asList("alice", "1", photos, "山西太原", "有照片", EXT, "0", "0", "0", null),
                Arrays.asList(cursor.getString(0), cursor.getString(1), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11)));
        assertTrue(cursor.moveToNext());
        // A null photo list is stored as SQL NULL, and true is stored as 1.
        assertNull(cursor.getString(4));
        assertEquals("无照片", cursor.getString(6));
        assertEquals(1, cursor.getInt(8));
        assertFalse(cursor.moveToNext());
        cursor.close();
    }

    @Test
    public void uploadSendsRecordsThenPhotos() throws Exception {
        File one = photo("one.jpg", "first photo");
        File two = photo("two.jpg", "second photo");
        insert(jsonPhotos(one, two), "有照片", false);
        insert("[]", "无照片", false);

        assertCompleted(upload(false, server.getBaseUri(), "Bearer token"));
        assertEquals(2, server.collects.size());
        assertEquals(Arrays.asList(), server.collects.get(0).get("photos"));
        assertEquals("晋A12345", ((Map<?, ?>) server.collects.get(0).get("ext")).get("plateNumber"));
        assertEquals("无照片", server.collects.get(1).get("remark"));
        // Trace with uploadAll false: the photo record is posted (serverId 1) but keeps
        // photoUploaded 0; the empty-list record has nothing to wait for, so it becomes 1,1 with
        // serverId 2, and unsent photos stay on disk.
        assertEquals("有照片:0,1,1 无照片:1,1,2", rows());
        assertTrue(one.exists() && two.exists());
        assertEquals(2, uploadEvents());

        // Now the held photos go up as photo-1.jpg and photo-2.jpg and are attached to the record
        // already on the server; it is not posted again, so the count stays 2.
        assertCompleted(upload(true, server.getBaseUri(), "Bearer token"));
        List<?> attached = (List<?>) server.collects.get(0).get("photos");
        assertEquals(Arrays.asList(server.getBaseUri() + "files/photo-1.jpg", server.getBaseUri() + "files/photo-2.jpg"), attached);
        assertEquals("first photo", new String(server.files.get("photo-1.jpg"), "UTF-8"));
        assertEquals("second photo", new String(server.files.get("photo-2.jpg"), "UTF-8"));
        assertEquals(2, server.collects.size());
        assertTrue(rows().startsWith("有照片:1,1,"));
        // Sent photos are deleted locally, and one more finish event, for the photo record, brings
        // the total to 3.
        assertFalse(one.exists() || two.exists());
        assertEquals(3, uploadEvents());
    }

    @Test
    public void uploadFailureRejectsAndKeepsRecordsPending() throws Exception {
        insert(jsonPhotos(photo("one.jpg", "photo")), "有照片", false);

        // An empty authorization rejects with the generic failure message and leaves the row 0,0
        // with no serverId.
        PromiseImpl unauthorized = upload(true, server.getBaseUri(), "");
        assertEquals("上传失败", unauthorized.getMessage());
        assertEquals("有照片:0,0,null", rows());

        // Nothing answers at a stopped server's URI, which makes the second failure a network
        // error.
        ApiServer gone = new ApiServer();
        gone.stop();
        assertEquals("上传失败", upload(true, gone.getBaseUri(), "Bearer token").getMessage());
        assertEquals("有照片:0,0,null", rows());
        assertEquals(0, uploadEvents());

        // A later good upload sends record and photo together, giving 1,1,1.
        assertCompleted(upload(true, server.getBaseUri(), "Bearer token"));
        assertEquals("有照片:1,1,1", rows());
        assertEquals(Arrays.asList(server.getBaseUri() + "files/photo-1.jpg"), server.collects.get(0).get("photos"));
    }

    @Test
    public void pendingRecordRuleFollowsUploadAllAndTransportAt4g() throws Exception {
        File held = photo("held.jpg", "held");
        File sent = photo("sent.jpg", "sent");
        insert(jsonPhotos(held), "非4G", false);
        insert(jsonPhotos(sent), "4G", true);

        // With uploadAll false the non-4G record goes without its photo, the 4G one with it: rows
        // read 0,1,1 and 1,1,2, the held photo stays and the sent one is gone.
        assertCompleted(upload(false, server.getBaseUri(), "Bearer token"));
        assertEquals(Arrays.asList(), server.collects.get(0).get("photos"));
        assertEquals(Arrays.asList(server.getBaseUri() + "files/photo-1.jpg"), server.collects.get(1).get("photos"));
        assertEquals("非4G:0,1,1 4G:1,1,2", rows());
        assertTrue(held.exists());
        assertFalse(sent.exists());

        CollectDao dao = new CollectDao(activity);
        // With uploadAll false nothing is left to send; with true the non-4G record's held photo
        // is pending; another user has nothing.
        assertNull(dao.getOneUploadRecord("alice", false));
        assertEquals("非4G", dao.getOneUploadRecord("alice", true).getRemark());
        assertNull(dao.getOneUploadRecord("bob", true));
        // Each query's cursor holds a close guard until it is closed.
        for (Throwable openGuard : ShadowCloseGuard.getErrors()) {
            assertFalse(openGuard.getMessage(), openGuard.getMessage().contains("Cursor"));
        }
    }
}
