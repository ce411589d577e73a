/*
 * Runs Robolectric tests of the first launch and of the demo home screen on a fixed 360 by 640 dp
 * screen. firstStart resolves the launcher intent, checks that it names MainActivity and starts
 * that activity with it; both tests call it before anything else. A blocked click is checked in
 * two ways: the latest toast must be GATE, and no activity may be queued to start.
 */
package ru.garvera.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 1 and 2: the first start from the launcher and the demo home screen. Neither screen
 * connects; the bundled database that the first start installs holds 127.0.0.1 as the
 * controller address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    /**
     * The toast text expected after every blocked click in these tests.
     */
    static final String GATE = "Доступно в основной версии приложения";
    Application app = RuntimeEnvironment.getApplication();

    MainActivity firstStart() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void firstStartInstallsDatabaseAndGatesEnter() {
        MainActivity main = firstStart();
        assertEquals("127.0.0.1", new IPBase(app).readIP());
        assertEquals(3, new RoomBase(app).getRooms().size());
        assertNotNull(main.findViewById(R.id.background).getBackground());

        main.findViewById(R.id.buttonEnter).performClick();
        assertEquals(GATE, ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the intent it returns, so after this null the next call
        // sees only the start caused by the demo button.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.buttonDemo).performClick();
        assertEquals(HCDemoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void demoShowsBundledScenariosAndCategories() {
        firstStart();
        HCDemoActivity demo = Robolectric.buildActivity(HCDemoActivity.class).setup().get();

        LinearLayout scenarios = demo.findViewById(R.id.scenario_layout);
        assertEquals(3, scenarios.getChildCount());
        View evening = scenarios.getChildAt(1);
        assertEquals("Вечер", ((TextView) evening.findViewById(R.id.scenario_text)).getText().toString());
        ImageView icon = evening.findViewById(R.id.scenario_image);
        // The click swaps the icon to the on-drawable at once. Idling the main looper for three
        // seconds runs the tasks posted with delays up to that time, and one of them puts the
        // plain icon back.
        evening.performClick();
        assertEquals("Запущен сценарий: Вечер", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_scenario_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(R.drawable.ic_scenario, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // one tile per category 1..9 of the bundled devices, then Домофон, Видеонаблюдение, Музыка
        LinearLayout devices = demo.findViewById(R.id.devices_layout);
        ArrayList<String> names = new ArrayList<>();
        // Tiles sit at even child indices, so the loop reads every second child: tile k is child
        // 2k.
        for (int i = 0; i < devices.getChildCount(); i += 2)
            names.add(((TextView) devices.getChildAt(i).findViewById(R.id.job_text)).getText().toString());
        assertEquals("[Освещение, Электрика, Шаровая, Вентиляция, Отопление, Шторы, Телевизоры,"
                + " Кондиционеры, Безопасность, Домофон, Видеонаблюдение, Музыка]", names.toString());

        // Child 20 is tile 10, which is the eleventh name in the list above.
        devices.getChildAt(20).performClick();
        assertEquals(GATE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());

        // Unlike the blocked tile, these two areas do start an activity: RoomsActivity and
        // SettingsActivity.
        demo.findViewById(R.id.roomsRoot).performClick();
        assertEquals(RoomsActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        demo.findViewById(R.id.settingsRoot).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());

        // Child 4 is tile 2, the third category, and the started intent carries 3 as the device
        // number.
        devices.getChildAt(4).performClick();
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(SingleDeviceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra(SingleDeviceActivity.NUMBER_DEVICE_EXTRA, 0));
    }
}
