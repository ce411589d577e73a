/*
 * Shows every device of one type, chosen by an integer intent extra, as a list of switches that is
 * kept in step with a state table. onCreate loads the devices from DevicesBase and binds them to
 * an adapter. onStart registers the activity as the HCHandler listener and asks it to read the
 * check table. That text comes back through updateDevices, which sets each device's on flag and
 * then redraws the list. Turning a row's switch sends a switch packet for that device through a
 * new HCConnect, and the settings and home icons open their activities.
 */
package ru.garvera.hc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class SingleDeviceActivity extends AppCompatActivity
        implements HCHandler.updateDeviceFromHandler {
    static final String TAG = "SingleDeviceActivity";
    /**
     * Key of the intent extra that holds the device type.
     */
    public static final String NUMBER_DEVICE_EXTRA =    "number_device_extra";
    private HCHandler mHCHandler;
    private int mDeviceType;
    private ArrayList<DevicesBase.HC7Device> mDevices = null;
    private ListDevicesAdapter mDevAdapter;
    private TextView mSingleName;
    private LinearLayout mBackGround;
    private ScreenSize mScreenSize;
    private ListView mDevicesList;
    private ImageView mSettings;
    private RoomBase mRoomBase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView (R.layout.single_devices_activity);
        // A missing extra gives type 0.
        mDeviceType = getIntent ().getIntExtra (NUMBER_DEVICE_EXTRA, 0);
        Log.d(TAG,"Обработка устройства #" + mDeviceType);

        mScreenSize = new ScreenSize(this);
        mSettings = findViewById (R.id.settingsRoot);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (SingleDeviceActivity.this, SettingsActivity.class);
                startActivity (intent);
            }
        });
        mBackGround = (LinearLayout) findViewById(R.id.background);
        mHCHandler = new HCHandler (getApplicationContext ());
        mHCHandler.SetBackGround (mBackGround, mScreenSize);
        mRoomBase = new RoomBase (getApplicationContext ());
        mDevicesList = findViewById (R.id.hcdevicesListView);
        DevicesBase devicesBase = new DevicesBase(getApplicationContext());
        mDevices = devicesBase.getSingleDevices (mDeviceType);
        // The title and the adapter are set only for a non-empty list, so otherwise mDevAdapter
        // stays null.
        if(mDevices != null) {
            mSingleName = (TextView) findViewById (R.id.textDeviceName);
            if(mDevices.size () > 0) {
                // The header takes getDeviceName of the first device, while each row shows
                // getName.
                mSingleName.setText (mDevices.get (0).getDeviceName ());
            }
            Log.d(TAG,"Текущих устройств n=" + mDevices.size ());
            if(mDevices.size () > 0) {
                mDevAdapter = new ListDevicesAdapter (mDevices);
                mDevicesList.setAdapter (mDevAdapter);
            }
        }
        ImageView go_home = findViewById (R.id.go_home);
        go_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (SingleDeviceActivity.this, GarveRaActivity.class);
                // If the home activity is already in the task, the activities above it are closed
                // rather than a second copy being stacked.
                intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity (intent);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The activity registers before the read, so the reply reaches updateDevices.
        mHCHandler.registeredUpdateDevices (this);
        mHCHandler.ReadCheckTable();
    }

    // Each device state is read from the line following "|<id>|"; a "0" there means off.
    @Override
    public void  updateDevices(String data) {
        String check = "";
        Log.d (TAG,data);
        Log.d (TAG,"devices size=" + mDevices.size ());
        int pos, last;
        for(DevicesBase.HC7Device device: mDevices) {
            String id = "|" + device.getId () + "|";
            // For id 5 the marker is "|5|", and with data "x|5|1\n" pos is 1, last is 5 and check
            // is "1", so the device is on; a marker at index 0 is not matched because pos must be
            // above 0.
            pos = data.indexOf (id);
            if(pos > 0) {
                last = data.indexOf ("\n",pos);
                // Without a newline after the marker, the device keeps its earlier flag.
                if(last > 0) {
                    check = data.substring (pos + id.length (),last);
                    Log.d (TAG,"id=" + device.getId () + " check=" + check);
                    // Any "0" in the text, as in "10", marks the device off.
                    if(check.contains ("0")) {
                        device.setDeviceCheck (false);
                    }else {
                        device.setDeviceCheck (true);
                    }
                }
            }
        }
        // The redraw makes the switches show the new flags.
        if(mDevAdapter != null) {
            mDevAdapter.notifyDataSetChanged ();
        }
    }

    /**
     * Resource 0 is passed because getView inflates its own row layout.
     */
    private class ListDevicesAdapter extends ArrayAdapter<DevicesBase.HC7Device> {

        public ListDevicesAdapter(ArrayList<DevicesBase.HC7Device> devices) {

            super(mDevicesList.getContext (), 0, devices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DevicesBase.HC7Device device = getItem (position);
            // A fresh row is inflated on every call and convertView is not reused, so each call
            // builds new views and listeners.
            convertView = getLayoutInflater().inflate (R.layout.item_device_switch2,null);
            ImageView imageView = convertView.findViewById (R.id.item_logoView);
            imageView.setImageDrawable (device.getLogo());
            TextView text = convertView.findViewById (R.id.item_device_name);
            text.setText (device.getName());
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG,"setSeek!");
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            text = convertView.findViewById (R.id.item_art_name);
            // The second text line joins the art name with the room name looked up by room id.
            text.setText (device.getArtName() +
                    " Комната: " + mRoomBase.getRoomName (device.getRoomId()));
            Switch buttonDevice = convertView.findViewById (R.id.switchDevice);
            // The state is set before the listener is attached, so restoring it sends no packet.
            buttonDevice.setChecked (device.getDeviceCheck ());
            buttonDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean on) {
                    int val;
                    String s;
                    if(on) {
                        val = 1;
                        s = "Включено";
                    }else {
                        val = 0;
                        s = "Выключено";
                    }
                    Log.d(TAG,"Устройство " + device.getName() + " " + s
                            + " -> " + val);
                    // A new connection is made for each toggle, and its update callback ignores
                    // any bytes it receives.
                    HCConnect connection = new HCConnect() {
                        @Override
                        protected void update(byte data[]) {

                        }
                    };
                    HCCommand command = new HCCommand();
                    // The packet carries the device id and 1 for on or 0 for off.
                    connection.send (command.getSwitchPacket(device.getId(),val));
                }
            });
            return convertView;
        }
    }

}
