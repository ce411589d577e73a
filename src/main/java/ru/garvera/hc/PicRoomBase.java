/*
 * Stores room pictures as PNG blobs in a table keyed by a text Id. getPicRoom decodes the blob for
 * an id into a BitmapDrawable. When the id has no readable row, it returns the foto1 resource
 * instead and stores that image under the id. updateImage and updateImageFromThread compress a
 * Bitmap, overwrite the row, close the database and then pass the same bytes to
 * HCConnect.sendPicture. updateImageFromPacket stores bytes that are already encoded, and inserts
 * a row when none matches the id.
 */
package ru.garvera.hc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class PicRoomBase extends HC7Base {
    final String TAG = "PicRoomBase";
    /* Таблица в базе данных с изображениями комнат,
    связанными с Id комнаты
     */
    public static final String TABLE_PIC_ROOMS = "picrooms";
    public static final String[] TAB_PICTURES_INIT = {
            "Id","picture"};


    public PicRoomBase(Context context) {
        super(context);
    }

    /* Создает таблицу picture */
    @Override
    protected void createTable() {
        String tabCreate = "create table " + mTable +
                "(_id integer primary key autoincrement";

        // Id is a text column, so ids are written as strings such as id + "".
        tabCreate += ", " + TAB_PICTURES_INIT[0] + " text";
        tabCreate += ", " + TAB_PICTURES_INIT[1] + " blob";
        tabCreate = tabCreate + ");";
        createTableFromSQL(tabCreate);
    }

    /* Перезаписывает изображение комнаты с данным Id
    в базе данных и отсылает его в сервис */
    public void updateImage(Bitmap bitmap, int id) {
        open();
        ContentValues content = new ContentValues();
        // Переводим изображение bitmap в byte
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        content.put(TAB_PICTURES_INIT[1],byteArray);

        // Only an existing row is changed; if no row has this Id, nothing is stored, though the
        // picture is still sent.
        mDB.update(mTable, content, TAB_PICTURES_INIT[0] + "=" + id, null);
        final HCConnect connection  = new HCConnect() {
            @Override
            protected void update(byte[] dataFromService) {

            }
        };
        // The database is closed before sending, so it is not held open during the network call.
        close();
        connection.sendPicture(id,byteArray);
    }

    /* Перезаписывает изображение комнаты с данным Id
    байтами, полученными из пакета */
    public void updateImageFromPacket(byte[] pictureByte,int id) {
        open();
        ContentValues content = new ContentValues();
        content.put(TAB_PICTURES_INIT[1],pictureByte);
        // update returns the number of rows changed. For id 5 with no row it returns 0, so Id "5"
        // is added to the values and a new row is inserted.
        if (mDB.update(mTable, content, TAB_PICTURES_INIT[0] + "=" + id, null) == 0) {
            content.put(TAB_PICTURES_INIT[0], id + "");
            mDB.insert(mTable, null, content);
        }
        close();
    }

    /**
     * Does the same work as updateImage on a new thread; the pic and id are captured as finals for
     * the Runnable.
     */
    public void updateImageFromThread(final Bitmap pic, final int id) {
        // Запускаем в другом потоке запись в базу,
        // подключение к сервису и отсылку изображения
        new Thread(new Runnable() {
            @Override
            public void run() {
                open();
                ContentValues content = new ContentValues();
                // Переводим изображение bitmap в byte
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                pic.compress(Bitmap.CompressFormat.PNG, 100, stream);
                content.put(TAB_PICTURES_INIT[1],stream.toByteArray());

                mDB.update(mTable, content, TAB_PICTURES_INIT[0] + "=" + id, null);
                final HCConnect connection  = new HCConnect() {
                    @Override
                    protected void update(byte[] dataFromService) {

                    }
                };
                close();
                // toByteArray is called a second time here, giving a copy of the bytes stored
                // above.
                connection.sendPicture(id,stream.toByteArray());
            }
        }).start();
    }

    /* Получение изображения комнаты в зависимости от Id кнопки */
    public Drawable getPicRoom(int id) {
        String sql;
        open();
        sql = "SELECT * FROM " + mTable + " where " +
                TAB_PICTURES_INIT[0] + "=\"" + id + "\";";
        Log.d(TAG, sql);
        Cursor cur = mDB.rawQuery(sql, null);
        // With no matching row, moveToNext returns false and getBlob throws, which leads to the
        // default-image branch.
        cur.moveToNext();
        Drawable picture = null;
        byte[] picByte;
        Bitmap pic;
        try {
            // The column is looked up by name, so the leading _id column does not shift the index.
            picByte = cur.getBlob(cur.getColumnIndex(TAB_PICTURES_INIT[1]));
            pic = BitmapFactory.decodeByteArray(picByte, 0, picByte.length);

                // Изображение используется как фон для кнопок, поэтому является
                // BitmapDrawable
            picture = new BitmapDrawable(mContext.getResources(), pic);

            Log.d(TAG, TAB_PICTURES_INIT[1] + "=" + pic.getByteCount());

        } catch (Exception e){
            Log.d(TAG,"Error getting data: " + e.getMessage());
            // putImage runs here while the database opened at the top of this method is still
            // open; close comes after.
            picture = mContext.getDrawable(R.drawable.foto1);

            // заносим в базу изображений изображение по умолчанию
            putImage(id);
        }
        cur.close();
        close();
        return picture;
    }

    /**
     * Does not open or close the database itself, so the caller must have mDB open, as getPicRoom
     * does.
     */
    public void putImage(int id){
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.foto1);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        ContentValues cv = new ContentValues();
        cv.put(TAB_PICTURES_INIT[0],id+"");
        cv.put(TAB_PICTURES_INIT[1],byteArray);
        mDB.insert(mTable, null, cv);
    }

    @Override
    protected String getTableName() {return TABLE_PIC_ROOMS;}
}
