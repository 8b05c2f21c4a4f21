/*
 * Reads and writes the collect table with raw SQL through one writable database opened in the
 * constructor and shared by all calls until close. insert stores a new record marked not uploaded,
 * getOneUploadRecord picks one pending row for a user, and updateUploadFlag records upload
 * progress.
 */
package com.belvedor.collectupload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CollectDao {
    private CollectDatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    public CollectDao(Context context) {
        databaseHelper=new CollectDatabaseHelper(context);
        db = databaseHelper.getWritableDatabase();
    }

    /**
     * Returns one row for the user whose record is not uploaded, or, with uploadAll, whose photos
     * are not uploaded either; there is no ORDER BY, so which row comes back is not fixed, and the
     * result is null when none match. For uploadAll the clause becomes "user = ? and
     * (recordUploaded = 0 or photoUploaded = 0)".
     */
    public Collect getOneUploadRecord(String username,boolean uploadAll) {
        String sql = "select id,user,collectType,longitude,latitude,jsonPhotos,address,remarks,jsonExt,transportAt4g,photoUploaded,recordUploaded,serverId from collect where user = ? and (recordUploaded = 0";
        if(uploadAll)
            sql+=" or photoUploaded = 0)";
        else sql+=")";
        sql+=" limit 1";

        Cursor cursor = db.rawQuery(sql, new String[] {username});
        Collect collect = null;
        // The column indexes must follow the select list order.
        if(cursor.moveToNext()) {
            collect = new Collect(cursor.getInt(0),//id
                cursor.getString(1),//username
                cursor.getString(2),//collectType
                cursor.getDouble(3),//longitude
                cursor.getDouble(4),//latitude
                cursor.getString(5),//jsonPhotos
                cursor.getString(6),//address
                cursor.getString(7),//remark
                cursor.getString(8),//jsonExt
                cursor.getInt(9)!=0,//transportAt4g
                cursor.getInt(10)!=0,//photoUploaded
                cursor.getInt(11)!=0,//recordUploaded
                cursor.getString(12)//serverId
            );
        }
        cursor.close();
        return collect;
    }

    public void insert(Collect p) {
        // New rows start with both flags at 0, so getOneUploadRecord picks them up; serverId stays
        // null.
        String sql = "insert into collect(user,collectType,longitude,latitude,jsonPhotos,address,remarks,jsonExt,transportAt4g,photoUploaded,recordUploaded) values (?," +
                "?,?,?,?, ?,?,?,?,0 ,0)";
        db.execSQL(sql, new Object[]{p.getUsername(),
            p.getCollectType(),
            p.getLongitude(),
            p.getLatitude(),
            p.getJsonPhotos(),
            p.getAddress(),
            p.getRemark(),
            p.getJsonExt(),
            p.getTransportAt4g()
        });
    }

    public void updateUploadFlag(int id,boolean photoUploaded,boolean recordUploaded,String serverId){
        String sql = "update collect set photoUploaded = ?, recordUploaded = ?, serverId = ? where id = ?";
        // Booleans are stored as 1 or 0 to match the != 0 reads in getOneUploadRecord.
        db.execSQL(sql,new Object[]{photoUploaded?1:0,recordUploaded?1:0,serverId,id});
    }

    public void close() {
        // This closes the shared database as well, so the DAO is not usable afterwards.
        databaseHelper.close();
    }

}
