/*
 * Stores retry tasks in a SQLite table so they can be reloaded when the manager is initialised.
 * add writes a model's url, method, data type, body string, Base64 header string, delay and
 * creation time, then puts the new row id back into the model. getAll rebuilds a model from every
 * row, and delete removes one row by id. Each method opens the database and closes it again before
 * returning, so no connection stays open between calls.
 */
package com.evdelix.net_retry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdelix.net_retry.http.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EvdelixRetryDb extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "dl_retry";
    private static final String DB_NAME = "dl_retry";
    /**
     * SQLiteOpenHelper runs onUpgrade only when this number is higher than the version already
     * stored on the device.
     */
    private static final int DB_VERSION = 1;

    public EvdelixRetryDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every column is NOT NULL. add must therefore supply a value for each one, which is why
        // buildHeaderString returns "" rather than null when a model has no headers.
        sqLiteDatabase.execSQL("create table if not exists dl_retry(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url text NOT NULL," +
                "requestMethod text NOT NULL," +
                "dataType text NOT NULL," +
                "paramsData text NOT NULL," +
                "headerData text NOT NULL," +
                "delayMillis long NOT NULL," +
                "createTime long NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    void add(EvdelixRetryModel model) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", model.getUrl());
        // toString is called on both enums, so dataType and requestMethod must be set before add.
        // getAll turns these strings back into constants with valueOf, so the stored text must
        // match a constant name.
        values.put("dataType", model.getDataType().toString());
        values.put("requestMethod", model.getRequestMethod().toString());
        // If the model's data is null, this value breaks the NOT NULL rule and insert returns -1
        // instead of a row id.
        values.put("paramsData", model.getData());
        values.put("headerData", model.buildHeaderString());
        values.put("delayMillis", model.getDelayMillis());
        values.put("createTime", model.getCreateTime());
        // insert returns the new row id, or -1 on failure. The id is kept on the model so
        // deleteTask can remove this row after a successful retry.
        long id = db.insert(TABLE_NAME, null, values);
        model.setDbId(id);
        // Closing here means the next call to getWritableDatabase or getReadableDatabase opens the
        // database again.
        db.close();
    }

    void delete(long id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    List<EvdelixRetryModel> getAll(){
        List<EvdelixRetryModel> modelList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // No selection or ordering is given, so every row is returned in whatever order SQLite
        // yields.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            // valueOf throws IllegalArgumentException if the stored text is not a constant name.
            Request.RequestMethod requestMethod = Request.RequestMethod.valueOf(cursor.getString(cursor.getColumnIndex("requestMethod")));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            // restored tasks are retried without delay
            EvdelixRetryModel model = new EvdelixRetryModel(url, requestMethod, null, 0L, createTime);
            model.setDbId(cursor.getLong(cursor.getColumnIndex("id")));
            // A row saved without headers holds "". stringToParams returns null for that, so the
            // restored model's header map stays null.
            Map<String, String> headerMap = model.stringToParams(cursor.getString(cursor.getColumnIndex("headerData")));
            model.setHeaderMap(headerMap);
            String dataType = cursor.getString(cursor.getColumnIndex("dataType"));
            // The String overload is used so the stored body is kept exactly as written, not
            // encoded a second time.
            model.setData(cursor.getString(cursor.getColumnIndex("paramsData")),Request.DataType.valueOf(dataType));
            modelList.add(model);
        }
        cursor.close();
        db.close();
        return modelList;
    }


}
