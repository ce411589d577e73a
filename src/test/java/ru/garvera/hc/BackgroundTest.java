/*
 * Stores a blank background picture of a given size and transparency, opens PassActivity on a
 * 360x640 dp screen and checks the bitmap and alpha shown by its background layout. The cut keeps
 * the picture's full height and takes a width of height times 9/16.
 */
package ru.garvera.hc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 9: a screen shows the stored background cut to its proportions (9:16 here), at the stored
 * transparency, for pictures of either orientation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BackgroundTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * The address and the picture are both stored before the screen is built, so setup draws the
     * background from them.
     */
    BitmapDrawable shownFor(int width, int height, int alpha) {
        IPBase ipBase = new IPBase(app);
        ipBase.readIP();
        ipBase.updateIP("127.0.0.1");
        BackBase backBase = new BackBase(app);
        backBase.readBackGround();
        backBase.updateImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), alpha);
        PassActivity screen = Robolectric.buildActivity(PassActivity.class).setup().get();
        return (BitmapDrawable) ((LinearLayout) screen.findViewById(R.id.background)).getBackground();
    }

    @Test
    public void portraitPictureIsCutToTheScreen() {
        // A height of 800 gives 800 * 9 / 16 = 450 wide.
        BitmapDrawable shown = shownFor(600, 800, 90);
        assertEquals(450, shown.getBitmap().getWidth());
        assertEquals(800, shown.getBitmap().getHeight());
        assertEquals(90, shown.getAlpha());
    }

    @Test
    public void landscapePictureIsCutToTheScreen() {
        BitmapDrawable shown = shownFor(800, 600, 200);
        // 600 * 9 / 16 = 337.5, which becomes 337; alpha is checked only in the portrait case.
        assertEquals(337, shown.getBitmap().getWidth());
        assertEquals(600, shown.getBitmap().getHeight());
    }
}
