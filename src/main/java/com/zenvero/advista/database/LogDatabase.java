package com.zenvero.advista.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvero.advista.log.LogBean;

import java.util.ArrayList;

/**
 * 待上报日志的本地存储
 */
public class LogDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "logs";

    public LogDatabase(Context context) {
        super(context, "advista_logs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insertLog(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 最早的 50 条日志
     */
    public synchronized ArrayList<LogBean> queryLogs() {
        ArrayList<LogBean> logs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "content"}, null, null, null, null, "_id ASC", "50")) {
            while (cursor.moveToNext()) {
                LogBean bean = new LogBean();
                bean._id = cursor.getLong(0);
                bean.content = cursor.getString(1);
                logs.add(bean);
            }
        }
        return logs;
    }

    public synchronized void deleteLog(long id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
