/*
 * Holds one collected record: location, address, remark, photo and extension JSON text, plus its
 * upload state. CollectDao writes and reads it as a row of the collect table. The short
 * constructor builds a new record and leaves id, upload flags and server id null, while the full
 * one rebuilds a stored row. updateUploadFlag changes the upload state both in memory and in the
 * database.
 */
package com.belvedor.collectupload;

public class Collect {
    private String username;
    private String collectType;
    private Double longitude;
    private Double latitude;
    private String jsonPhotos;
    private String address;
    private String remark;
    /**
     * CollectApi parses this text into its plate fields before sending.
     */
    private String jsonExt;
    /**
     * These flags and serverId stay null for records built with the short constructor and are
     * filled from the row otherwise.
     */
    private Boolean transportAt4g;
    private Boolean photoUploaded;
    private Boolean recordUploaded;
    private String serverId;
    /**
     * The id is assigned by the database, so it is null until the record is read back through
     * getOneUploadRecord.
     */
    private Integer id;

    public Collect(String username, String collectType, Double longitude, Double latitude, String jsonPhotos,
            String address, String remark,
            String jsonExt, Boolean transportAt4g) {
        this.username = username;
        this.collectType = collectType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.jsonPhotos = jsonPhotos;
        this.address = address;
        this.remark = remark;
        this.jsonExt = jsonExt;
        this.transportAt4g = transportAt4g;
    }
    public Collect(Integer id, String username, String collectType, Double longitude, Double latitude, String jsonPhotos,
            String address, String remark,
            String jsonExt, Boolean transportAt4g,Boolean photoUploaded,Boolean recordUploaded,String serverId) {
        this.id = id;
        this.username = username;
        this.collectType = collectType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.jsonPhotos = jsonPhotos;
        this.address = address;
        this.remark = remark;
        this.jsonExt = jsonExt;
        this.transportAt4g = transportAt4g;
        this.photoUploaded=photoUploaded;
        this.recordUploaded=recordUploaded;
        this.serverId=serverId;
    }

    /**
     * The DAO takes an int id, so calling this on a record with a null id throws when the id is
     * unboxed. The fields change before the write, so a failed write leaves the object already
     * holding the new values.
     */
    public void updateUploadFlag(boolean photoUploaded, boolean recordUploaded,String serverId, CollectDao collectDao){
        this.photoUploaded=photoUploaded;
        this.recordUploaded=recordUploaded;
        this.serverId=serverId;
        collectDao.updateUploadFlag(this.id,this.photoUploaded,this.recordUploaded,this.serverId);
    }

    public String getUsername() {
        return username;
    }

    public String getCollectType() {
        return collectType;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getJsonPhotos() {
        return jsonPhotos;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getJsonExt() {
        return jsonExt;
    }

    public Boolean getTransportAt4g() {
        return transportAt4g;
    }

    public Boolean getPhotoUploaded() {
        return photoUploaded;
    }

    public Boolean getRecordUploaded() {
        return recordUploaded;
    }

    public String getServerId() {
        return serverId;
    }
}
