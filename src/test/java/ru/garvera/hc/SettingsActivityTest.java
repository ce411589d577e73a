/*
 * Runs SettingsActivity under Robolectric, presses its buttons and seek bar, and then checks two
 * things: the app's database tables, and what the `controller` object recorded in its `commands`
 * list and `pictures` map while answering on 127.0.0.1. Each check builds a fresh base object to
 * read the tables. Synchronisation finishes after the click returns, so the tests poll with
 * syncAndWait or waitFor instead of asserting at once.
 */
package ru.garvera.hc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStandIn;

/**
 * Job 8, settings, against the controller stand-in.
 */
public class SettingsActivityTest extends ControllerTest {

    SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    byte[] storedBackground() {
        return storedPicture(new BackBase(app), 1);
    }

    /**
     * Opens the base and reads the picture column of the row whose Id is given, passing the id as
     * text. It closes both the cursor and the base before returning. The result of moveToNext is
     * not checked, so the row must already exist.
     */
    static byte[] storedPicture(HC7Base base, int id) {
        base.open();
        Cursor cursor = base.mDB.rawQuery("select picture from " + base.mTable + " where Id = ?", new String[]{"" + id});
        cursor.moveToNext();
        byte[] picture = cursor.getBlob(0);
        cursor.close();
        base.close();
        return picture;
    }

    static void syncAndWait(SettingsActivity activity) throws Exception {
        activity.findViewById(R.id.buttonSync).performClick();
        waitFor(() -> "Синхронизация завершена".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void synchronisationFillsTablesAndBackground() throws Exception {
        // All four tables are emptied first, so the counts and pictures checked below can only
        // come from the controller's data.
        new RoomBase(app).clearTable();
        new DevicesBase(app).clearTable();
        new ScenarioBase(app).clearTable();
        new PicRoomBase(app).clearTable();
        syncAndWait(open());
        assertEquals(3, new RoomBase(app).getRooms().size());
        assertEquals(10, new DevicesBase(app).getDevices().size());
        assertEquals("Ухожу из дома", new ScenarioBase(app).getScenarios().get(2).getName());
        // On a picture request the controller creates any missing picture and keeps it in
        // `pictures`. That lets the bytes it sent be compared with what the app stored.
        assertArrayEquals(controller.pictures.get(0), storedBackground());
        // Read through the controller's switch, 4 asks for a picture, 2 for rooms, 5 for devices
        // and 7 for scenarios. The order is the background, the rooms, one picture for each of the
        // three rooms, then devices and scenarios; no command 1 account check is sent.
        assertEquals("[4, 2, 4, 4, 4, 5, 7]", controller.commands.toString());
        for (int id = 1; id <= 3; id++) {
            assertArrayEquals(controller.pictures.get(id), storedPicture(new PicRoomBase(app), id));
        }
    }

    @Test
    public void savedAddressIsUsedByTheNextConnection() throws Exception {
        SettingsActivity activity = open();
        EditText ip = activity.findViewById(R.id.editIP);
        assertEquals("127.0.0.1", ip.getText().toString());
        ip.setText("127.0.0.2");
        activity.findViewById(R.id.buttonSaveIP).performClick();
        assertEquals("127.0.0.2", new IPBase(app).readIP());
        activity.findViewById(R.id.buttonSync).performClick();
        Thread.sleep(500);
        assertTrue(controller.commands.isEmpty());

        ip.setText("127.0.0.1");
        activity.findViewById(R.id.buttonSaveIP).performClick();
        syncAndWait(activity);
    }

    @Test
    public void seekBarStoresTransparency() {
        SeekBar alpha = open().findViewById(R.id.seekAlpha);
        assertEquals(150, alpha.getProgress());
        // No save button is pressed, and a fresh BackBase reads the value right after setProgress,
        // so the activity must write the value as the progress changes.
        alpha.setProgress(60);
        BackBase backBase = new BackBase(app);
        backBase.readAlpha();
        assertEquals(60, backBase.getAlpha());
    }

    @Test
    public void demoSetSavedThenLoadedGivesTheDevicesBack() {
        SettingsActivity activity = open();
        ((EditText) activity.findViewById(R.id.editFileName)).setText("house");
        String saved = DataRulesTest.devices(new DevicesBase(app).getDevices());
        activity.findViewById(R.id.buttonSaveSet).performClick();
        new DevicesBase(app).setDevicesFromData("1|1|36|1|Другая люстра\n");
        activity.findViewById(R.id.buttonLoadSet).performClick();
        assertEquals(saved, DataRulesTest.devices(new DevicesBase(app).getDevices()));
        // a name with no set keeps the devices
        ((EditText) activity.findViewById(R.id.editFileName)).setText("flat");
        activity.findViewById(R.id.buttonLoadSet).performClick();
        assertEquals("Набор не найден", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, DataRulesTest.devices(new DevicesBase(app).getDevices()));
    }

    @Test
    public void pickedBackgroundIsStoredAndSent() throws Exception {
        SettingsActivity activity = open();
        activity.findViewById(R.id.buttonBackPicture).performClick();
        DeviceScreensTest.pick(activity, DeviceScreensTest.png(activity, 90, 160));
        // An upload is command 3, which the controller stores under the id in the first request
        // word. Picture 0 appearing therefore means the background has arrived.
        waitFor(() -> controller.pictures.containsKey(0));
        assertArrayEquals(controller.pictures.get(0), storedBackground());
    }

    @Test
    public void synchronisationWithNoRoomsStillStoresDevices() throws Exception {
        File dir = Files.createTempDirectory("norooms").toFile();
        for (String name : new String[]{"account.txt", "devices.txt", "scenarios.txt"})
            Files.copy(new File(DATA, name).toPath(), new File(dir, name).toPath());
        // An empty rooms.txt makes the controller answer the rooms request with a packet that
        // carries zero data bytes.
        new File(dir, "rooms.txt").createNewFile();
        // The running controller must be stopped first, because the new one binds the same port
        // 8889. stop() waits for the accept thread to end, which frees the port.
        controller.stop();
        controller = new ControllerStandIn(dir).start();

        new DevicesBase(app).clearTable();
        syncAndWait(open());
        assertEquals(0, new RoomBase(app).getRooms().size());
        assertEquals(10, new DevicesBase(app).getDevices().size());
    }
}
