/*
 * Builds the same main screen from the same stored scenario and device data and the same layouts
 * as the full activity, with settings and rooms opening their activities and HCHandler drawing the
 * background. Scenario tiles keep a handle to their own icon so the click listener can swap it to
 * the "on" drawable and back. Device tiles with a category below HC_MIN still open
 * SingleDeviceActivity, while the others call ShowDemo. No scenario packet is sent from this
 * screen.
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

/**
 * Demo build of the main screen: same layout and data as GarveRaActivity, but scenario taps
 * only animate the icon and pseudo-devices show a notice instead of talking to the controller.
 */
public class HCDemoActivity extends AppCompatActivity {

    /**
     * Same tag value as the full activity, so log lines from both screens are filtered together.
     */
    static final String TAG = "GarveRaActivity";
    private ScreenSize mScreenSize;
    private ImageView mSettings;
    private TextView mRooms;
    private LinearLayout mBackGround;
    HCHandler mHCHandler;
    private LinearLayout mScenarioLayout;
    ArrayList<ScenarioBase.HC7Scenarios> mScenarios;
    ArrayList<DevicesBase.HC7Device> mDevices;
    /**
     * Holds one tile per device plus the separators between them.
     */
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
                Intent intent = new Intent(HCDemoActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        //Помещения
        mRooms = (TextView) findViewById(R.id.roomsRoot);
        mRooms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HCDemoActivity.this, RoomsActivity.class);
                startActivity(intent);
            }
        });

        //Задний фон
        mBackGround = (LinearLayout)findViewById(R.id.background);
        // Constructing HCHandler still loads the stored controller address into HCConnect.IP, even
        // though scenario taps here never open a connection.
        mHCHandler = new HCHandler(getApplicationContext());
        mHCHandler.SetBackGround(mBackGround, mScreenSize);

        //Сценарии
        mScenarioLayout = (LinearLayout)findViewById(R.id.scenario_layout);
        ScenarioBase scenarioBase = new ScenarioBase(getApplicationContext());
        mScenarios = scenarioBase.getScenarios();
        Log.d(TAG,"Текущих сценариев n="+mScenarios.size());
        // The scenario row is filled only when the stored list has entries.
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
     * Adds one scenario tile per stored scenario, in list order, each with its own click listener.
     */
    private void setScenario()
    {
        for (ScenarioBase.HC7Scenarios scenarios : mScenarios){
            Log.d(TAG,"name="+scenarios.getName());
            View view = LayoutInflater.from(this).inflate(R.layout.item_scenario_layout,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenSize.getDevicesWidth()-3, ActionBar.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            TextView job_text = (TextView)view.findViewById(R.id.scenario_text);
            job_text.setText(scenarios.getName());
            // Declared final so the anonymous listener can capture it; each tile's listener
            // changes only its own icon.
            final ImageView logo = (ImageView)view.findViewById(R.id.scenario_image);
            // The scenario id stored as the view id is what getScenarioName looks up on a tap.
            view.setId(scenarios.getId());
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String message = "Запущен сценарий: " + getScenarioName(v.getId());
                    Toast toast = Toast.makeText(getApplication(),message,Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Icon switches to the "on" drawable at once and reverts after 3000 ms on the
                    // main thread.
                    logo.setImageDrawable(getDrawable(R.drawable.ic_scenario_on));
                    // Every tap posts its own revert, so taps at 0 s and 2 s revert the icon at 3
                    // s and 5 s; the second "on" state is visible for only 1 s.
                    logo.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            logo.setImageDrawable(getDrawable(R.drawable.ic_scenario));
                        }
                    }, 3000);
                }
            });

            mScenarioLayout.addView(view);
        }
    }

    /**
     * Linear search by scenario id; the first match wins, and an unknown id gives an empty name,
     * so the toast shows only its prefix.
     */
    private String getScenarioName(int id)
    {
        for (ScenarioBase.HC7Scenarios scenarios : mScenarios)
        {
            if (id == scenarios.getId())
            {
                return scenarios.getName();
            }
        }
        return "";
    }

    /**
     * Builds device tiles with a 5 px separator between neighbours and none after the last tile;
     * the caller only runs it for a non-empty list.
     */
    private void setDevicesLayout()
    {
        // Compared by reference below, so only this exact object is left without a trailing
        // separator.
        DevicesBase.HC7Device last_device = mDevices.get(mDevices.size()-1);
        for (DevicesBase.HC7Device device : mDevices){
            View view = LayoutInflater.from(this).inflate(R.layout.item_device_layout,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenSize.getDevicesWidth()-3,ActionBar.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams separator_params = new LinearLayout.LayoutParams(5,ActionBar.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            TextView job_text = (TextView)view.findViewById(R.id.job_text);
            job_text.setText(device.getDeviceName());
            ImageView job_image = (ImageView)view.findViewById(R.id.job_image);
            job_image.setImageDrawable(device.getLogo());
            // The device category becomes the view id, which the click listener reads back to
            // choose between opening the device screen and the notice.
            view.setId(device.getDevice());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    int dev = v.getId();
                    Log.d(TAG,"Вызов активности device="+dev);
                    // Categories below HC_MIN open SingleDeviceActivity with the category in
                    // NUMBER_DEVICE_EXTRA; the rest are pseudo-devices.
                    if(dev < DevicesBase.HC_MIN) {
                        Intent intent = new Intent(HCDemoActivity.this, SingleDeviceActivity.class);
                        intent.putExtra(SingleDeviceActivity.NUMBER_DEVICE_EXTRA, dev);
                        startActivity(intent);
                    }
                    else{
                        Log.d(TAG,"Это псевдоустройство!");
                        // Pseudo-devices get the centered notice toast instead of a screen of
                        // their own.
                        ShowDemo();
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

    /**
     * Shows a long, centered toast saying the feature is in the main version of the app.
     */
    private void ShowDemo(){
        String message = "Доступно в основной версии приложения";
        Toast toast = Toast.makeText(getApplication(),message,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
