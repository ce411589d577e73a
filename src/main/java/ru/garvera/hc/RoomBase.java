/*
 * Stores rooms in a SQLite table of _id plus the text columns Id and Name, and holds the static
 * table creation and "id|name" parsing that ScenarioBase reuses for its own table.
 * setTableFromData empties the table and inserts one row per record. getRooms and getRoomName read
 * rows back by column position, so _id is column 0, Id is 1 and Name is 2. Each read and write
 * brackets its database work with open() and close().
 */
package ru.garvera.hc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Room table: Id and Name as text after the autoincrement _id column.
 */
public class RoomBase extends HC7Base {
    final String TAG = "RoomBase";
    public static final String TABLE_ROOMS = "rooms";
    /**
     * Column names in order; createTable adds them after _id, which fixes the positions 1 and 2
     * that the readers use.
     */
    public static final String[] TAB_ROOMS_INIT = {
            "Id", "Name"};

    public class Rooms {
        private int mId;
        private String mName;

        public int getId() { return mId; }

        public String getName() { return mName; }
    }

    public RoomBase(Context context) {
        super(context);
    }

    public ArrayList<Rooms> getRooms() {
        ArrayList<Rooms> al = new ArrayList<>();
        open();
        Cursor cc = mDB.rawQuery("select * from " + mTable, null);
        while (cc.moveToNext()) {
            Rooms room = new Rooms();
            // Id is stored as text and parsed back, so a row whose Id is not an integer string
            // makes getRooms throw NumberFormatException.
            room.mId = Integer.parseInt(cc.getString(1));
            room.mName = cc.getString(2);
            al.add(room);
        }
        cc.close();
        close();
        return al;
    }

    // Имя комнаты по Id, "" если такой нет
    public String getRoomName(int id) {
        open();
        // The id is bound as text, so it matches only the exact stored string: 5 finds "5" but not
        // "05".
        Cursor cc = mDB.rawQuery("select * from " + mTable + " where " + TAB_ROOMS_INIT[0] + "=?",
                new String[]{id + ""});
        String name = cc.moveToNext() ? cc.getString(2) : "";
        cc.close();
        close();
        return name;
    }

    /**
     * Replaces the table with the controller's records "id|name", one per line.
     */
    public void setRoomsFromData(String data) {
        setTableFromData(this, data);
    }

    // Общий разбор записей "id|name" для комнат и сценариев
    static void setTableFromData(HC7Base base, String data) {
        // The table is cleared before the insert loop, so empty data ("" splits into one empty
        // line) leaves an empty table.
        base.clearTable();
        base.open();
        for (String line : data.split("\n")) {
            int ind = line.indexOf("|");
            // Only the first "|" splits: "7|Холл|угловой" gives Id "7" and Name "Холл|угловой";
            // lines with no "|", or with it as the first character, are skipped.
            if (ind > 0) {
                ContentValues cv = new ContentValues();
                cv.put(TAB_ROOMS_INIT[0], line.substring(0, ind));
                cv.put(TAB_ROOMS_INIT[1], line.substring(ind + 1));
                base.mDB.insert(base.mTable, null, cv);
            }
        }
        base.close();
    }

    @Override
    protected String getTableName() {
        return TABLE_ROOMS;
    }

    @Override
    protected void createTable() {
        createTable(this);
    }

    // Общая таблица "Id, Name" для комнат и сценариев
    static void createTable(HC7Base base) {
        String sql = "create table " + base.mTable + "(_id integer primary key autoincrement";
        for (String name : TAB_ROOMS_INIT)
            sql = sql + ", " + name + " text";
        base.createTableFromSQL(sql + ");");
    }
}
