/*
 * Shows the devices of one room as a tappable grid of icons under the room's picture and name. The
 * room id comes from the NUMBER_ROOM_EXTRA extra, and onCreate loads the picture, the name and the
 * device list that backs both the adapter and the click handler. A tap flips the device's flag,
 * sends a switch packet with the new state and redraws that tile. onStart registers the activity
 * with HCHandler and calls ReadCheckTable, and updateDevices applies the states in the text it
 * receives to the same list and refreshes the grid.
 */
package ru.garvera.hc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import ru.garvera.hc.DevicesBase.HC7Device;

public class DevicesGridActivity extends AppCompatActivity implements HCHandler.updateDeviceFromHandler {
    static final String TAG = "DevicesGridActivity";

    public static final String NUMBER_ROOM_EXTRA = "number_room_extra";

    private ScreenSize mScreenSize;

    private int mButtonNum;

    private ImageView mSettings;
    private LinearLayout mBackGround;

    ArrayList<HC7Device> mDevices;

    private TextView mNameRoom;
    private ImageView mRoomFoto;
    private int mPicWidth, mPicHeight;
    private PicRoomBase mPicRoomBase;

    private DevicesBase mDevicesBase;
    private GridView mDevicesView;

    private DevicesAdapter mDevicesAdapter;

    private HCHandler mHCHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.room_grid_devices_layout);

        Intent intent = getIntent();
        // A missing extra gives room 0, which then selects the picture, name and devices for id 0.
        final int id = intent.getIntExtra(NUMBER_ROOM_EXTRA, 0);

        Log.d(TAG,"Обработка устройства комнаты id="+id);

        mScreenSize = new ScreenSize(this);
        // Number of grid columns; the adapter also uses it to decide which tiles get a separator.
        mButtonNum = mScreenSize.getButtonsNum();

        mPicWidth = mScreenSize.getRoomWidth();
        mPicHeight = mScreenSize.getRoomHeight();

        mSettings = (ImageView) findViewById(R.id.settingsRoot);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsActivity = new Intent(DevicesGridActivity.this, SettingsActivity.class);
                startActivity(settingsActivity);
            }
        });

        mBackGround = (LinearLayout) findViewById(R.id.background);
        mHCHandler = new HCHandler(getApplicationContext());
        mHCHandler.SetBackGround(mBackGround, mScreenSize);

        mRoomFoto = (ImageView) findViewById(R.id.roomFoto);
        mPicRoomBase = new PicRoomBase(getApplicationContext());
        mRoomFoto.setImageDrawable(mPicRoomBase.getPicRoom(id));

        CardView cardView = (CardView) findViewById(R.id.cardView);

        Log.d(TAG, "Picwidth =" + mPicWidth + " Picheight=" + mPicHeight);

        cardView.setLayoutParams( new LinearLayout.LayoutParams( mPicWidth, mPicHeight ) );
        // The corner radius scales with the picture width by integer division, e.g. 500 px gives
        // 20.
        cardView.setRadius(mPicWidth/25);

        mNameRoom = (TextView) findViewById(R.id.roomName);
        RoomBase roomBase = new RoomBase(getApplicationContext());
        mNameRoom.setText(roomBase.getRoomName(id));

        mDevicesBase = new DevicesBase(getApplicationContext());
        // This call also caches the list inside mDevicesBase; the grid, the clicks and
        // updateDevices all share these same objects.
        mDevices = mDevicesBase.getDevicesFromRoom(id);

        ImageView go_home = (ImageView) findViewById(R.id.go_home);
        go_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent roomGrid = new Intent(DevicesGridActivity.this, GarveRaActivity.class);
                // CLEAR_TOP returns to an existing home activity in the task, dropping the screens
                // above it instead of stacking another copy.
                roomGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(roomGrid);
            }
        });

        mDevicesView = (GridView) findViewById(R.id.devices_grid_view);
        mDevicesView.setNumColumns(mButtonNum);

        mDevicesAdapter = new DevicesAdapter(getApplicationContext());
        mDevicesView.setAdapter(mDevicesAdapter);

        mDevicesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position i is the list index, since the adapter reports mDevices.size()
                // and draws mDevices.get(i).
                HC7Device dev = mDevices.get(i);

                boolean check = dev.getDeviceCheck();
                check = !check;
                // The flag flips before the packet is sent and is not reverted, so the tile shows
                // the requested state until updateDevices reports otherwise.
                dev.setDeviceCheck(check);

                int on = 0;
                String sOn = "Выключено";
                if(check == true) {
                    on = 1;
                    sOn = "Включено";
                }

                String s = "Устройство " + dev.getName() + " " + sOn + " -> " + on;
                Log.d(TAG, s);

                // Its update override is empty, so a reply to this packet does not change the tile
                // here.
                HCConnect hcConnect = new HCConnect() {
                    @Override
                    protected void update(byte[] payload) {

                    }
                };
                HCCommand hcCommand = new HCCommand();

                // The packet carries the device's Id column and 1 for on or 0 for off.
                hcConnect.send(hcCommand.getSwitchPacket(dev.getId(), on));

                mDevices.set(i, dev);

                // Only the tapped tile's icon is changed, through its holder, rather than
                // rebuilding the grid.
                ViewHolder holder = (ViewHolder)view.getTag();
                holder.img.setImageResource(dev.getIntSwitchLogo());
            }
        });
    }

    /**
     * Runs on every start, so device states are requested again whenever the screen comes back;
     * the listener is registered before ReadCheckTable is called.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mHCHandler.registeredUpdateDevices(this);
        mHCHandler.ReadCheckTable();
    }

    /**
     * Reads each device's state from text with lines like "|4|1". It finds "|id|", takes the
     * characters after it up to the next newline, and sets the device off if they contain '0',
     * otherwise on. E.g. "...\n|4|1\n" turns device 4 on. A match at index 0, or one with no later
     * newline, is ignored, and devices not listed keep their state.
     */
    @Override
    public void updateDevices(String check_table) {
        Log.d(TAG, check_table);
        Log.d(TAG, "devices size="+mDevices.size());

        for(HC7Device dev : mDevices) {
            // The surrounding bars keep id 1 from matching inside "|12|" or "|21|".
            String dev_id = "|"+dev.getId()+"|";

            int ind = check_table.indexOf(dev_id);
            if(ind > 0) {
                int pos = ind+dev_id.length();
                int ind_n = check_table.indexOf("\n", ind);
                if(ind_n > 0) {
                    String check = check_table.substring(pos, ind_n);
                    Log.d(TAG, "id=" +dev.getId()+" check=" + check);
                    if(check.contains("0"))
                        dev.setDeviceCheck(false);
                    else
                        dev.setDeviceCheck(true);
                }
            }
        }
        // Redraws every tile from the updated flags.
        mDevicesAdapter.notifyDataSetChanged();
    }

    /**
     * Positions map straight to mDevices; the click handler reads that list itself rather than
     * going through getItem.
     */
    private class DevicesAdapter extends BaseAdapter {
        Context mContext;

        public DevicesAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            HC7Device device;

            LayoutInflater itemDevice;

            itemDevice = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;

            // The tile layout is set only when a view is inflated. Recycled views keep their
            // holder; the device, name, separator and logo follow the position each time.
            if(convertView == null){
                convertView = itemDevice.inflate(R.layout.item_device_grid_layout, null);

                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.job_image);

                LinearLayout background = (LinearLayout) convertView.findViewById(R.id.job_device);
                // Tile width is the device width from ScreenSize minus 3 pixels.
                LinearLayout.LayoutParams backgroundParams = new LinearLayout.LayoutParams(mScreenSize.getDevicesWidth()-3, LinearLayout.LayoutParams.WRAP_CONTENT);
                background.setLayoutParams(backgroundParams);

                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();

            device = mDevices.get(i);
            holder.device = device;

            TextView textView = (TextView) convertView.findViewById(R.id.job_text);
            textView.setText(device.getName());

            ImageView separator = (ImageView) convertView.findViewById(R.id.jobSeparator);
            // Every tile except the last in each row gets a separator; with 3 columns, positions
            // 2, 5 and 8 get none.
            if((i % mButtonNum) != mButtonNum - 1)
                separator.setImageDrawable(mContext.getDrawable(R.drawable.separator));
            else
                separator.setImageDrawable(null);

            // The icon follows the device's current flag, which is why notifyDataSetChanged after
            // updateDevices shows the new states.
            holder.img.setImageDrawable(holder.device.getSwitchLogo());
            return convertView;
        }
    }

    /**
     * Cached per tile view; device is reassigned in each getView before use, so it matches the
     * shown position.
     */
    private class ViewHolder {
        ImageView img;
        HC7Device device;
    }
}
