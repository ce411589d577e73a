/*
 * Builds the settings screen, where each control acts at once. The address field saves to IPBase,
 * and the sync button asks HCHandler to fetch settings, which ends in a call to Redraw. The seek
 * bar writes the background transparency and repaints, and a picked picture becomes the background
 * at the current transparency. Demo sets write the stored devices as four-field lines to a file
 * named in the text field, or read such a file back into DevicesBase.
 */
package ru.garvera.hc;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Settings: controller address, synchronisation with the controller, background transparency and
 * picture, demo device sets saved to and loaded from a file.
 */
public class SettingsActivity extends AppCompatActivity implements HCHandler.setHCFromHandler {
    static final String TAG = "SettingsActivity";
    static final int PICK_BACK_PICTURE = 1;

    private ScreenSize mScreenSize;
    private LinearLayout mBackGround;
    private HCHandler mHCHandler;
    private IPBase mIPBase;
    private EditText mIP;
    private SeekBar mAlpha;
    private EditText mFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mScreenSize = new ScreenSize(this);
        mBackGround = (LinearLayout) findViewById(R.id.background);
        mHCHandler = new HCHandler(getApplicationContext());
        mHCHandler.SetBackGround(mBackGround, mScreenSize);

        // Адрес контроллера
        mIPBase = new IPBase(getApplicationContext());
        mIP = (EditText) findViewById(R.id.editIP);
        mIP.setText(mIPBase.readIP());
        findViewById(R.id.buttonSaveIP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIPBase.updateIP(mIP.getText().toString());
                // новый обработчик берет новый адрес для следующих соединений
                mHCHandler = new HCHandler(getApplicationContext());
                Toast.makeText(getApplicationContext(), "Адрес сохранен", Toast.LENGTH_SHORT).show();
            }
        });

        // Синхронизация с контроллером
        findViewById(R.id.buttonSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is registered before the sync starts, so the handler already has a
                // Redraw target when the sync finishes.
                mHCHandler.registeredRedraw(SettingsActivity.this);
                mHCHandler.SyncroSettings();
            }
        });

        // Прозрачность фона
        BackBase backBase = new BackBase(getApplicationContext());
        // readAlpha loads the stored value before getAlpha is asked for it.
        backBase.readAlpha();
        mAlpha = (SeekBar) findViewById(R.id.seekAlpha);
        // The listener is attached after this setProgress, so the initial value is shown without
        // being written back or repainting the background.
        mAlpha.setProgress(backBase.getAlpha());
        mAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of the bar saves the new transparency and repaints the background
                // with it.
                mHCHandler.updateAlpha(progress);
                mHCHandler.SetBackGround(mBackGround, mScreenSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Фоновое изображение
        findViewById(R.id.buttonBackPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 1 is matched only in this activity's onActivityResult;
                // RoomsActivity uses the same number for its own picker.
                startActivityForResult(intent, PICK_BACK_PICTURE);
            }
        });

        // Демонстрационные наборы устройств
        mFileName = (EditText) findViewById(R.id.editFileName);
        findViewById(R.id.buttonSaveSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = "";
                // Each device becomes "roomId|hcType|type|name" with no id, the layout that
                // setDevicesFromFile reads back, numbering the records in order.
                for (DevicesBase.HC7Device device : new DevicesBase(getApplicationContext()).getDevices())
                    data += device.getRoomId() + "|" + device.getHCType() + "|" + device.getType()
                            + "|" + device.getName() + "\n";
                // The result of saveFile only chooses the toast text; nothing else depends on it.
                boolean saved = getDemoSets().saveFile(data);
                Toast.makeText(getApplicationContext(), saved ? "Набор сохранен" : "Набор не сохранен",
                        Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.buttonLoadSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemoSets demoSets = getDemoSets();
                File file = demoSets.getFile();
                // набора с таким именем нет: устройства остаются
                if (!file.isFile()) {
                    Toast.makeText(getApplicationContext(), "Набор не найден", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Loading replaces the stored devices with the file's records, as the data rules
                // test shows.
                new DevicesBase(getApplicationContext()).setDevicesFromFile(demoSets.loadFile(file));
                Toast.makeText(getApplicationContext(), "Набор загружен", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private DemoSets getDemoSets() {
        // A new DemoSets on each call takes the field's current text, so an edited name applies to
        // the next save or load.
        DemoSets demoSets = new DemoSets(getApplicationContext());
        demoSets.setFileName(mFileName.getText().toString());
        return demoSets;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_BACK_PICTURE || resultCode != RESULT_OK || data == null) return;
        try {
            // The seek bar's current value goes with the picture, so the new background keeps the
            // transparency set on this screen.
            mHCHandler.updateBackFromThread(BitmapFactory.decodeStream(
                    getContentResolver().openInputStream(data.getData())), mAlpha.getProgress());
        } catch (Exception e) {
            Log.e(TAG, "Изображение не прочитано: " + e.getMessage());
        }
    }

    @Override
    public void Redraw() {
        // Repaints the background, which the sync may have changed, then reports that the sync has
        // ended.
        mHCHandler.SetBackGround(mBackGround, mScreenSize);
        Toast.makeText(getApplicationContext(), "Синхронизация завершена", Toast.LENGTH_LONG).show();
    }
}
