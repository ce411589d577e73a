/*
 * Keeps the controller address in the ip table, in the row whose Id column is "1", using HC7Base's
 * open, close, mDB, mTable and updateRow. readIP reads that row; if reading fails, it inserts the
 * row with a built-in default address and returns that default. updateIP rewrites the ip column of
 * the same row.
 */
package ru.garvera.hc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class IPBase extends HC7Base {

    final String TAG = "IPBase";
    public static final String TABLE_IP = "ip";
    public static final String[] TAB_IP_INIT = new String []{
            "Id",
            "ip"
    };
    private String mIP;

    public IPBase(Context context) { super(context); }

    public String readIP()
    {
        open();
        // Column 0 of the result is the autoincrement _id from createTable, so index 1 is Id and
        // index 2 is ip.
        String query = "SELECT * FROM " + mTable + " where "+ TAB_IP_INIT[0] +"=\"1\";";
        Log.d(TAG, query);
        Cursor cursor = mDB.rawQuery(query, null);
        cursor.moveToNext();
        // With no row for Id "1", reading from the cursor throws and the catch block inserts the
        // default row, so later calls find it.
        try {
            String id = cursor.getString(1);
            Log.d(TAG, TAB_IP_INIT[0] + "=" + id);
            mIP = cursor.getString(2);
            Log.d(TAG, TAB_IP_INIT[1] + "=" + mIP);
        } catch (Exception e) {
            Log.d(TAG, "Error getting data: " + e.getMessage());
            Log.d(TAG, "insert emty line...");
            ContentValues cv = new ContentValues();
            cv.put(TAB_IP_INIT[0], "1");
            mIP="192.168.100.71";
            cv.put(TAB_IP_INIT[1], mIP);
            mDB.insert(mTable, null, cv);
        }
        cursor.close();
        close();

        return  mIP;
    }

    public void updateIP(String ip)
    {
        ContentValues cv = new ContentValues();
        cv.put(TAB_IP_INIT[1], ip);
        // Changes only the row whose Id is '1', the row that readIP creates when it is missing.
        updateRow(cv,(TAB_IP_INIT[0] + "='1'"));
    }

    @Override
    protected void createTable()
    {
        String sql = "create table " + mTable + "(_id integer primary key autoincrement";
        sql += ", " + TAB_IP_INIT[0] + " text";
        sql += ", " + TAB_IP_INIT[1] + " text";
        sql += ");";
        createTableFromSQL(sql);
    }

    @Override
    protected String getTableName() {
        return TABLE_IP;
    }
}
