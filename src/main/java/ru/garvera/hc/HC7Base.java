/*
 * Gives each subclass one table in the shared hc7 SQLite database. The constructor asks the
 * subclass for the table name and checks sqlite_master. Only when the table is missing does it
 * open the database and let createTable run, so createTable can use mDB directly, for example
 * through createTableFromSQL. dropTable, updateRow and clearTable each open the database, run one
 * statement on mDB, then close.
 */
package ru.garvera.hc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public abstract class HC7Base {
    final String TAG = "HC7Base";
    public static final String DB_NAME           = "hc7";
    public static final int DB_VERSION           = 1;
    public static final String DB_PATH_SUFFIX    = "/databases/";

    public static final String COLUMN_ID         = BaseColumns._ID;
    public static final String NAME_STRING       = "Name";
    public static final String TYPE_STRING       = "stm";

    /**
     * Created lazily by the first open and reused afterwards; close closes it but keeps the
     * reference, so the next open asks it for a writable database again.
     */
    private Base mBase = null;
    public String mTable;
    public SQLiteDatabase mDB = null;
    public Context mContext;


    public void dropTable() {
        Log.d(TAG, "Удаление таблиц в " + mTable);
        open();
        mDB.execSQL("DROP TABLE IF EXISTS " + mTable);
        close();
    }

    // обновление записи
    public void updateRow(ContentValues values, String where) {
        open();
        mDB.update(mTable, values, where, null);
        close();
    }

    protected abstract String getTableName();
    protected abstract void createTable();

    public HC7Base(Context context) {
        mContext = context;
        // getTableName runs here, inside the superclass constructor, before any subclass field
        // initializer has run, so its result must not depend on subclass fields.
        mTable = getTableName();
        //=========================================================================
        if(!isTableExists())
        {
            open();
            Log.d(TAG, "Создаем новую таблицу name=" + mTable);
            createTable();
            close();
        }
        else
        {
            Log.d(TAG, "Считываем созданную таблицу name=" + mTable);
            // isTableExists has already opened the database, so this branch only has to close it
            // again.
            close();
        }
        //=========================================================================
    }


    //Проверка существует ли таблица в БД
    private boolean isTableExists()
    {
        String s = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + mTable + "'";
        Log.d(TAG, s);
        if(mDB == null)
            open();
        Cursor cursor = mDB.rawQuery( s, null);
        if( cursor != null ){
            if( cursor.getCount() > 0 ){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public void clearTable(){
        open();
        mDB.delete(mTable, null, null);
        close();
    }

    // открыть подключение
    public void open() {
        if (mBase == null)
	        mBase = new Base(mContext, DB_NAME, null, DB_VERSION);
	    mDB = mBase.getWritableDatabase();
    }

    public void close() {
        if (mBase != null)
        	mBase.close();
    }

    public void createTableFromSQL(String sql)
    {
        Log.d(TAG,"CreateTable -> sql="+sql);
        // Runs on mDB as it stands, so it only works while the database is open, as it is during
        // createTable.
        mDB.execSQL(sql);
    }
}
