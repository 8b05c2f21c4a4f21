/*
 * Sends collect records and photos to a REST server with OkHttp, serializing with Gson; each
 * request carries the given Authorization header. uploadPhotos posts files as a multipart form and
 * returns the server's file entries, uploadCollects posts records as a JSON array and returns the
 * created results, and updateCollectPhoto posts a photo list to one existing record. Every call
 * blocks and throws IOException on a non-2xx status, so none may run on the Android main thread.
 */
package com.belvedor.collectupload;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectApi {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType JPEG = MediaType.parse("image/jpeg");
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    /**
     * Relative paths are appended directly, so this must end with a slash: "…/api/" + "collects"
     * gives "…/api/collects".
     */
    private String baseURI;
    private String authorization;

    public CollectApi(String baseURI, String authorization) {
        this.baseURI = baseURI;
        this.authorization = authorization;
    }

    public void updateCollectPhoto(String collectId,List<String> photos) throws IOException {
        // A null or empty list sends no request.
        if(photos==null || photos.size()==0) return;
        Map data=new HashMap();
        data.put("collectType",1);
        data.put("photos",photos);
        String p = gson.toJson(data);
        RequestBody body = RequestBody.create(JSON, p);
        Request request = new Request.Builder()
                .url(baseURI+"collects/"+collectId)
                .header("Authorization",authorization)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        // The body is closed before the status check because nothing is read from it.
        response.body().close();
        if (!response.isSuccessful()) throw new IOException("上传出错，请求失败" + response);
    }
    /**
     * Every record in the batch is sent with the same photos list.
     */
    public CollectResults uploadCollects(List<Collect> collects,List<String> photos) throws IOException {

        List payload=new ArrayList();
        for (Collect collect: collects) {
            // The extension text becomes a PlateExt, so only its three plate fields are sent and
            // "ext" goes out as a nested object, not a string.
            PlateExt pe=gson.fromJson(collect.getJsonExt(), PlateExt.class);

            Map<String,Object> map=new HashMap<>();
            map.put("collectType",1);
            map.put("longitude",collect.getLongitude());
            map.put("latitude",collect.getLatitude());
            map.put("address",collect.getAddress() );
            map.put("remark",collect.getRemark() );
            map.put("photos",photos );
            map.put("ext",pe);

            payload.add(map);
        }

        String p=gson.toJson(payload);

        RequestBody body = RequestBody.create(JSON,p);
        Request request = new Request.Builder()
                .url(baseURI+"collects")
                .header("Authorization", authorization)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) throw new IOException("上传出错，请求失败" + response);

            // The reply must be a JSON array; the finally block closes the body on both the
            // success path and the error path.
            return gson.fromJson(response.body().charStream(), CollectResults.class);
        } finally {
            response.body().close();
        }
    }
    /**
     * Returns null for a null or empty list, so callers must handle null.
     */
    public UploadResults uploadPhotos(List<String> files) throws IOException {
        if(files==null || files.size()==0) return null;
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        for (String file:files) {
            builder.addFormDataPart("photo", "image.jpg", RequestBody.create(JPEG, new File(URI.create(file))));
        }
        RequestBody body=builder.build();
        Request request = new Request.Builder()
                .url(baseURI+"upload?uploadType=img")
                .header("Authorization",authorization)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) throw new IOException("上传出错，请求失败" + response);
            return gson.fromJson(response.body().charStream(), UploadResults.class);
        } finally {
            response.body().close();
        }
    }


    /**
     * Gson maps JSON keys to these fields by name, so renaming a field changes the wire format.
     */
    static class PlateExt{
        String plateColor;
        String plateNumber;
        String plateNumberRaw;
    }
    /**
     * Extending ArrayList gives Gson a concrete element type, so a top-level JSON array parses
     * without a TypeToken.
     */
    static class CollectResults extends ArrayList<CollectResult> {
    }
    static class CollectResult{
        String collectType;
        String collectDate;
        String collectId;

        public String getCollectType() {
            return collectType;
        }

        public String getCollectDate() {
            return collectDate;
        }

        public String getCollectId() {
            return collectId;
        }
    }
    static class UploadResults extends ArrayList<UploadResult> {
    }
    static class UploadResult{
        String fileName;
        String uri;
        String previewUri;

        public String getFileName() {
            return fileName;
        }

        public String getUri() {
            return uri;
        }

        public String getPreviewUri() {
            return previewUri;
        }
    }
}
