/*
 * Stores scenarios in a table laid out like the rooms table, reusing RoomBase's static createTable
 * and setTableFromData, so a record "3|Ночь" becomes Id "3" and Name "Ночь". getScenarios reads
 * column 1 as the integer Id and column 2 as the Name. Like RoomBase, it brackets each access with
 * open() and close().
 */
package ru.garvera.hc;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Scenario table: Id and Name as text after the autoincrement _id column, as in RoomBase.
 */
public class ScenarioBase extends HC7Base {
    final String TAG = "ScenarioBase";
    public static final String TABLE_SCENARIOS = "scenarios";

    public class HC7Scenarios {
        private int mId;
        private String mName;

        public int getId() { return mId; }

        public String getName() { return mName; }
    }

    public ScenarioBase(Context context) {
        super(context);
    }

    public ArrayList<HC7Scenarios> getScenarios() {
        ArrayList<HC7Scenarios> al = new ArrayList<>();
        open();
        Cursor cc = mDB.rawQuery("select * from " + mTable, null);
        while (cc.moveToNext()) {
            HC7Scenarios scenario = new HC7Scenarios();
            // Parsing the text Id throws NumberFormatException if a stored Id is not an integer.
            scenario.mId = Integer.parseInt(cc.getString(1));
            scenario.mName = cc.getString(2);
            al.add(scenario);
        }
        cc.close();
        close();
        return al;
    }

    /**
     * Replaces the table with the controller's records "id|name", one per line.
     */
    public void setScenariosFromData(String data) {
        RoomBase.setTableFromData(this, data);
    }

    @Override
    protected String getTableName() {
        return TABLE_SCENARIOS;
    }

    @Override
    protected void createTable() {
        RoomBase.createTable(this);
    }
}
