/*
 * Checks the database rules directly, with no screen. Records from the controller replace the
 * rooms, scenarios and devices, demo file records are numbered in order, and each device's
 * category follows from its HC type and type. Helpers flatten lists into "a|b|...;" strings so
 * that a whole table compares in one assertion.
 */
package ru.garvera.hc;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The rules that the screens rest on: the controller's records replace the stored tables, the
 * demo set file is read, categories come from the device types.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    Application app = RuntimeEnvironment.getApplication();

    static String rooms(ArrayList<RoomBase.Rooms> list) {
        String s = "";
        for (RoomBase.Rooms room : list) s += room.getId() + "|" + room.getName() + ";";
        return s;
    }

    static String devices(ArrayList<DevicesBase.HC7Device> list) {
        String s = "";
        for (DevicesBase.HC7Device d : list)
            s += d.getId() + "|" + d.getRoomId() + "|" + d.getDevice() + "|" + d.getName() + ";";
        return s;
    }

    @Test
    public void roomsAndScenariosFromDataReplaceTheTables() {
        RoomBase roomBase = new RoomBase(app);
        roomBase.setRoomsFromData("1|Гостиная\n2|Кухня\n");
        // The second load must drop rooms 1 and 2 and keep the "|" inside the last name.
        roomBase.setRoomsFromData("5|Детская\n7|Холл|угловой\n");
        assertEquals("5|Детская;7|Холл|угловой;", rooms(roomBase.getRooms()));
        assertEquals("Детская", roomBase.getRoomName(5));
        assertEquals("", roomBase.getRoomName(1));

        ScenarioBase scenarioBase = new ScenarioBase(app);
        scenarioBase.setScenariosFromData("1|Утро\n2|Вечер\n");
        scenarioBase.setScenariosFromData("3|Ночь\n");
        ArrayList<ScenarioBase.HC7Scenarios> scenarios = scenarioBase.getScenarios();
        assertEquals(1, scenarios.size());
        assertEquals(3, scenarios.get(0).getId());
        assertEquals("Ночь", scenarios.get(0).getName());
    }

    @Test
    public void devicesFromDataAndFromFile() {
        DevicesBase devicesBase = new DevicesBase(app);
        // Data records are id|room|hcType|type|name; categories 1 and 2 come from 36 with type 1
        // and 42 with type 2.
        devicesBase.setDevicesFromData("4|2|36|1|Люстра в холле\n9|3|42|2|Розетка у окна\n");
        assertEquals("4|2|1|Люстра в холле;9|3|2|Розетка у окна;", devices(devicesBase.getDevices()));

        // file records have no id: they are numbered in order
        devicesBase.setDevicesFromFile("3|17|1|Шторы в детской\n1|24|1|Охрана дома\n");
        // HC type 17 gives category 6, and 24 with type 1 gives category 9.
        assertEquals("1|3|6|Шторы в детской;2|1|9|Охрана дома;", devices(devicesBase.getDevices()));
    }

    @Test
    public void currentTypesKeepFirstOfEachCategoryThenTheThreeExtras() {
        DevicesBase devicesBase = new DevicesBase(app);
        devicesBase.setDevicesFromData("1|1|36|1|Люстра первая\n2|1|7|1|Свет второй\n"
                + "5|2|29|2|Кондиционер\n6|2|29|2|Кондиционер 2\n");
        // Devices 2 and 6 repeat categories 1 and 8 and are dropped; three extras follow with ids
        // 6 to 8, room 1000, categories 10 to 12 and empty names.
        assertEquals("1|1|1|Люстра первая;5|2|8|Кондиционер;6|1000|10|;7|1000|11|;8|1000|12|;",
                devices(devicesBase.getCurrentTypeDevices()));
    }

    @Test
    public void categoryFollowsHcTypeAndType() {
        // Each triple is hcType, type, expected category. With type 9, 36 and 7 give 1, 33 gives 5
        // and 17 gives 6. 42 and 3 pass types 1 to 4 through, 29 gives 7 or 8, 24 with type 1
        // gives 9, and the rest give 0.
        int[][] cases = {{36, 9, 1}, {7, 9, 1}, {42, 1, 1}, {3, 1, 1}, {42, 2, 2}, {3, 2, 2},
                {42, 3, 3}, {3, 3, 3}, {42, 4, 4}, {3, 4, 4}, {33, 9, 5}, {17, 9, 6}, {29, 1, 7},
                {29, 2, 8}, {24, 1, 9}, {42, 5, 0}, {29, 3, 0}, {24, 2, 0}, {99, 1, 0}};
        String data = "";
        for (int i = 0; i < cases.length; i++)
            data += (i + 1) + "|1|" + cases[i][0] + "|" + cases[i][1] + "|Устройство\n";
        DevicesBase devicesBase = new DevicesBase(app);
        devicesBase.setDevicesFromData(data);
        ArrayList<DevicesBase.HC7Device> list = devicesBase.getDevices();
        for (int i = 0; i < cases.length; i++)
            assertEquals("hctype " + cases[i][0] + " type " + cases[i][1], cases[i][2], list.get(i).getDevice());
    }
}
