/*
 * Runs the controller sync as a chain of network steps, each started by a ConnectHandler message
 * posted from the previous step's HCConnect.update callback. SyncroSettings fetches picture 0 into
 * BackBase, then the room list, each room's picture in turn, the device list and the scenario
 * list, and finally calls the registered setHCFromHandler.Redraw. ReadCheckTable is a separate
 * one-step request whose decoded string goes to the registered updateDeviceFromHandler. The
 * constructor loads the stored controller address into the static HCConnect.IP, which every
 * connection shares.
 */
package ru.garvera.hc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class HCHandler {

    final String TAG = "HCHandler";
    private Context mContext;
    private ConnectHandler mConnectHandler;
    /**
     * Message codes for ConnectHandler: each load-complete code starts the next step of the chain,
     * and REDRAW ends it.
     */
    static final int REDRAW = 1;
    static final int LOAD_BACK_GROUND_COMPLETE = 2;
    static final int LOAD_ROOMS_COMPLETE = 3;
    static final int LOAD_PICTURE_COMPLETE = 4;
    static final int LOAD_PICTURES_COMPLETE = 5;
    static final int LOAD_DEVICES_COMPLETE = 6;
    static final int LOAD_SCENARIOS_COMPLETE = 7;
    static final int READ_CHECK_TABLE_COMPLETE = 8;
    private BackBase mBackBase;
    private PicRoomBase mPicRoomBase;
    private setHCFromHandler mSetHCFromHandler;
    private updateDeviceFromHandler mUpdateDeviceFromHandler;
    /**
     * Holds only the connection of the current step; each step overwrites it.
     */
    private HCConnect mConnect;
    HCCommand mCommand;
    private ArrayList<RoomBase.Rooms> mRooms;
    /**
     * Index of the next room whose picture is fetched; written in the update callback and read in
     * handleMessage when LOAD_PICTURE_COMPLETE arrives.
     */
    private int mPicRoomI;

    public HCHandler(Context context)
    {
        mContext = context;
        mConnectHandler = new ConnectHandler();
        mBackBase = new BackBase(mContext);
        mCommand = new HCCommand();
        // Static field, so every HCConnect uses the address from the latest HCHandler built.
        HCConnect.IP = new IPBase(mContext).readIP();
    }

    /**
     * Must be registered before SyncroSettings reaches its last step, because REDRAW calls this
     * listener without a null check.
     */
    public void registeredRedraw(setHCFromHandler setHCFromHandler)
    {
        mSetHCFromHandler = setHCFromHandler;
    }

    public void registeredUpdateDevices(updateDeviceFromHandler updateDeviceFromHandler)
    {
        mUpdateDeviceFromHandler = updateDeviceFromHandler;
    }

    /**
     * Reads the stored background first, then sizes it to the screen's background dimensions on
     * the given layout.
     */
    public void SetBackGround(LinearLayout linearLayout, ScreenSize screenSize){
        mBackBase.readBackGround();
        mBackBase.setBackGround(linearLayout, screenSize.getBackGroundWidth(), screenSize.getBackGroundHeight());
    }

    public void updateBackFromThread(Bitmap bitmap, int alpha)
    {
        mBackBase.updateBackFromThread(bitmap, alpha);
    }

    public void updateAlpha(int alpha)
    {
        mBackBase.updateAlpha(alpha);
    }

    /**
     * Requires registeredUpdateDevices first; the check table reaches mUpdateDeviceFromHandler on
     * the thread that built HCHandler, through ConnectHandler.
     */
    public void ReadCheckTable(){
        mConnect =new HCConnect() {
            @Override
            protected void update(byte[] packet) {
                String checks = mCommand.getChecks(packet);
                mConnectHandler.obtainMessage(READ_CHECK_TABLE_COMPLETE, checks).sendToTarget();
            }
        };
        mConnect.send(mCommand.getReadCheckTablesPacket());
    }

    /**
     * Starts the sync chain; picture number 0 is the background, and the chain then continues
     * through ConnectHandler.
     */
    public void SyncroSettings(){
        mConnect =new HCConnect() {
            @Override
            protected void update(byte[] packet)
            {
                Log.d("HCConnect", "Картинка получена size="+packet.length);
                // Logging reads packet[0] to packet[3], so the reply must be at least four bytes
                // long.
                Log.d("HCConnect", " "+packet[0]+packet[1]+packet[2]+packet[3]);
                mBackBase.updateImageFromPacket(packet);
                mConnectHandler.sendEmptyMessage(LOAD_BACK_GROUND_COMPLETE);
            }
        };
        mConnect.getPicture(0);
    }

    private void loadRoomName()
    {
        mConnect =new HCConnect() {
            @Override
            protected void update(byte[] packet) {
                String rooms =mCommand.getRooms(packet);
                Log.d("HCConnect",rooms);
                RoomBase roomBase = new RoomBase(mContext);
                // Rooms are stored before the message is sent, so loadRoomPictures reads the fresh
                // list from RoomBase.
                roomBase.setRoomsFromData(rooms);
                mConnectHandler.sendEmptyMessage(LOAD_ROOMS_COMPLETE);
            }
        };
        mConnect.send(mCommand.getRoomsPacket());
    }

    private void loadRoomPictures()
    {
        mPicRoomBase = new PicRoomBase(mContext);
        RoomBase roomBase = new RoomBase(mContext);
        // The list is kept in mRooms so the following loadRoomPicture calls index the same
        // snapshot.
        mRooms = roomBase.getRooms();
        // With no rooms the picture step is skipped and devices load next.
        if(mRooms.size() > 0)loadRoomPicture(0);
        else mConnectHandler.sendEmptyMessage(LOAD_PICTURES_COMPLETE);
    }

    /**
     * Fetches the picture of room i by its room id, then posts either the next index or the end
     * code, e.g. 3 rooms: i=0 sets mPicRoomI=1, i=1 sets it to 2, and i=2 sends
     * LOAD_PICTURES_COMPLETE.
     */
    private void loadRoomPicture(final int i )
    {
        final int roomId = mRooms.get(i).getId();
        mConnect =new HCConnect() {
            @Override
            protected void update(byte[] packet) {
                Log.d("HCConnect", "Картинка получена size="+packet.length);
                Log.d("HCConnect", " "+packet[0]+packet[1]+packet[2]+packet[3]);
                mPicRoomBase.updateImageFromPacket(packet, roomId);
                if(mRooms.size() > i+1)
                {
                    mPicRoomI = i+1;
                    mConnectHandler.sendEmptyMessage(LOAD_PICTURE_COMPLETE);
                }
                else
                {
                    mConnectHandler.sendEmptyMessage(LOAD_PICTURES_COMPLETE);
                }
            }
        };
        mConnect.getPicture(roomId);
    }

    private void loadDevices()
    {
        Log.d(TAG,"Загрузка устройств. Старт...");
        mConnect =new HCConnect() {
            @Override
            protected void update(byte[] packet) {
                String devices =mCommand.getDevices(packet);
                Log.d("HCConnect",devices);
                DevicesBase devicesBase = new DevicesBase(mContext);
                devicesBase.setDevicesFromData(devices);
                mConnectHandler.sendEmptyMessage(LOAD_DEVICES_COMPLETE);
            }
        };
        mConnect.send(mCommand.getDevicesPacket());
    }

    private void loadScenarios()
    {
        mConnect =new HCConnect() {
            @Override
            protected void update(byte[] packet) {
                String scenarios =mCommand.getScenarios(packet);
                Log.d("HCConnect",scenarios);
                ScenarioBase scenarioBase = new ScenarioBase(mContext);
                scenarioBase.setScenariosFromData(scenarios);
                // The last step sends REDRAW instead of another load code, which hands control to
                // the registered listener.
                mConnectHandler.sendEmptyMessage(REDRAW);
            }
        };
        mConnect.send(mCommand.getScenariosPacket());
    }

    /**
     * Built with the no-argument Handler constructor in HCHandler's constructor, so messages run
     * on the Looper of the thread that created HCHandler, not on the connection's thread.
     */
    public class ConnectHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == REDRAW)
            {
                mSetHCFromHandler.Redraw();
            }
            else if(msg.what == LOAD_BACK_GROUND_COMPLETE)
            {
                loadRoomName();
            }
            else if(msg.what == LOAD_ROOMS_COMPLETE)
            {
                loadRoomPictures();
            }
            else if(msg.what == LOAD_PICTURE_COMPLETE)
            {
                loadRoomPicture(mPicRoomI);
            }
            else if(msg.what == LOAD_PICTURES_COMPLETE)
            {
                loadDevices();
            }
            else if(msg.what == LOAD_DEVICES_COMPLETE)
            {
                loadScenarios();
            }
            else if(msg.what == READ_CHECK_TABLE_COMPLETE)
            {
                // msg.obj carries the check string decoded in ReadCheckTable.
                mUpdateDeviceFromHandler.updateDevices((String) msg.obj);
            }
        }
    }

    /**
     * Receives the decoded check table once ReadCheckTable's reply is handled.
     */
    public interface updateDeviceFromHandler
    {
        void updateDevices(String checkTable);
    }

    public interface setHCFromHandler
    {
        void Redraw();
    }
}
