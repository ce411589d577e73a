/*
 * Saves strings to named files in the app's external Documents/GarveRa folder and reads them back.
 * setFileName must be called first because getFile and saveFile build the path from mFileName.
 * getStorageDir creates the folder when it is missing.
 */
package ru.garvera.hc;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DemoSets {
    final static String TAG = "DemoSets";
    final String DIR_NAME = "GarveRa";
    private  String mFileName;
    Context mContext;

    public DemoSets(Context context) {
        mContext = context;
    }

    public String loadFile(File file) {
        String retStr="";

        // The buffer is sized from the file length, and one read call fills it.
        byte[] buf = new byte[(int) file.length()];

        try {
            FileInputStream fis = new FileInputStream(file);
            int read = fis.read(buf);

            // Decodes with the platform default charset; on an exception the empty string is
            // returned.
            retStr = new String(buf);

            Log.e(TAG, "read=" + read + " buf=" + retStr );
            fis.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
return retStr;
    }

    public void setFileName(String name){
        mFileName = name;
    }

    public String getFileName(){
        return mFileName;
    }

    public File getFile(){
        return new File(getStorageDir(mContext, DIR_NAME).toString(), mFileName);
    }

    // false, если набор не записан
    public boolean saveFile(String data) {
        // An existing file is overwritten from the start, and any exception yields false.
        File file = new File(getStorageDir(mContext, DIR_NAME).toString(), mFileName);

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
         fos.write(data.getBytes());

            fos.close();
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

   // Папка для сохраненных файлов во внешней памяти приложения, создается при отсутствии
    public File getStorageDir(Context context, String name) {
        File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_DOCUMENTS), name);
        // mkdirs also returns false when the folder already exists, so this message appears on
        // each later call as well.
        if (!file.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }
        return file;
    }

}
