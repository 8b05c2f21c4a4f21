/*
 * Creates the local SQLite file collect.db holding the collect table. Any version change drops the
 * table and rebuilds it empty, discarding all stored rows.
 */
package com.belvedor.collectupload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectDatabaseHelper  extends SQLiteOpenHelper {
    /**
     * Raising this triggers onUpgrade on the next open, which deletes every existing record.
     */
    private final static int VERSION = 4;

    public CollectDatabaseHelper(Context context) {
        super(context, "collect.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // insertTime fills in automatically, since the DAO's insert never sets it.
        String createCollect="CREATE TABLE `collect` (`id`\tINTEGER PRIMARY KEY AUTOINCREMENT,`user`\tTEXT,`collectType`\tTEXT,`longitude`\tNUMERIC,`latitude`\tNUMERIC,`jsonPhotos`\tTEXT,`address`\tTEXT,`remarks`\tTEXT,`jsonExt`  TEXT,`transportAt4g`    INTEGER,`photoUploaded`\tINTEGER,`recordUploaded`   INTEGER,`serverId` TEXT,`insertTime` TIMESTAMP DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(createCollect);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropCollect = "DROP TABLE `collect`";
        db.execSQL(dropCollect);
        onCreate(db);
    }
}
