/*
 * Builds the main screen: the settings icon and rooms label open their own activities, HCHandler
 * draws the stored background, and two rows of tiles are filled from ScenarioBase and DevicesBase
 * data. Each tile's view id is set to its scenario id or device category, and its click listener
 * reads that id back through v.getId() to know what was tapped. A scenario tap shows a toast and
 * sends a run-scenario packet through HCConnect. A device tap opens SingleDeviceActivity for
 * categories below DevicesBase.HC_MIN and only logs the others.
 */
package ru.garvera.hc;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class GarveRaActivity extends AppCompatActivity {

    static final String TAG = "GarveRaActivity";
    /**
     * Supplies the tile width (getDevicesWidth minus 3) and the background size passed to
     * HCHandler.
     */
    private ScreenSize mScreenSize;
    private ImageView mSettings;
    private TextView mRooms;
    private LinearLayout mBackGround;
    HCHandler mHCHandler;
    private LinearLayout mScenarioLayout;
    ArrayList<ScenarioBase.HC7Scenarios> mScenarios;
    ArrayList<DevicesBase.HC7Device> mDevices;
    private LinearLayout mDevicesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_house_clever);

        //Получаем разрешение экрана
        mScreenSize = new ScreenSize(this);

        //Настройки
        mSettings = (ImageView)findViewById(R.id.settingsRoot);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GarveRaActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        //Помещения
        mRooms = (TextView) findViewById(R.id.roomsRoot);
        mRooms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GarveRaActivity.this, RoomsActivity.class);
                startActivity(intent);
            }
        });

        //Задний фон
        mBackGround = (LinearLayout)findViewById(R.id.background);
        // The HCHandler constructor also loads the stored controller address into the static
        // HCConnect.IP, so it is set before any scenario tap sends a packet.
        mHCHandler = new HCHandler(getApplicationContext());
        mHCHandler.SetBackGround(mBackGround, mScreenSize);

        //Сценарии
        mScenarioLayout = (LinearLayout)findViewById(R.id.scenario_layout);
        ScenarioBase scenarioBase = new ScenarioBase(getApplicationContext());
        mScenarios = scenarioBase.getScenarios();
        Log.d(TAG,"Текущих сценариев n="+mScenarios.size());
        // Tiles are built only for a non-empty list, so an empty database leaves the scenario row
        // blank.
        if(mScenarios != null && mScenarios.size() > 0)setScenario();

        //Устройства
        mDevicesLayout = (LinearLayout)findViewById(R.id.devices_layout);
        DevicesBase devicesBase = new DevicesBase(getApplicationContext());
        mDevices = devicesBase.getCurrentTypeDevices();
        Log.d(TAG,"Текущих устройств n="+mDevices.size());
        if(mDevices != null && mDevices.size() > 0)setDevicesLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Adds one tile per scenario in list order; the tile's view id carries the scenario id that
     * the click handler later uses both for the toast text and for the packet.
     */
    private void setScenario(){
        for (ScenarioBase.HC7Scenarios scenarios : mScenarios){
            Log.d(TAG,"name="+scenarios.getName());
            View view = LayoutInflater.from(this).inflate(R.layout.item_scenario_layout,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenSize.getDevicesWidth()-3, ActionBar.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            TextView job_text = (TextView)view.findViewById(R.id.scenario_text);
            job_text.setText(scenarios.getName());
            // If two scenarios share an id, getScenarioName names the first one in the list.
            view.setId(scenarios.getId());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = "Запущен сценарий: " + getScenarioName(v.getId());
                    Toast toast = Toast.makeText(getApplication(),message,Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The reply from the controller is ignored, because update has an empty body,
                    // so the toast is the only feedback.
                    new HCConnect(){

                        @Override
                        protected void update(byte[] packet) {

                        }
                    }.send(new HCCommand().getRunScenarioPacket(v.getId()));
                }
            });

            mScenarioLayout.addView(view);
        }
    }

    /**
     * Linear search of mScenarios; with no matching id it returns an empty string, and the toast
     * then shows only its fixed prefix.
     */
    private String getScenarioName(int id){
        for (ScenarioBase.HC7Scenarios scenarios : mScenarios){
            if(id == scenarios.getId())return scenarios.getName();
        }
        return "";
    }

    /**
     * Adds device tiles with a separator between neighbours and none after the last, e.g. 3
     * devices give tile, separator, tile, separator, tile, which is 5 children.
     */
    private void setDevicesLayout(){
        // The caller runs this only for a non-empty list, so get(size-1) has an element; the later
        // check compares by reference, so only this exact object gets no separator.
        DevicesBase.HC7Device last_device = mDevices.get(mDevices.size()-1);
        for (DevicesBase.HC7Device device : mDevices){
            View view = LayoutInflater.from(this).inflate(R.layout.item_device_layout,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenSize.getDevicesWidth()-3,ActionBar.LayoutParams.WRAP_CONTENT);
            // Separators are 5 px wide and stretch to the full height of the devices row.
            LinearLayout.LayoutParams separator_params = new LinearLayout.LayoutParams(5,ActionBar.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            TextView job_text = (TextView)view.findViewById(R.id.job_text);
            job_text.setText(device.getDeviceName());
            ImageView job_image = (ImageView)view.findViewById(R.id.job_image);
            job_image.setImageDrawable(device.getLogo());
            // The device category becomes the view id, and the click handler compares it against
            // HC_MIN.
            view.setId(device.getDevice());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    int dev = v.getId();
                    Log.d(TAG,"Вызов активности device="+dev);
                    // Categories below HC_MIN are real devices; the rest are only logged.
                    if(dev < DevicesBase.HC_MIN) {
                        Intent intent = new Intent(GarveRaActivity.this, SingleDeviceActivity.class);
                        intent.putExtra(SingleDeviceActivity.NUMBER_DEVICE_EXTRA, dev);
                        startActivity(intent);
                    }
                    else{
                        Log.d(TAG,"Это псевдоустройство!");
                    }
                }
            });

            mDevicesLayout.addView(view);
            if(device != last_device) {
                View separator_view = LayoutInflater.from(this).inflate(R.layout.item_separator_layout, null);
                separator_view.setLayoutParams(separator_params);
                mDevicesLayout.addView(separator_view);
            }
        }
    }
}
