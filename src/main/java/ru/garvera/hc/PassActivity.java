package ru.garvera.hc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Login screen. It checks the input lengths, sends a login packet to the service and opens
 * GarveRaActivity only when the reply carries command code 1.
 */
public class PassActivity extends AppCompatActivity {

    /****************************************************************************
     *                                          class PassActivity
     /*  Окно ввода логина и пароля: отсылает их в сервис, записывает
     /*  в базу LoginBase и при успешном ответе переходит в главный режим.
     ****************************************************************************/

    static final String TAG = "PassActivity";
    private LinearLayout mBackGround;
    HCHandler mHCHandler;
    HCConnect mConnect;
    HCCommand mCommand;
    LoginBase mLoginBase;
    private ScreenSize mScreenSize;

    Button mEnter;
    EditText mLogin;
    EditText mPasswd;
    ImageView mSettings;



    // Переопределение метода событий onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass);

        mBackGround = (LinearLayout) findViewById(R.id.background);
        mHCHandler = new HCHandler(this.getApplicationContext());
        /*Необходимо получить размеры экрана и установить их как свойста конкретной площадки*/
        mScreenSize = new ScreenSize(this);
        mHCHandler.SetBackGround(mBackGround, mScreenSize);

        mCommand = new HCCommand();
        // Находим WIDGETы ввода логина и пароля...
        mLogin = (EditText) findViewById(R.id.editLogin);
        mPasswd = (EditText) findViewById(R.id.editPass);

        // Если нажали на иконку настройки то перейти в окно SettingsActivity
        mSettings = (ImageView) findViewById(R.id.settingsRoot);
        mSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PassActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });

        // Обработчик события нажатия на кнопку продолжить...

        mEnter = (Button) findViewById(R.id.buttonEnter);
        mEnter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String msg;
                String login = mLogin.getText().toString();

                    // проверяем корректность введеного Логина пользователя...
                if (login.length() < 4) {
                    msg = "Недопустимое значение login : " + login;
                    Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
                    return;
                }
                String passwd = mPasswd.getText().toString();
                // Passwords shorter than 4 characters only show a toast. The else branch is the
                // only path that sends a packet or saves.
                if (passwd.length() < 4) {
                    msg = "Недопустимое значение passwd : " + passwd;
                    Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
                } else {
                    Log.d(TAG, "Пробуем залогиниться!");

                    // Переход в главный режим работы приложения,
                    // Все будет ровно, если сервис отработает
                    // правильно и вернет в ответ нужный код
                    mConnect = new HCConnect() {
                        @Override
                        protected void update(byte[] dataFromService) {
                            Log.d("HCConnect","Получен ответ от сервера command="+mCommand.getCommand(dataFromService));
                            if (mCommand.getCommand(dataFromService) == 1){
                                    // Если успешная авторизация, т.е. вернут код 0x01

                                Log.d("HCConnect","Ответ успешен!");
                                Intent i = new Intent(PassActivity.this, GarveRaActivity.class);
                                startActivity(i);
                            }
                        }
                    };
                    // Получаем пакет с командой логина в базу приложения и сам логин
                    byte[] buffer = mCommand.getLoginPacket(login,passwd);
                    // Высылаем пакет в сервис
                    mConnect.send(buffer);

                    // Записываем Логин и пароль в базу без учета ответа от сервиса
                    mLoginBase.setLoginPass(login,passwd);
                }
            }
        });

        /* создаем отдельный класс для записи чтения базы логина и пароля пользователя */
        mLoginBase = new LoginBase(this.getApplicationContext());

        Log.d(TAG, "login=" + mLoginBase.getLogin());
        Log.d(TAG, "pass=***");

        /*Помещем логин и пароль пользователя из базы данных в поля ввода на экране */
        mLogin.setText(mLoginBase.getLogin());
        mPasswd.setText(mLoginBase.getPass());
    }
}
