/*
 * Runs on the IntentService worker thread and uploads a user's pending collect records one at a
 * time. For each record it may upload photos, then either upload the record or attach the photo
 * URIs to the record already on the server. It then saves the upload flags through CollectDao,
 * broadcasts a per-record notice and deletes the local photo files. The first IOException stops
 * the loop, and one final broadcast reports whether every attempted record succeeded.
 * RNCollectModule listens for both broadcast actions.
 */
package com.belvedor.collectupload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadCollectService extends IntentService {
    private static final String TAG = UploadCollectService.class.getSimpleName();

    /**
     * Intent action and extra keys used only between startActionUpload and onHandleIntent.
     */
    private static final String ACTION_UPLOAD = "com.belvedor.collectupload.action.UPLOAD";

    private static final String PARAM_UPLOAD_ALL = "com.belvedor.collectupload.extra.PARAM_UPLOAD_ALL";
    private static final String PARAM_BASE_URI = "com.belvedor.collectupload.extra.PARAM_BASE_URI";
    private static final String PARAM_AUTHORIZATION = "com.belvedor.collectupload.extra.PARAM_AUTHORIZATION";
    private static final String PARAM_USERNAME = "com.belvedor.collectupload.extra.PARAM_USERNAME";

    /**
     * Broadcast action names that RNCollectModule registers for. The result broadcast carries a
     * boolean under EVENT_EXTRA_UPLOAD_RESULT.
     */
    public static final String EVENT_A_COLLECT_INFO_UPLOADED = "com.belvedor.collectupload.EVENT_A_COLLECT_INFO_UPLOADED";
    public static final String EVENT_COLLECT_UPLOAD_RESULT = "com.belvedor.collectupload.EVENT_COLLECT_UPLOAD_RESULT";

    public static final String EVENT_EXTRA_UPLOAD_RESULT = "com.belvedor.collectupload.EVENT_EXTRA_UPLOAD_RESULT";

    private final Gson gson = new Gson();

    public UploadCollectService() {
        super("UploadCollectService");
    }

    /**
     * Packs the arguments into an explicit intent. IntentService queues each intent and handles
     * them one after another on its worker thread.
     */
    public static void startActionUpload(Context context,
                                         Boolean uploadAll,
                                         String baseURI,
                                         String authorization,
                                         String username) {
        Intent intent = new Intent(context, UploadCollectService.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(PARAM_UPLOAD_ALL, uploadAll);
        intent.putExtra(PARAM_AUTHORIZATION, authorization);
        intent.putExtra(PARAM_USERNAME, username);
        intent.putExtra(PARAM_BASE_URI, baseURI);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_UPLOAD.equals(action)) {
            // A missing flag means an upload limited by the per-record 4G setting.
            final boolean uploadAll = intent.getBooleanExtra(PARAM_UPLOAD_ALL, false);
            final String username = intent.getStringExtra(PARAM_USERNAME);
            final String baseURI = intent.getStringExtra(PARAM_BASE_URI);
            final String authorization = intent.getStringExtra(PARAM_AUTHORIZATION);
            handleUpload(uploadAll, baseURI, authorization, username);
        }
    }

    private void handleUpload(
            boolean uploadAll,
            String baseURI,
            String authorization,
            String username
    ) {
        CollectApi collectApi = new CollectApi(baseURI, authorization);
        CollectDao collectDao = new CollectDao(this);

        // The loop queries again after each record instead of walking a snapshot, so it ends when
        // getOneUploadRecord returns null.
        Collect collect = collectDao.getOneUploadRecord(username, uploadAll);
        boolean uploadAllSuccess = true;

        while (collect != null) {
            // Photos go up when uploadAll is set or the record allows 4G transport, and only if
            // they are not yet uploaded. Example: uploadAll false, transportAt4g false, photos
            // pending, record pending gives shouldUploadPhoto false. The record is then sent with
            // no photo URIs, and its photo flag stays false.
            boolean shouldUploadPhoto = (uploadAll || collect.getTransportAt4g()) && !collect.getPhotoUploaded();
            boolean shouldUploadRecord = !collect.getRecordUploaded();

            // A step that is not needed starts out as done.
            boolean photoUploadResult = !shouldUploadPhoto;
            boolean isRecordUploaded = !shouldUploadRecord;
            CollectApi.UploadResults photoUploadResults = null;
            String serverCollectId = null;

            // Gson fills a raw ArrayList; each element is then used as a photo URI string.
            List<String> photos =
                    gson.fromJson(collect.getJsonPhotos(), ArrayList.class);
            // A null or empty JSON list means the record has no photos.
            boolean hasPhoto = photos != null && photos.size() != 0;

            if (shouldUploadPhoto && hasPhoto) {
                try {
                    photoUploadResults = collectApi.uploadPhotos(photos);
                } catch (IOException e) {
                    // Breaking leaves this record's flags unchanged, so it is returned again on
                    // the next run; the DAO is still closed and false is reported.
                    Log.e(TAG, "上传车辆照片失败，停止继续上传");
                    uploadAllSuccess = false;
                    break;
                }

                // The record is already on the server, so the new photo URIs are attached to its
                // server id instead.
                if (!shouldUploadRecord) {
                    try {
                        List<String> uploadedAddress =
                                new ArrayList<>();
                        for (CollectApi.UploadResult result :
                                photoUploadResults) {
                            uploadedAddress.add(result.getUri());
                        }
                        collectApi.updateCollectPhoto(collect.getServerId(),
                                uploadedAddress);
                        photoUploadResult = true;
                    } catch (IOException e) {
                        Log.e(TAG, "更新车辆照片失败，停止继续上传");
                        uploadAllSuccess = false;
                        break;
                    }
                }
            }

            if (shouldUploadRecord) {
                // Stays empty when no photos were uploaded in this pass, so the record goes up
                // without them.
                List<String> uploadedPhotos = new ArrayList<>();
                if (photoUploadResults != null) {
                    for (CollectApi.UploadResult result :
                            photoUploadResults) {
                        uploadedPhotos.add(result.getUri());
                    }
                }

                try {
                    CollectApi.CollectResults collectResults =
                            collectApi.uploadCollects(
                                    Arrays.asList(collect),
                                    uploadedPhotos
                            );
                    // Exactly one record is sent, so its result is the first entry.
                    CollectApi.CollectResult collectResult =
                            collectResults.get(0);
                    serverCollectId = collectResult.getCollectId();
                } catch (IOException e) {
                    Log.e(TAG, "上传采集信息失败，停止继续上传");
                    uploadAllSuccess = false;
                    break;
                }

                isRecordUploaded = true;
                // The photo flag is true only if photos went up with the record or the record has
                // none.
                photoUploadResult = uploadedPhotos.size() != 0 || !hasPhoto;
            }

            // A record with no photos counts as photo-complete whichever branches ran.
            if (!hasPhoto) {
                photoUploadResult = true;
            }

            // serverCollectId is null unless the record itself was uploaded in this pass.
            collect.updateUploadFlag(photoUploadResult, isRecordUploaded, serverCollectId, collectDao);
            sendACollectInfoUploaded();

            // Local files are removed only once the photo step counts as done. new File(URI) needs
            // a file: URI, and a failed delete is only logged.
            if (photoUploadResult && photos != null) {
                for (String photoPath : photos) {
                    File resourceFile = new File(URI.create(photoPath));
                    boolean deleteSuccess = resourceFile.delete();
                    if (!deleteSuccess) {
                        Log.e(TAG, "删除图片缓存失败");
                    }
                }
            }

            collect = collectDao.getOneUploadRecord(username, uploadAll);
        }
        // Closed before the final broadcast, after the loop ends or breaks.
        collectDao.close();

        sendUploadResult(uploadAllSuccess);
    }

    private void sendACollectInfoUploaded() {
        Intent broadcast = new Intent(EVENT_A_COLLECT_INFO_UPLOADED);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(broadcast);
    }

    private void sendUploadResult(boolean result) {
        Intent broadcast = new Intent(EVENT_COLLECT_UPLOAD_RESULT);
        broadcast.putExtra(EVENT_EXTRA_UPLOAD_RESULT, result);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(broadcast);
    }
}
