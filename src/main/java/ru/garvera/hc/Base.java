/*
 * Wraps SQLiteOpenHelper around one database and keeps the SQLiteDatabase handed to onCreate in
 * mDB.
 */
package ru.garvera.hc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Base extends SQLiteOpenHelper {
    final static String TAG = "Base";

    SQLiteDatabase mDB;

    // конструктор:  Context      имя бд      фабрика    версия
    public Base(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Создаем базу данных " + getDatabaseName());
        // The first database passed in is kept and later ones are ignored.
        if(mDB == null) mDB = db;
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so existing tables are kept unchanged when the version rises.
        Log.d(TAG, "Обновляем базу данных " + getDatabaseName());
    }

}
