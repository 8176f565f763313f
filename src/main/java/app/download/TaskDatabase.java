/*
 * Keeps one row per download task in the TASK_INFOS table, so task state is stored on disk.
 * TaskManager reads rows directly through the static writableDb and writes them through saveTask.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDatabase extends SQLiteOpenHelper {

    /**
     * Shared static handle set by the constructor. It stays null until a TaskDatabase has been
     * created, so any query through it needs that order.
     */
    public static SQLiteDatabase writableDb = null;
    public static String DB_NAME = "TASK_INFO_DB";

    public TaskDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
        writableDb = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String TASK_INFOS = "create table if not exists TASK_INFOS(" +
                "ID intger," +
                "NAME varchar(50)," +
                "URL varchar(200)," +
                "PATH varchar(200)," +
                "SIZE integer," +
                "CURSIZE integer," +
                "STATE intger)";
        db.execSQL(TASK_INFOS);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, with every saved task, before recreating it empty.
        db.execSQL("drop table if exists TASK_INFOS");
        onCreate(db);
    }

    /**
     * Upserts by ID: an existing row is updated, and otherwise a new row is inserted. synchronized
     * stops the lookup and the write of two callers from interleaving, and TaskManager's reads
     * take the same lock.
     */
    public synchronized void saveTask(NodeTestResult task) {
        ContentValues values = new ContentValues();
        values.put("ID", task.id);
        values.put("NAME", task.name);
        values.put("URL", task.url);
        values.put("PATH", task.path);
        values.put("SIZE", task.totalSize);
        values.put("CURSIZE", task.currentSize);
        values.put("STATE", task.state);

        Cursor cursor = writableDb.query("TASK_INFOS", null, " ID = ? ", new String[]{String.valueOf(task.id)}, null, null, null);
        if (cursor.moveToNext()) {
            cursor.close();
            writableDb.update("TASK_INFOS", values, "ID = ?", new String[]{String.valueOf(task.id)});
        } else {
            cursor.close();
            writableDb.insert("TASK_INFOS", null, values);
        }
    }
}
