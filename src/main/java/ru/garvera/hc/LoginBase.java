/*
 * Keeps one stored login and password pair in the "logins" table of the shared database. The
 * constructor reads the row whose Id is "1" into mLogin and mPass. If that read fails, it inserts
 * an empty row with Id "1" instead, so later setLoginPass calls have a row to update. setLoginPass
 * writes to the database only; the cached fields keep the values read at construction.
 */
package ru.garvera.hc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class LoginBase extends HC7Base {
    final String TAG = "LoginBase";
    public static final String TABLE_LOGIN = "logins";

    /**
     * Column names used as keys: index 0 is Id, 1 is login, 2 is passwd. In a cursor each sits one
     * position later, because createTable puts _id first.
     */
    public static final String[] TAB_LOGIN_INIT = {
            "Id","login","passwd"};

    private String mLogin = null;
    private String mPass = null;


    public LoginBase(Context context) {
        super(context);
        readLoginPass();
    }

    public String getLogin(){return mLogin;};
    public String getPass(){return mPass;};

    public void setLoginPass(String login, String pass){
        ContentValues cv = new ContentValues();
        cv.put(TAB_LOGIN_INIT[1], login);
        cv.put(TAB_LOGIN_INIT[2], pass);

        // Updates only the row with Id '1', the one readLoginPass reads or inserts.
        updateRow(cv,TAB_LOGIN_INIT[0] + "='1'");
    }
    private void readLoginPass(){
        String sql;
        open();
        sql = "SELECT * FROM " + mTable + " where " +
                TAB_LOGIN_INIT[0] + "=\"" + 1 + "\";";
        Log.d(TAG, sql);
        Cursor cur = mDB.rawQuery(sql, null);
        // The result of moveToNext is ignored; on an empty table the getString calls throw and the
        // catch block handles it.
        cur.moveToNext();
        String value;
        try {
            // Cursor column 1 is Id, since column 0 is the autoincrement _id.
            value = cur.getString(1);
            Log.d(TAG, TAB_LOGIN_INIT[0] + "=" + value);
            value = cur.getString(2);
            mLogin = value;
            Log.d(TAG, TAB_LOGIN_INIT[1] + "=" + value);
            value = cur.getString(3);
            mPass = value;
            Log.d(TAG, TAB_LOGIN_INIT[2] + "=***");

        } catch (Exception e){
            Log.d(TAG,"Error getting data: " + e.getMessage());
            Log.d(TAG,"insert emty line...");
            // On a first run an empty row with Id "1" is inserted, and mLogin and mPass stay null.
            ContentValues cv = new ContentValues();
            cv.put(TAB_LOGIN_INIT[0],"1");
            cv.put(TAB_LOGIN_INIT[1],"");
            cv.put(TAB_LOGIN_INIT[2],"");

            mDB.insert(mTable, null, cv);
        }
        cur.close();
        close();
    }

    @Override
    protected String getTableName() {
        return TABLE_LOGIN;
    }

    @Override
    protected void createTable() {
        String tabCreate = "create table " + mTable +
                "(_id integer primary key autoincrement";

        // Gives mTable plus "(_id integer primary key autoincrement, Id text, login text, passwd
        // text);".
        for(String tabName : TAB_LOGIN_INIT)
            tabCreate += ", "+tabName +" text";
        tabCreate = tabCreate + ");";
        createTableFromSQL(tabCreate);
    }

}
