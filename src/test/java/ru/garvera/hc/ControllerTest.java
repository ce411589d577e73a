package ru.garvera.hc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import controller.ControllerStandIn;

/**
 * Tests that talk to the controller: 127.0.0.1 is stored as the controller address, the stand-in's
 * rooms, devices and scenarios are stored as the app stores the controller's data, and the
 * stand-in runs, all before a test starts a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class ControllerTest {
    static final File DATA = new File("stubs/data");
    Application app = RuntimeEnvironment.getApplication();
    ControllerStandIn controller;

    @Before
    public void startController() throws Exception {
        IPBase ipBase = new IPBase(app);
        ipBase.readIP();
        ipBase.updateIP("127.0.0.1");
        new RoomBase(app).setRoomsFromData(data(DATA, "rooms.txt"));
        new DevicesBase(app).setDevicesFromData(data(DATA, "devices.txt"));
        new ScenarioBase(app).setScenariosFromData(data(DATA, "scenarios.txt"));
        controller = new ControllerStandIn(DATA).start();
    }

    @After
    public void stopController() throws Exception {
        controller.stop();
    }

    static String data(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    // Runs the main looper until the condition holds, for at most 10 s
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks posted to the main thread. The sleep gives the network threads
            // time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
