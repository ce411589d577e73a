package ru.garvera.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/**
 * Job 3, login, and job 4, the home screen, against the controller stand-in.
 */
public class LoginAndHomeTest extends ControllerTest {

    PassActivity login(String login, String pass) {
        PassActivity activity = Robolectric.buildActivity(PassActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.editPass)).setText(pass);
        activity.findViewById(R.id.buttonEnter).performClick();
        return activity;
    }

    @Test
    public void shortLoginIsRefusedAndNothingSent() throws Exception {
        login("adm", "garvera");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Недопустимое значение login"));
        login("admin", "gar");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Недопустимое значение passwd"));
        Thread.sleep(300);
        assertTrue(controller.commands.isEmpty());
        assertEquals("", new LoginBase(app).getLogin());
    }

    @Test
    public void wrongPasswordOpensNothing() throws Exception {
        PassActivity activity = login("admin", "wrongpass");
        waitFor(() -> controller.commands.contains(1));
        Thread.sleep(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cyrillicPairGoesWholeIntoTheLoginPacket() {
        HCCommand command = new HCCommand();
        byte[] packet = command.getLoginPacket("Иван", "пароль");
        int second = command.getLength(packet);
        // The second field starts after the login, which begins at offset 128 and ends with one
        // zero byte: "Иван" is 8 UTF-8 bytes, so 128 + 8 + 1 = 137.
        assertEquals(128 + "Иван".getBytes(StandardCharsets.UTF_8).length + 1, second);
        assertEquals("Иван", new String(packet, 128, second - 129, StandardCharsets.UTF_8));
        // The password's 12 UTF-8 bytes plus its zero byte make the 13 bytes read.
        assertEquals("пароль\0", new String(packet, second, 13, StandardCharsets.UTF_8));
    }

    @Test
    public void accountOpensHomeAndIsPrefilledNextTime() throws Exception {
        PassActivity activity = login("admin", "garvera");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(GarveRaActivity.class.getName(), next[0].getComponent().getClassName());

        PassActivity again = Robolectric.buildActivity(PassActivity.class).setup().get();
        assertEquals("admin", ((EditText) again.findViewById(R.id.editLogin)).getText().toString());
        // The stored pair is read back into both fields when PassActivity is built again.
        assertEquals("garvera", ((EditText) again.findViewById(R.id.editPass)).getText().toString());
    }

    @Test
    public void homeScenarioTapRunsItAtTheController() throws Exception {
        GarveRaActivity home = Robolectric.buildActivity(GarveRaActivity.class).setup().get();
        LinearLayout scenarios = home.findViewById(R.id.scenario_layout);
        // The third scenario tile, index 2, must run scenario 3 only, and never scenario 1.
        scenarios.getChildAt(2).performClick();
        assertEquals("Запущен сценарий: Ухожу из дома", ShadowToast.getTextOfLatestToast());
        waitFor(() -> controller.scenariosRun.contains(3));
        assertFalse(controller.scenariosRun.contains(1));
    }
}
