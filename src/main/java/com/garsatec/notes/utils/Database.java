package com.garsatec.notes.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The promoted apps that AdsService stores and the ad removal dialog steps through. The columns
 * are in the order MainActivity reads them by index.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TABLE = "apps";
    private static final String PACKAGE_NAME = "package_name";

    private SQLiteDatabase db;

    public Database(Context context) {
        super(context, "notes_ads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column indexes are id 0, app_id 1, package_name 2, app_name 3, app_icon 4, download 5,
        // review 6, share 7; readers use these numbers, so new columns belong at the end.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, "
                + PACKAGE_NAME + " TEXT, app_name TEXT, app_icon TEXT, download TEXT, review TEXT, share TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * db is set only here, so open must run before any insert, query or update.
     */
    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Stores a promoted app with none of its steps done.
     */
    public void insertApp(String appId, String packageName, String appName, String appIcon) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put(PACKAGE_NAME, packageName);
        values.put("app_name", appName);
        values.put("app_icon", appIcon);
        // Step flags are the strings "0" and "1", not integers.
        values.put("download", "0");
        values.put("review", "0");
        values.put("share", "0");
        db.insert(TABLE, null, values);
    }

    public Cursor getLastRecord() {
        // With AUTOINCREMENT the highest id is the newest row; the limit "1" returns just that
        // one.
        return db.query(TABLE, null, null, null, null, null, "id DESC", "1");
    }

    public Cursor getUniqueRecord(String packageName) {
        // package_name has no UNIQUE constraint; AdsService checks this before inserting.
        return db.query(TABLE, null, PACKAGE_NAME + " = ?", new String[]{packageName}, null, null, null);
    }

    public void updateDownload(String packageName, String value) {
        update(packageName, "download", value);
    }

    public void updateReview(String packageName, String value) {
        update(packageName, "review", value);
    }

    public void updateShare(String packageName, String value) {
        update(packageName, "share", value);
    }

    private void update(String packageName, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Changes every row with that package; an unknown package changes none and raises no
        // error.
        db.update(TABLE, values, PACKAGE_NAME + " = ?", new String[]{packageName});
    }
}
