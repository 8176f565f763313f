/*
 * Stores TaskInfo records in one SQLite table keyed by the ID column and rebuilds them on lookup.
 * The constructor opens the writable database into a static field that every method uses, so the
 * connection from the most recently constructed instance serves all instances. Writes first check
 * for an existing row, which keeps one row per ID since the schema declares no key constraint.
 */
package com.valvavia.rocket.Downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskInfoDB extends SQLiteOpenHelper {
    public static String DB_NAME = "TASK_INFO_DB";
    private static String DB_TABLE_NAME = "TASK_INFOS";
    private static String DB_TABLE_ID= "ID";
    private static String DB_TABLE_PATH = "PATH";
    private static String DB_TABLE_URL = "URL";
    private static String DB_TABLE_TASKNAME = "NAME";
    private static String DB_TABLE_SIZE = "SIZE";
    private static String DB_TABLE_OFFSET = "CURSIZE";
    private static String DB_TABLE_STATE = "STATE";

    private static SQLiteDatabase dbObj;

    public TaskInfoDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        dbObj = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sCreateValue = "create table if not exists " + DB_TABLE_NAME + "("
                + DB_TABLE_ID + " intger,"
                + DB_TABLE_TASKNAME + " varchar(50),"
                + DB_TABLE_URL + " varchar(200),"
                + DB_TABLE_PATH + " varchar(200),"
                + DB_TABLE_SIZE + " integer,"
                + DB_TABLE_OFFSET + " integer,"
                + DB_TABLE_STATE + " intger"
                +  ")";
        db.execSQL(sCreateValue);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating discards every saved task whenever the version is raised.
        db.execSQL("drop table if exists " + DB_TABLE_NAME);
        onCreate(db);
    }

    /**
     * An ID with no row returns without touching the database.
     */
    public synchronized void DeleteTaskInfo(int id) {
        if (!has(id)) {
            return;
        }
        dbObj.delete(DB_TABLE_NAME, DB_TABLE_ID + " = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Updates the row with this ID if one exists, otherwise inserts one; synchronized keeps the
     * existence check and the write together for callers sharing this instance.
     */
    public synchronized void SetTaskInfo(TaskInfo info) {
        ContentValues value = new ContentValues();
        value.put(DB_TABLE_ID, info.nID);
        value.put(DB_TABLE_TASKNAME, info.sName);
        value.put(DB_TABLE_URL, info.sURL);
        value.put(DB_TABLE_PATH, info.sPath);

        value.put(DB_TABLE_SIZE, info.lTotalSize);
        value.put(DB_TABLE_OFFSET, info.lCurrentSize);

        value.put(DB_TABLE_STATE, info.nState);

        if (has(info.nID)) {
            dbObj.update(DB_TABLE_NAME, value, DB_TABLE_ID + " = ?", new String[] { String.valueOf(info.nID) });
        } else {
            dbObj.insert(DB_TABLE_NAME, null, value);
        }
    }

    /**
     * Returns null when no row matches; if several rows match, each overwrites ti, so the last one
     * read is returned.
     */
    public synchronized TaskInfo GetTaskInfo(int id) {
        Cursor cursor = dbObj.query(DB_TABLE_NAME, null, " " + DB_TABLE_ID + " = ? ", new String[] { String.valueOf(id) }, null, null, null);
        TaskInfo ti = null;
        while (cursor.moveToNext()) {
            ti = new TaskInfo();
            ti.nID = cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID));
            ti.sName = cursor.getString(cursor.getColumnIndex(DB_TABLE_TASKNAME));
            ti.sURL = cursor.getString(cursor.getColumnIndex(DB_TABLE_URL));
            ti.sPath = cursor.getString(cursor.getColumnIndex(DB_TABLE_PATH));

            ti.lTotalSize = cursor.getLong(cursor.getColumnIndex(DB_TABLE_SIZE));
            ti.lCurrentSize = cursor.getLong(cursor.getColumnIndex(DB_TABLE_OFFSET));

            ti.nState = cursor.getInt(cursor.getColumnIndex(DB_TABLE_STATE));
        }
        cursor.close();
        return ti;
    }

    /**
     * Called only from the synchronized methods, so it runs under their lock; finding any single
     * matching row is enough.
     */
    private boolean has(int id) {
        boolean bRet = false;
        Cursor cursor = dbObj.query(DB_TABLE_NAME, null, " " + DB_TABLE_ID + " = ? ", new String[] { String.valueOf(id) }, null, null, null);
        while (cursor.moveToNext()) {
            bRet = true;
            break;
        }
        cursor.close();
        return bRet;
    }
    

}
