package ru.garvera.hc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Start screen. On first launch it copies the bundled database out of assets; otherwise it uses
 * the existing file. Enter only shows a toast, and Demo opens HCDemoActivity.
 */
public class MainActivity extends AppCompatActivity {

    /***************************************************************************************************
     *                                          class MainActivity
     /*                   Приложение работает в двух состояних - основной и демонстационный
     /*                   Основокой режим для функционирования всего GarveRa приложения,
     /*                   демонстрационный - знакомства пользователя с возможностями
     /*                   приложения.
     *
     ***************************************************************************************************/

    /*                      Объявляем основные переменные приложения                                    */
    static final String TAG = "MainActivity";
    private LinearLayout mBackGround;
    Button mEnter;
    Button mDemo;

    HCHandler mHCHandler;
    private ScreenSize mScreenSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) { // Переопределение события onCreate
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mScreenSize = new ScreenSize(this);

        // проверяем наличие базы данных для определения первоначального запуска приложения...
        // если первоначальный запуск то копируем базу из Assets
        // если холодный старт то читают  соответствующие таблицы базы данных
        if (!isBaseExist()){
            Log.d(TAG,"База отсуствует...");
            try {
                // A failed copy is only printed, so the app goes on with no database and no
                // background picture.
                CopyDataBaseFromAsset(); // Копируем базу данных из Assets
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
                // База данных существет...
            new LoginBase(this.getApplicationContext());

            // Устанавливаем для БекАраунд изображение
            // в основном режиме работы приложения...
            setBackGroundPicture();
        }

        // Registered in both branches, so Demo works even when the copy failed.
        setDemo();
            /* Если пользователь нажал кнопку Продолжить */
        mEnter = (Button) findViewById(R.id.buttonEnter);
        mEnter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ShowDemo();
            }
        });

    }

    private void ShowDemo() {
        Toast toast = Toast.makeText(getApplication(),
                "Доступно в основной версии приложения",
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /*Метод, который помещает созданное изображение в BackGround */
    private void setBackGroundPicture() {
        mBackGround = (LinearLayout) findViewById(R.id.background);
        mHCHandler = new HCHandler(this.getApplicationContext());
        mHCHandler.SetBackGround(mBackGround,mScreenSize);
    }

    /*Событие перехода в демонстрационный режим работы приложения */
    private void setDemo() {
        /* Если пользователь нажал кнопку Демо */
        mDemo = (Button) findViewById(R.id.buttonDemo);
        mDemo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Переходим в демонстрационный режим...");
                Intent i = new Intent(MainActivity.this, HCDemoActivity.class);
                startActivity(i);
            }
        });
    }
    /*Метод копирует базу данных из Assets */
    // в папку баз данных приложения...
    private void CopyDataBaseFromAsset() throws IOException {
        // Also sets the background, because the first-launch branch of onCreate does not.
        InputStream myInput = getAssets().open(HC7Base.DB_NAME);
        String outFileName = getDatabasePath();
        File f = new File(this.getApplicationInfo().dataDir
                + HC7Base.DB_PATH_SUFFIX);
        // FileOutputStream does not create missing folders, so the databases folder is made first.
        if(!f.exists()) {
            f.mkdir();
        }
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Each pass copies at most 1024
        // bytes.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        // Устанавливаем изображение в качестве BackGround
        setBackGroundPicture();
    }
    /*Получение пути к базе данных */
    private String getDatabasePath()
    {
        return this.getApplicationInfo().dataDir + HC7Base.DB_PATH_SUFFIX + HC7Base.DB_NAME;
    }
    /*Функция проверки сущесвтования базы данных*/
    private boolean isBaseExist() {
        File file = getDatabasePath(HC7Base.DB_NAME);
        if (file.exists()){
            return true;
        } else {
            return false;
        }
    }
    /* Загрузчик БД из папки assets */
    private void copy(){
        try{
            CopyDataBaseFromAsset();
            Log.d(TAG, "Copying sucess from Assets folder");
        }
        catch (IOException e){
            throw new RuntimeException("Error creating source database", e);
        }
    }
}
