/*
 * Keeps the device list in a SQLite table of five text columns and turns its rows into HC7Device
 * objects. Two parsers fill the table from text, and both wipe it first: setDevicesFromData reads
 * newline-separated id|room|hc_type|type|name lines, and setDevicesFromFile reads
 * room|hc_type|type|name records and numbers them from 1. The readers all run the same select over
 * every row, convert the text columns to ints and derive a display category with
 * getDeviceFromType. They then filter by room, by category or to the first row of each category.
 * The category indexes the parallel NAME_DEVICE, LOGO_DEVICE and LOGO_DEVICE_ON arrays, and
 * getDevicesFromRoom caches its result for getRoomDevice.
 */
package ru.garvera.hc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;

public class DevicesBase extends HC7Base {
    final String TAG = "DevicesBase";

    public static final String TABLE_DEVICES = "devices";

    /**
     * Holder pairing a device id with an on/off flag; it carries no logic beyond its accessors.
     */
    public class HC7DeviceCheck {
        private int mId;
        private boolean mCheck;

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public boolean getCheck() {
            return mCheck;
        }

        public void setCheck(boolean check) {
            mCheck = check;
        }
    };

    /**
     * Parse cursor shared by setDevicesFromData and getParse: it holds the rest of the current
     * line, and each getParse call cuts one field off its front.
     */
    private String mLine;

    /**
     * One device row plus UI state. mDevice is the derived category used to pick the name and
     * icons, and mCheck is the on/off flag the grid screen toggles. Being an inner class, its icon
     * getters use the outer object's mContext.
     */
    public class HC7Device {
        private int mRoomId;
        private int mHCType;
        private int mId;
        private int mType;
        private String mName;
        private boolean mCheck;
        private int mDevice;

        /**
         * Builds a numbered label from the category name and the row Id, e.g. category 1 with id 4
         * gives "Освещение №4"; categories above HC_MUSIC fall back to entry 0.
         */
        public String getArtName() {
            String s = "";
            // The name and icon arrays have 13 entries, and HC_MUSIC (12) is their last index, so
            // larger categories use entry 0 instead.
            if(mDevice <= HC_MUSIC)
                s = NAME_DEVICE[mDevice];
            else
                s = NAME_DEVICE[0];

            s = s + " №" + mId;
            return s;
        }

        public String getDeviceName() {
            String s = "";
            if(mDevice <= HC_MUSIC)
                s = NAME_DEVICE[mDevice];
            else
                s = NAME_DEVICE[0];
            return s;
        }

        public Drawable getLogo() {
            if(mDevice <= HC_MUSIC)
                return( mContext.getDrawable(LOGO_DEVICE[mDevice]) );
            else
                return( mContext.getDrawable(R.drawable.ic_logo_clever) );
        }

        /**
         * Picks the icon for the current on/off state: off uses LOGO_DEVICE and on uses
         * LOGO_DEVICE_ON. For categories 10 to 12 both arrays hold the same drawable, so those
         * tiles look the same either way.
         */
        public Drawable getSwitchLogo() {
            if(mCheck == false) {
                if(mDevice <= HC_MUSIC)
                    return( mContext.getDrawable(LOGO_DEVICE[mDevice]) );
                else
                    return( mContext.getDrawable(R.drawable.ic_logo_clever) );
            }
            else {
                if(mDevice <= HC_MUSIC)
                    return( mContext.getDrawable(LOGO_DEVICE_ON[mDevice]) );
                else
                    return( mContext.getDrawable(R.drawable.ic_logo_clever) );
            }
        }

        /**
         * Same choice as getSwitchLogo, but returns the resource id, which the grid's click
         * handler passes to setImageResource without going through a Context.
         */
        public int getIntSwitchLogo() {
            if(mCheck == false) {
                if(mDevice <= HC_MUSIC)
                    return( LOGO_DEVICE[mDevice] );
                else
                    return( R.drawable.ic_logo_clever );
            }
            else {
                if(mDevice <= HC_MUSIC)
                    return( LOGO_DEVICE_ON[mDevice] );
                else
                    return( R.drawable.ic_logo_clever );
            }
        }

        public boolean getDeviceCheck() {
            return(mCheck);
        }
        public void setDeviceCheck(boolean check) {
            mCheck = check;
        }

        public int getDevice() {
            return(mDevice);
        }

        public void setDevice(int device) {
            mDevice = device;
        }

        public int getHCType() {
            return(mHCType);
        }

        public void setHCType(int hc_type) {
            mHCType = hc_type;
        }

        public int getRoomId() {
            return(mRoomId);
        }

        public void setRoomId(int room_id) {
            mRoomId = room_id;
        }

        public int getId() {
            return(mId);
        }

        public void setId(int id) {
            mId = id;
        }

        public String getName() {
            return(mName);
        }

        public void setName(String name) {
            mName = name;
        }

        public int getType() {
            return(mType);
        }

        public void setType(int type) {
            mType = type;
        }
    };

    /**
     * First pseudo-device category (HC_DOMOFON); the home screens open a category
     * screen only for categories below it.
     */
    public static final int HC_MIN = 10;

    /**
     * Category codes 1 to 9 come from hardware types via getDeviceFromType; each code is also the
     * index into NAME_DEVICE and the logo arrays, with 0 meaning unknown.
     */
    public static final int HC_LIGHT = 1;

    public static final int HC_PLUG = 2;
    public static final int HC_BALL = 3;
    public static final int HC_VENT = 4;
    public static final int HC_FLOOR = 5;
    public static final int HC_CURTAIN = 6;
    public static final int HC_TV = 7;
    public static final int HC_CONDEJ = 8;
    public static final int HC_ALARM= 9;

    /**
     * Synthetic hc_type values for the three pseudo-devices; they lie above every hardware code
     * tested in getDeviceFromType, which maps them to HC_DOMOFON, HC_VIDEO and HC_MUSIC.
     */
    public static final int HC_TYPE_DOMOFON = 1001;
    public static final int HC_TYPE_VIDEO = 1002;
    public static final int HC_TYPE_MUSIC = 1003;

    /**
     * Pseudo-device categories; HC_DOMOFON equals HC_MIN, and HC_MAX equals HC_MUSIC, the last
     * valid array index.
     */
    public static final int HC_DOMOFON = 10;
    public static final int HC_VIDEO = 11;
    public static final int HC_MUSIC = 12;
    public static final int HC_MAX = 12;

    /**
     * Order in which getCurrentTypeDevices appends the pseudo-devices after the real categories.
     */
    public static final int[] HC_DEVICE_ADDING = {HC_TYPE_DOMOFON, HC_TYPE_VIDEO, HC_TYPE_MUSIC};

    /**
     * Column names in table order. createTable declares them after _id, so a select * row has _id
     * at index 0 and these at indices 1 to 5, which is what the cursor reads rely on.
     */
    public static final String[] TAB_DEVICES_INIT = {
            "Id",
            "RoomId",
            "HCType",
            "Type",
            "Name"
    };

    /**
     * Last list built by getDevicesFromRoom; getRoomDevice searches it and returns null until that
     * method has run.
     */
    ArrayList<HC7Device> mDevices = null;

    /**
     * Off-state icons indexed by category 0 to 12; entry 0 is the fallback for unknown devices.
     */
    public static final int[] LOGO_DEVICE = {
            R.drawable.ic_logo_clever, R.drawable.ic_light, R.drawable.ic_plug, R.drawable.ic_liquid,
            R.drawable.ic_ventil, R.drawable.ic_floor, R.drawable.ic_shtora, R.drawable.ic_tv,
            R.drawable.ic_condej, R.drawable.ic_alarm, R.drawable.ic_domofon, R.drawable.ic_video, R.drawable.ic_music
    };

    /**
     * On-state icons, parallel to LOGO_DEVICE; the last three repeat the off icons.
     */
    public static final int[] LOGO_DEVICE_ON = {
            R.drawable.ic_logo_clever, R.drawable.ic_light_on, R.drawable.ic_plug_on, R.drawable.ic_liquid_on,
            R.drawable.ic_ventil_on, R.drawable.ic_floor_on,  R.drawable.ic_shtora_on, R.drawable.ic_tv_on,
            R.drawable.ic_condej_on, R.drawable.ic_alarm_on, R.drawable.ic_domofon, R.drawable.ic_video, R.drawable.ic_music
    };

    /**
     * Display names by category, parallel to the logo arrays; entry 0 is shown for unknown
     * devices.
     */
    public static final String NAME_DEVICE[] = {
            "Неопределено",
            "Освещение",
            "Электрика",
            "Шаровая",
            "Вентиляция",
            "Отопление",
            "Шторы",
            "Телевизоры",
            "Кондиционеры",
            "Безопасность",
            "Домофон",
            "Видеонаблюдение",
            "Музыка"
    };

    public DevicesBase(Context c) {
        super(c);
    }

    /**
     * Returns every row as a device in cursor order, with no filter. Integer.parseInt throws
     * NumberFormatException if a stored Id, RoomId, HCType or Type is not a number.
     */
    public ArrayList<HC7Device> getDevices() {
        ArrayList<HC7Device> al = new ArrayList<>();
        open();
        String sql = "select * from " + mTable;
        Cursor cc = mDB.rawQuery(sql, null);
        while(cc.moveToNext()) {
            // Columns 1 to 5 follow TAB_DEVICES_INIT; column 0 is the autoincrement _id and is
            // skipped.
            String id= cc.getString(1);
            String room_id = cc.getString(2);
            String hc_type = cc.getString(3);
            String type = cc.getString(4);
            String name = cc.getString(5);

            Log.d(TAG,"id="+id+" room_id="+room_id+" hc_type="+hc_type+" type"+type+" name="+name);

            HC7Device device = new HC7Device();
            device.setId(Integer.parseInt(id));
            device.setRoomId(Integer.parseInt(room_id));
            device.setHCType(Integer.parseInt(hc_type));
            device.setType(Integer.parseInt(type));
            device.setName(name);
            // The category is derived at read time and never stored, so changing getDeviceFromType
            // reclassifies existing rows.
            device.setDevice(getDeviceFromType(device.getHCType(), device.getType()));

            al.add(device);
        }
        cc.close();
        close();

        return(al);
    }

    /**
     * Builds one representative per category. A row is kept only if no earlier kept device has the
     * same derived category, so the first row of each category wins and all unknown rows share
     * category 0. Three pseudo-devices for HC_DOMOFON, HC_VIDEO and HC_MUSIC are then appended
     * with room 1000, type 1 and ids counting on from the last kept row: if that row has id 7,
     * they get 8, 9 and 10. Nothing is written to the database.
     */
    public ArrayList<HC7Device> getCurrentTypeDevices() {
        ArrayList<HC7Device> al = new ArrayList<>();
        int id_cnt = 0;

        open();
        String sql = "select * from " + mTable;
        Cursor cc = mDB.rawQuery(sql, null);
        while(cc.moveToNext()) {
            String id= cc.getString(1);
            String room_id = cc.getString(2);
            String hc_type = cc.getString(3);
            String type = cc.getString(4);
            String name = cc.getString(5);

            Log.d(TAG,"id="+id+" room_id="+room_id+" hc_type="+hc_type+" type"+type+" name="+name);

            HC7Device device = new HC7Device();
            device.setId(Integer.parseInt(id));
            device.setRoomId(Integer.parseInt(room_id));
            device.setHCType(Integer.parseInt(hc_type));
            device.setType(Integer.parseInt(type));
            device.setName(name);
            device.setDevice(getDeviceFromType(device.getHCType(), device.getType()));

            if( isTypeNotExist(device, al) ) {
                al.add(device);
                // Tracks the id of the last kept row, not the largest id, so the pseudo-device ids
                // depend on row order.
                id_cnt = device.getId();
            }
        }
        cc.close();
        close();

        for(int i=0; i<HC_DEVICE_ADDING.length; i++) {
            HC7Device device = new HC7Device();
            // Pre-increment gives each pseudo-device a distinct id after id_cnt; with an empty
            // table they are 1, 2 and 3.
            device.setId(++id_cnt);
            device.setRoomId(1000);
            device.setHCType(HC_DEVICE_ADDING[i]);
            // For these hc_type values getDeviceFromType ignores type, so 1 does not affect the
            // category.
            device.setType(0x01);
            device.setName("");
            device.setDevice(getDeviceFromType(device.getHCType(), device.getType()));

            al.add(device);
        }

        return(al);
    }

    /**
     * Reads all rows and keeps those whose RoomId equals room. It then stores the list in mDevices
     * so getRoomDevice can find entries by id without another query; the returned list and the
     * cached one are the same object.
     */
    public ArrayList<HC7Device> getDevicesFromRoom(int room) {
        ArrayList<HC7Device> al = new ArrayList<>();
        open();
        String sql = "select * from " + mTable;
        Cursor cc = mDB.rawQuery(sql, null);
        while(cc.moveToNext()) {
            String id= cc.getString(1);
            String room_id = cc.getString(2);
            String hc_type = cc.getString(3);
            String type = cc.getString(4);
            String name = cc.getString(5);

            Log.d(TAG,"id="+id+" room_id="+room_id+" hc_type="+hc_type+" type"+type+" name="+name);

            HC7Device device = new HC7Device();
            device.setId(Integer.parseInt(id));
            device.setRoomId(Integer.parseInt(room_id));
            device.setHCType(Integer.parseInt(hc_type));
            device.setType(Integer.parseInt(type));
            device.setName(name);
            device.setDevice(getDeviceFromType(device.getHCType(), device.getType()));

            if(device.getRoomId() == room)
                al.add(device);
        }
        cc.close();
        close();
        mDevices = al;
        return(al);
    }

    /**
     * Looks up by the Id column (not _id) in the list from the last getDevicesFromRoom call. It
     * returns null if nothing was cached or no id matches; with duplicate ids the first match
     * wins.
     */
    public HC7Device getRoomDevice(int id) {
        if(mDevices != null) {
            for(HC7Device device : mDevices) {
                if(device.getId() == id)
                    return(device);
            }
        }

        return(null);
    }

    /**
     * Returns the rows whose derived category equals dev; passing 0 returns every row
     * getDeviceFromType could not classify.
     */
    public ArrayList<HC7Device> getSingleDevices(int dev) {
        ArrayList<HC7Device> al = new ArrayList<>();
        open();
        String sql = "select * from " + mTable;
        Cursor cc = mDB.rawQuery(sql, null);
        while(cc.moveToNext()) {
            String id= cc.getString(1);
            String room_id = cc.getString(2);
            String hc_type = cc.getString(3);
            String type = cc.getString(4);
            String name = cc.getString(5);

            Log.d(TAG,"id="+id+" room_id="+room_id+" hc_type="+hc_type+" type"+type+" name="+name);

            HC7Device device = new HC7Device();
            device.setId(Integer.parseInt(id));
            device.setRoomId(Integer.parseInt(room_id));
            device.setHCType(Integer.parseInt(hc_type));
            device.setType(Integer.parseInt(type));
            device.setName(name);
            device.setDevice(getDeviceFromType(device.getHCType(), device.getType()));

            if( device.getDevice() == dev)
                al.add(device);
        }
        cc.close();
        close();

        return(al);
    }

    /**
     * Compares derived categories, not ids or names, and an empty list yields true;
     * getCurrentTypeDevices uses it to keep the first device of each category.
     */
    public boolean isTypeNotExist(HC7Device device, ArrayList<HC7Device> list) {
        boolean not_exist = true;
        for(HC7Device d: list) {
            if( (device.getDevice() == d.getDevice()) ) {
                not_exist = false;
                break;
            }
        }
        return( not_exist );
    }

    /**
     * Replaces the table with devices from text, one per line as id|room|hc_type|type|name. E.g.
     * "5|2|36|1|Lamp" is split by getParse into 5, 2, 36 and 1, and the rest, Lamp, becomes the
     * name.
     */
    public void setDevicesFromData(String data_s) {
        // Стираем текущую информацию по устройствам
        clearTable();

        String line_in[] = {"","","",""};
        String name = "";

        String line = data_s;

        while(true) {
            // Parsing ends when no newline remains or the remaining text starts with one. A final
            // line without a trailing newline is therefore not stored, and neither is anything
            // after an empty line.
            int ind_nl = line.indexOf("\n");
            if (ind_nl > 0) {
                mLine = line.substring(0, ind_nl);
                line = line.substring(ind_nl + 1, line.length());

                // Lines of 10 characters or fewer are dropped without storing anything.
                if(mLine.length() > 10) {
                    // Each getParse call consumes the front of mLine, so the four calls must stay
                    // in this order, and the name is whatever is left after them.
                    line_in[0] = getParse(); // id устройства
                    line_in[1] = getParse(); // id комнаты
                    line_in[2] = getParse(); // тип устройства
                    line_in[3] = getParse(); // тип прибора
                    name = mLine;

                    Log.d(TAG, "id=" + line_in[0] + " room_id=" + line_in[1] + " hc_type=" + line_in[2] + " type" + line_in[3] + " name=" + name);

                    // Добавление записи
                    open();
                    // The database is opened and closed around each line, so every line is written
                    // as its own insert.
                    ContentValues cv = new ContentValues();
                    cv.put(TAB_DEVICES_INIT[0], line_in[0]);
                    cv.put(TAB_DEVICES_INIT[1], line_in[1]);
                    cv.put(TAB_DEVICES_INIT[2], line_in[2]);
                    cv.put(TAB_DEVICES_INIT[3], line_in[3]);
                    cv.put(TAB_DEVICES_INIT[4], name);
                    mDB.insert(mTable, null, cv);
                    close();
                }
            }
            else break;
        }
    }

    /**
     * Replaces the table with records of the form room|hc_type|type|name, each ended by a newline,
     * assigning Ids 1, 2, 3 in order rather than reading them. E.g. a first record "2|36|1|Lamp"
     * becomes Id 1, RoomId 2, HCType 36, Type 1, Name Lamp.
     */
    public void setDevicesFromFile(String data) {
        String devices = data;
        int ind_l;

        String id_room, hc_type, type_dev, id_device, name;

        // Первоначальный сброс таблицы
        clearTable();

        id_device = "1";

        for(;;) {
           // The loop runs while any '|' remains. Each record needs two more '|' and a closing
           // newline after its first field; if one is missing, indexOf returns -1 and substring
           // throws StringIndexOutOfBoundsException.
           ind_l = devices.indexOf("|");
           if(ind_l < 0) break;

            id_room =devices.substring(0,ind_l);
            int pos = ind_l+1;
            int pos_i = devices.indexOf("|", pos);
            hc_type = devices.substring(pos, pos_i);
            pos = pos_i+1;
            pos_i = devices.indexOf("|", pos);
            type_dev = devices.substring(pos, pos_i);
            pos = pos_i+1;
            pos_i = devices.indexOf("\n",pos);
            name = devices.substring(pos, pos_i);

            Log.d(TAG,"id="+id_device+" str_id_room="+id_room+" hc_type="+hc_type+" type="+type_dev+" name="+name);

            // Drops the parsed record and its newline, so the next pass starts at the following
            // record.
            devices = devices.substring(pos_i+1,devices.length());

            open();
            ContentValues cv = new ContentValues();
            cv.put(TAB_DEVICES_INIT[0], id_device);
            cv.put(TAB_DEVICES_INIT[1], id_room);
            cv.put(TAB_DEVICES_INIT[2], hc_type);
            cv.put(TAB_DEVICES_INIT[3], type_dev);
            cv.put(TAB_DEVICES_INIT[4], name);
            mDB.insert(mTable, null, cv);
            close();

            // Id is kept as text for the insert and converted through int only to count up.
            int id_int = Integer.parseInt(id_device);
            id_int++;
            id_device = ""+id_int;
        }
    }

    /**
     * Cuts the text before the first '|' off mLine and returns it. If there is no '|', or it is
     * the first character, it returns an empty string and leaves mLine unchanged. E.g. mLine
     * "5|2|x" gives "5" and leaves "2|x".
     */
    private String getParse() {
        int ind_l = mLine.indexOf("|");
        String parse = "";
        if(ind_l > 0) {
            parse = mLine.substring(0, ind_l);
            mLine = mLine.substring(ind_l + 1, mLine.length());
        }
        return(parse);
    }

    /**
     * Supplies TABLE_DEVICES as this table's name to the base class.
     */
    @Override
    protected String getTableName() {
        return(TABLE_DEVICES);
    }

    /**
     * Produces "create table <name>(_id integer primary key autoincrement, Id text, RoomId text,
     * HCType text, Type text, Name text);" from TAB_DEVICES_INIT, so every device field is stored
     * as text and parsed on read.
     */
    @Override
    protected void createTable() {
        String sql = "create table " + mTable + "(_id integer primary key autoincrement";
        for(String name : TAB_DEVICES_INIT)
            sql = sql + ", " + name + " " + "text";
        sql = sql + ");";

        createTableFromSQL(sql);
    }

    /**
     * Maps a hardware hc_type and sub-type to a category code for the name and logo arrays. 0x24
     * and 0x07 always give HC_LIGHT. 0x2A and 0x03 use type 1 to 4 for HC_LIGHT, HC_PLUG, HC_BALL
     * and HC_VENT. 0x1D uses types 1 and 2 for HC_TV and HC_CONDEJ, 0x18 needs type 1, and the
     * three pseudo types give 10 to 12. E.g. (0x03, 0x02) gives HC_PLUG, while (0x2A, 0x05)
     * matches nothing and yields 0.
     */
    private int getDeviceFromType(int hc_type, int type) {
        if(hc_type == 0x24) return(HC_LIGHT);   // Освещение
        if(hc_type == 0x07) return(HC_LIGHT);   // Освещение

        if(hc_type == 0x2A) {   // универсальная шаровая
            if(type == 0x01) return (HC_LIGHT);
        }
        if(hc_type == 0x03) {   // шаровая 16А
            if(type == 0x01) return (HC_LIGHT);
        }

        if(hc_type == 0x2A) {   // универсальная шаровая
            if(type == 0x02) return (HC_PLUG);
        }
        if(hc_type == 0x03) {   // шаровая 16А
            if(type == 0x02) return (HC_PLUG);
        }

        if(hc_type == 0x2A) {   // универсальная шаровая
            if(type == 0x03) return (HC_BALL);
        }
        if(hc_type == 0x03) {   // шаровая 16А
            if(type == 0x03) return (HC_BALL);
        }

        if(hc_type == 0x2A) {   // универсальная шаровая
            if(type == 0x04) return (HC_VENT);
        }
        if(hc_type == 0x03) {   // шаровая 16А
            if(type == 0x04) return (HC_VENT);
        }

        if(hc_type == 0x21) return (HC_FLOOR);  // Отопление
        if(hc_type == 0x11) return (HC_CURTAIN);  // Шторы
        if(hc_type == 0x1D) {   // Мультимедийные приборы
            if (type == 0x01) return (HC_TV);  // Телевизоры
        }
        if(hc_type == 0x1D) {   // Мультимедийные приборы
            if (type == 0x02) return (HC_CONDEJ);  // Кондиционеры
        }
        if(hc_type == 0x18) {   // Средства охраны
            if(type == 0x01) return(HC_ALARM);  // Безопасность
        }

        if(hc_type == HC_TYPE_DOMOFON) return ( HC_DOMOFON );  // Домофон
        if(hc_type == HC_TYPE_VIDEO) return ( HC_VIDEO );  // Видеонаблюдение
        if(hc_type == HC_TYPE_MUSIC) return ( HC_MUSIC );  // Музыка

        // 0 is the unknown category, which selects the fallback name and logo at index 0.
        return 0;
    }
}
