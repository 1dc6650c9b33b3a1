/*
 * Keeps web-service host and port settings in a local SQLite table, T_WSCONFIG. The helper creates
 * the table on first open and drops and recreates it on a version increase. save builds a
 * parameterised INSERT from a column-to-value map. replaceNewHostPort empties the table before
 * calling save, so afterwards it holds at most the one new row. getHostPort reads the rows back.
 */
package com.dalbelix.saffron.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import leo.utils.MainApplication;

public class DBUtils extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Saffron.offlineDB";
    private static final int DATABASE_VERSION = 1;

    public static final String WSCONFIG_TABLE_NAME = "T_WSCONFIG";
    public static final String WSCONFIG_COLUMN_ID = "ID";
    public static final String WSCONFIG_COLUMN_HOST = "HOST";
    public static final String WSCONFIG_COLUMN_PORT = "PORT";

    /**
     * Relies on MainApplication.gContext being set before any instance is created; the database
     * file itself opens on the first getReadableDatabase or getWritableDatabase call.
     */
    public DBUtils() {
        super(MainApplication.gContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_WS_CONFIG = "CREATE TABLE " + WSCONFIG_TABLE_NAME + "(" +
                WSCONFIG_COLUMN_ID + " INTEGER PRIMARY KEY, " +
                WSCONFIG_COLUMN_HOST + " TEXT, " +
                WSCONFIG_COLUMN_PORT + " TEXT)";

        db.execSQL(CREATE_WS_CONFIG);
    }

    /**
     * A version increase discards every stored host and port row; onCreate then rebuilds the table
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DROP_WS_CONFIG = "DROP TABLE IF EXISTS " + WSCONFIG_TABLE_NAME;

        db.execSQL(DROP_WS_CONFIG);
        onCreate(db);
    }

    /**
     * Does nothing for a null or empty map. Column order follows the HashMap's iteration and args
     * is filled in the same pass, so each placeholder keeps its value: {HOST=h, PORT=80} could
     * give INSERT INTO T_WSCONFIG (HOST,PORT) VALUES (?,?) with [h, 80].
     */
    public void save(String tableName, HashMap<String, Object> map) {
        if (map == null || map.size() == 0)
            return;

        String query, fields = "", values = "";
        // values are bound as arguments instead of being written into the SQL text
        ArrayList<Object> args = new ArrayList<>();
        // Every key gets a column, a placeholder and a bound argument.
        for (String key : map.keySet()) {
            fields += "," + key;

            values += ",?";
            args.add(map.get(key));
        }
        // The map is not empty here, so values holds at least one placeholder.
        values = values.substring(1);
        fields = fields.substring(1);

        query = "INSERT INTO " + tableName + " (" + fields + ") VALUES (" + values + ")";

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query, args.toArray());
    }

    /**
     * Returns every row; the caller owns the Cursor and must close it.
     */
    public Cursor getHostPort() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT * FROM " + WSCONFIG_TABLE_NAME, null);
    }

    /**
     * If the map is empty, save returns early and the table is left empty.
     */
    public void replaceNewHostPort(HashMap<String, Object> map) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(WSCONFIG_TABLE_NAME, null, null);

        save(WSCONFIG_TABLE_NAME, map);
    }
}
