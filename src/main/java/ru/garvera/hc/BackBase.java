/*
 * Stores one background picture with its transparency in a single database row (Id 1) and applies
 * them to a layout. The update methods compress the bitmap to PNG and write it to that row between
 * open() and close(). readBackGround and readAlpha load the row into the cached mBackGround and
 * mAlpha fields, and setBackGround uses them. setBackGround crops the cached picture to the
 * screen's aspect ratio before setting it, and updateBackFromThread also passes the PNG bytes to
 * an HCConnect.
 */
package ru.garvera.hc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

public class BackBase extends HC7Base{
    final String TAG = "BackBase";
    /**
     * Background transparency from 0 to 255, cached here so setBackGround and setAlpha can apply
     * it without reading the database.
     */
    private int mAlpha;
    /**
     * Cached decoded picture; it stays null until updateImage is called or readBackGround decodes
     * the stored blob, and setBackGround does nothing while it is null.
     */
    private Bitmap mBackGround = null;

    public static final String TABLE_PICTURES = "pictures";
    // Массив имен колонок
    public static final String[] TAB_PICTURES_INIT = new String[] {
            "Id", "picture", "alpha"
    };

    // конструктор
    public BackBase(Context context) {
        super(context);
    }


    public void updateBackFromThread(final Bitmap pic, final int alpha){

        // Runs on a new thread, so the caller is not blocked by compression and I/O; the cached
        // fields are not updated here.
        new Thread(new Runnable() {
            @Override
            public void run() {

                open();
                ContentValues cv = new ContentValues();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                pic.compress(Bitmap.CompressFormat.PNG, 100, stream);
                cv.put(TAB_PICTURES_INIT[1], stream.toByteArray());
                cv.put(TAB_PICTURES_INIT[2], alpha+"");
                mDB.update(mTable, cv, TAB_PICTURES_INIT[0]+"=1", null);
                HCConnect hcConnect = new HCConnect() {
                    @Override
                    protected void update(byte[] packet) {
                        // входящие пакеты здесь не обрабатываются
                    }
                };
                close();
                // The same PNG bytes that were written to the database are passed to sendPicture
                // with 0 as its first argument.
                hcConnect.sendPicture( 0, stream.toByteArray() );

            }
        }).start();

    }

    //Выполняет обновление изображения в базе данных
    public void updateImage(Bitmap pic, int alpha)
    {
        // The fields are cached first, so setBackGround shows the new picture without rereading
        // the row.
        mBackGround = pic;
        mAlpha = alpha;
        open();
        ContentValues cv = new ContentValues();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Log.d(TAG,"updateImage byte[] size=" + stream.toByteArray().length);

        cv.put(TAB_PICTURES_INIT[1], stream.toByteArray());
        cv.put(TAB_PICTURES_INIT[2], alpha+"");
        mDB.update(mTable, cv, TAB_PICTURES_INIT[0]+"=1", null);
        close();
    }

    /**
     * Stores the received bytes as they are and leaves the alpha and the cached bitmap unchanged,
     * so readBackGround must run before the new picture is shown.
     */
    public void updateImageFromPacket(byte[] pic)
    {
        open();
        ContentValues cv = new ContentValues();
        cv.put(TAB_PICTURES_INIT[1], pic);
        mDB.update(mTable, cv, TAB_PICTURES_INIT[0]+"=1", null);
        close();
        Log.d(TAG,"Картинка обновлена в БД");
    }

    public void updateAlpha(int alpha)
    {
        mAlpha = alpha;
        open();
        ContentValues cv = new ContentValues();
        cv.put(TAB_PICTURES_INIT[2], alpha+"");
        Log.d(TAG,"update alpha=" + alpha);

        mDB.update(mTable, cv, TAB_PICTURES_INIT[0]+"=1", null);
        close();
    }

    public void readBackGround()
    {
        Cursor cursor;
        String query;
        byte[] imageByteBuffer;
        open();
        query = "SELECT * FROM " + mTable + " where "
                + TAB_PICTURES_INIT[0] + "=\"1\";";
        Log.d(TAG,query);

        cursor = mDB.rawQuery( query, null);
        // If no row with Id 1 exists, the cursor stays past the end and getBlob throws, which
        // leads to the catch block.
        cursor.moveToNext();
        try {
            imageByteBuffer = cursor.getBlob( cursor.getColumnIndex( TAB_PICTURES_INIT[1]) );
            Log.d(TAG,"readBackGround byte[] " + TAB_PICTURES_INIT[1] + "=" + imageByteBuffer.length);
            mBackGround = BitmapFactory.decodeByteArray( imageByteBuffer, 0, imageByteBuffer.length );
            // Column indexes count the leading _id column, so index 3 is alpha.
            mAlpha = Integer.parseInt( cursor.getString(3) );
            Log.d(TAG,TAB_PICTURES_INIT[2] + "=" + mAlpha);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Error getting data: " + e.getMessage());
            // Inserts the default row so that later updates and reads find a row with Id 1.
            putImage();
        }
        cursor.close();
        close();

    }

    public void setBackGround(LinearLayout lByGround, int wd, int hd)
    {
    // These defaults only feed the ratio arithmetic; no crop is made without a bitmap.
    int wp=40,hp=30,wp_center;     //Размеры изображения по умолчанию

        if (null != mBackGround) {
            wp = mBackGround.getWidth();    //Размеры изображения из базы
            hp = mBackGround.getHeight();
        }
    int crop_areaW=1, crop_areaH=1;
        Log.d(TAG, "wd=" + wd + " hd=" + hd + " wp=" + wp + " hp=" + hp);
    float a1 = (float)wd / (float)hd;
    float b1 = (float)wp / (float)hp;
        // Example: screen 1920x1080 (a1 about 1.78) with picture 1080x1920 (b1 0.5625) keeps width
        // 1080 and gives height 1080/1.78 = 607, cut from the top.
        if(a1 > b1) {  //Экран шире изображения. Ширина не меняется.
            crop_areaW = wp;
            crop_areaH = (int) ((float) wp / a1);    //Высота пропорциональная
            wp_center = 0;
        } else {
            // Example: screen 1080x1920 (a1 0.5625) with picture 1920x1080 gives width 1080*0.5625
            // = 607, height 1080, and offset (1920-607)/2 = 656.
            crop_areaW = (int)((float)hp * a1);     //Ширина пропорциональная
            crop_areaH = hp;                        //Высота не меняется
            wp_center = (wp - crop_areaW) / 2;      //Вырез по центру изображения
        }
        Log.d(TAG,"crop_width=" + crop_areaW + " crop_height=" + crop_areaH);

        Bitmap w_crop = null;
        if(mBackGround != null) w_crop = Bitmap.createBitmap( mBackGround, wp_center, 0, crop_areaW, crop_areaH );
            if(null != w_crop) {
                Log.d(TAG, "w_crop=" + w_crop.getWidth() + " h_crop=" + w_crop.getHeight());
                lByGround.setBackground(new BitmapDrawable(mContext.getResources(), w_crop));
                Log.d(TAG, "set alpha=" + mAlpha);
                lByGround.getBackground().setAlpha(mAlpha);  // от 0 до 255
            }
    }
    public int getAlpha()
    {
        return mAlpha;
    }

    public void setAlpha(LinearLayout lByGround)
    {
        Log.d(TAG,"set alpha=" + mAlpha);
        lByGround.getBackground().setAlpha(mAlpha);  // от 0 до 255
    }

    public void readAlpha()
    {
        Cursor cursor;
        String query;
        // 150 is kept if the row or its alpha cannot be read.
        mAlpha = 150;
        open();
        query = "SELECT * FROM " + mTable + " where "
                + TAB_PICTURES_INIT[0] + "=\"1\";";
        Log.d(TAG,query);

        cursor = mDB.rawQuery( query, null);
        cursor.moveToNext();
        try {
            mAlpha = Integer.parseInt( cursor.getString(3) );
            Log.d(TAG,TAB_PICTURES_INIT[1] + "=" + mAlpha);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Error getting data: " + e.getMessage());
        }
        cursor.close();
        close();

    }

    //Первое создание пустого рисунка в базе данных
    public void putImage()
    {
        ContentValues cv = new ContentValues();
        cv.put(TAB_PICTURES_INIT[0], "1");
        cv.put(TAB_PICTURES_INIT[1], new byte[10]);
        cv.put(TAB_PICTURES_INIT[2], "150");
        mDB.insert(mTable, null, cv);
    }

    // переопределяем функцию создания таблицы
    @Override
    protected void createTable() {
        // The autoincrement _id comes first, which shifts the named columns to cursor indexes 1 to
        // 3.
        String tablestr = "create table " + mTable + "(_id integer primary key autoincrement";
        tablestr += ", " + TAB_PICTURES_INIT[0] + " text";
        tablestr += ", " + TAB_PICTURES_INIT[1] + " blob";
        tablestr += ", " + TAB_PICTURES_INIT[2] + " text";

        tablestr += ");";
        createTableFromSQL(tablestr);
    }
    @Override
    protected String getTableName()
    {
        return TABLE_PICTURES;
    }

}
