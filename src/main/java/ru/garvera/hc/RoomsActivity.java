/*
 * Shows the stored rooms as a grid of picture tiles, with as many columns as ScreenSize allows.
 * mRooms and mPictures are parallel lists filled once in onCreate, so one grid position indexes
 * both. A tap starts DevicesGridActivity with the room's Id. A long press remembers the position
 * in mPickRoom and opens an image picker. onActivityResult stores the picked picture for that
 * room, swaps it into mPictures and redraws the grid.
 */
package ru.garvera.hc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Rooms as tiles with their pictures and names. A tap opens the room's devices
 * (DevicesGridActivity), a long press picks a new picture for the room.
 */
public class RoomsActivity extends AppCompatActivity {
    static final String TAG = "RoomsActivity";
    static final int PICK_ROOM_PICTURE = 1;

    private ScreenSize mScreenSize;
    private LinearLayout mBackGround;
    private HCHandler mHCHandler;
    private PicRoomBase mPicRoomBase;
    private ArrayList<RoomBase.Rooms> mRooms;
    /**
     * Kept in the same order as mRooms; getView reads both lists at the same position.
     */
    private ArrayList<Drawable> mPictures = new ArrayList<>();
    private RoomsAdapter mRoomsAdapter;
    // Комната, для которой выбирается изображение
    private int mPickRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms);

        mScreenSize = new ScreenSize(this);
        mBackGround = (LinearLayout) findViewById(R.id.background);
        mHCHandler = new HCHandler(getApplicationContext());
        mHCHandler.SetBackGround(mBackGround, mScreenSize);

        // Rooms are read once here and the adapter wraps this same list, so rooms changed later in
        // the database show only when the screen is created again.
        mRooms = new RoomBase(getApplicationContext()).getRooms();
        mPicRoomBase = new PicRoomBase(getApplicationContext());
        for (RoomBase.Rooms room : mRooms)
            mPictures.add(mPicRoomBase.getPicRoom(room.getId()));

        GridView roomsView = (GridView) findViewById(R.id.rooms_grid_view);
        roomsView.setNumColumns(mScreenSize.getButtonsNum());
        mRoomsAdapter = new RoomsAdapter();
        roomsView.setAdapter(mRoomsAdapter);
        roomsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(RoomsActivity.this, DevicesGridActivity.class);
                // The extra carries the room's stored Id, not the grid position: in the rooms test
                // the second tile, position 1, sends Id 2.
                intent.putExtra(DevicesGridActivity.NUMBER_ROOM_EXTRA, mRooms.get(i).getId());
                startActivity(intent);
            }
        });
        roomsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is kept for onActivityResult, because the picker's result carries
                // no room of its own.
                mPickRoom = i;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_ROOM_PICTURE);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an empty result returns without any change.
        if (requestCode != PICK_ROOM_PICTURE || resultCode != RESULT_OK || data == null) return;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            // Stored under the room's Id, so PicRoomBase.getPicRoom finds it when the screen is
            // built again; the list and adapter are then updated so the tile changes at once.
            mPicRoomBase.updateImageFromThread(bitmap, mRooms.get(mPickRoom).getId());
            mPictures.set(mPickRoom, new BitmapDrawable(getResources(), bitmap));
            mRoomsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "Изображение не прочитано: " + e.getMessage());
        }
    }

    private class RoomsAdapter extends ArrayAdapter<RoomBase.Rooms> {
        RoomsAdapter() {
            // Resource id 0 is never inflated, because getView is overridden and inflates
            // item_room_layout itself.
            super(RoomsActivity.this, 0, mRooms);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view gets both its picture and its name set again, so it never keeps the
            // previous room's content.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_room_layout, parent, false);
            ((ImageView) convertView.findViewById(R.id.room_image)).setImageDrawable(mPictures.get(position));
            ((TextView) convertView.findViewById(R.id.room_name)).setText(getItem(position).getName());
            return convertView;
        }
    }
}
