package ru.garvera.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 5, one category's devices; job 6, one room's devices; job 7, the rooms.
 */
public class DeviceScreensTest extends ControllerTest {

    static int logo(View tile) {
        // Reads, through Robolectric's shadow, the resource id the tile's drawable came from, so
        // logos compare as R.drawable ids.
        return shadowOf(((ImageView) tile.findViewById(R.id.job_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categorySwitchesFollowCheckTableAndSwitchDevices() throws Exception {
        // Device 2 starts on, so the second row's switch must turn checked once the check table
        // arrives.
        controller.states.put(2, 1);
        SingleDeviceActivity activity = Robolectric.buildActivity(SingleDeviceActivity.class,
                new Intent().putExtra(SingleDeviceActivity.NUMBER_DEVICE_EXTRA, DevicesBase.HC_LIGHT)).setup().get();
        ListView list = activity.findViewById(R.id.hcdevicesListView);
        assertEquals("Освещение", ((TextView) activity.findViewById(R.id.textDeviceName)).getText().toString());
        waitFor(() -> ((Switch) list.getChildAt(1).findViewById(R.id.switchDevice)).isChecked());
        View first = list.getChildAt(0);
        assertFalse(((Switch) first.findViewById(R.id.switchDevice)).isChecked());
        assertEquals("Люстра в гостиной", ((TextView) first.findViewById(R.id.item_device_name)).getText().toString());
        assertEquals("Освещение №1 Комната: Гостиная",
                ((TextView) first.findViewById(R.id.item_art_name)).getText().toString());

        ((Switch) first.findViewById(R.id.switchDevice)).setChecked(true);
        waitFor(() -> Integer.valueOf(1).equals(controller.states.get(1)));
    }

    @Test
    public void checkTableReachesScreensOnTheMainThread() throws Exception {
        HCHandler handler = new HCHandler(app);
        Thread[] thread = new Thread[1];
        // The callback records which thread calls it; the test then requires the main looper's
        // thread.
        handler.registeredUpdateDevices(checks -> thread[0] = Thread.currentThread());
        handler.ReadCheckTable();
        waitFor(() -> thread[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void roomGridLogosFollowCheckTableAndTapSwitches() throws Exception {
        // Device 3, shown on the second tile of room 1, starts on.
        controller.states.put(3, 1);
        ActivityController<DevicesGridActivity> screen = Robolectric.buildActivity(DevicesGridActivity.class,
                new Intent().putExtra(DevicesGridActivity.NUMBER_ROOM_EXTRA, 1)).setup();
        DevicesGridActivity activity = screen.get();
        assertEquals("Гостиная", ((TextView) activity.findViewById(R.id.roomName)).getText().toString());
        GridView grid = activity.findViewById(R.id.devices_grid_view);
        assertEquals(4, grid.getChildCount());
        waitFor(() -> logo(grid.getChildAt(1)) == R.drawable.ic_plug_on);
        assertEquals(R.drawable.ic_light, logo(grid.getChildAt(0)));
        // the grid is shown: a later check table must redraw it
        controller.states.put(3, 0);
        // Cycling the activity through pause, stop and restart must bring a new check table, and
        // the tile must follow the new state 0.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> logo(grid.getChildAt(1)) == R.drawable.ic_plug);

        // Tapping tile 0 switches device 1 on and changes its logo to ic_light_on.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> Integer.valueOf(1).equals(controller.states.get(1)));
        assertEquals(R.drawable.ic_light_on, logo(grid.getChildAt(0)));
        // a recycled tile shows the device of its new position
        View tile = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        // Passing tile 0 as the convert view for position 1 must give the socket's name and its
        // off logo.
        assertEquals("Розетка у дивана", ((TextView) tile.findViewById(R.id.job_text)).getText().toString());
        assertEquals(R.drawable.ic_plug, logo(tile));
    }

    static File png(Activity activity, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap compressed as PNG at quality 100 gives a real image file that
            // BitmapFactory can decode.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // answers the image picker that the activity opened with the file
    static void pick(Activity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the intent the activity started for a result, checks that it is an image picker,
        // and answers it with RESULT_OK and the file's Uri.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void roomsShowOpenAndTakeAPickedPicture() throws Exception {
        RoomsActivity activity = Robolectric.buildActivity(RoomsActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.rooms_grid_view);
        // Three rooms; position 1 is the kitchen, whose Id is 2.
        assertEquals(3, grid.getChildCount());
        View kitchen = grid.getChildAt(1);
        assertEquals("Кухня", ((TextView) kitchen.findViewById(R.id.room_name)).getText().toString());
        assertNotNull(((ImageView) kitchen.findViewById(R.id.room_image)).getDrawable());

        grid.performItemClick(kitchen, 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicesGridActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra(DevicesGridActivity.NUMBER_ROOM_EXTRA, 0));

        // The long press must be consumed, returning true, and start the picker for position 1.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, kitchen, 1, 0));
        pick(activity, png(activity, 40, 30));
        waitFor(() -> controller.pictures.containsKey(2));
        Bitmap sent = BitmapFactory.decodeByteArray(controller.pictures.get(2), 0, controller.pictures.get(2).length);
        assertEquals(40, sent.getWidth());
        // PicRoomBase returns the picture stored for Id 2 at its 30 pixel height.
        Bitmap stored = ((BitmapDrawable) new PicRoomBase(app).getPicRoom(2)).getBitmap();
        assertEquals(30, stored.getHeight());
        // The tile is checked inside a wait because the grid redraws only after
        // notifyDataSetChanged.
        waitFor(() -> ((BitmapDrawable) ((ImageView) grid.getChildAt(1).findViewById(R.id.room_image))
                .getDrawable()).getBitmap().getWidth() == 40);
    }
}
