/*
 * Robolectric tests of the app's start: the splash screen opened by the launcher intent, then
 * SelectActivity. The splash test advances the main looper by hand to pin the three-second delay
 * before SelectActivity opens. The select test checks the two notices shown in turn and that each
 * button opens its log-in screen.
 */
package by.dorsaren.barbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void splashShowsTheGifAndOpensSelectAfterThreeSeconds() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        splash_activity splash = start(splash_activity.class, launcher);
        assertEquals("from \n THE BARBER PROJECT", text(splash, R.id.tvFROM));
        assertNotNull(((ImageView) splash.findViewById(R.id.gifImageView)).getDrawable());
        // After 2.9 seconds nothing has started; 200 ms more passes three seconds and
        // SelectActivity opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        opened(splash, SelectActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void selectShowsTwoNoticesThenOpensEitherLogIn() {
        SelectActivity select = start(SelectActivity.class);
        assertEquals("V 1.0.0.7-F ALFA", text(select, R.id.tvVersion));
        // The positive button of the first notice leads to the second one.
        assertEquals(string(R.string.selectAlertDialog2), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.selectAlertDialog4), dialogMessage());
        click(select, R.id.btnBarbero);
        opened(select, LoginBarberoActivity.class);

        // A new SelectActivity is needed because the first one has already navigated to the barber
        // log-in.
        select = start(SelectActivity.class);
        click(select, R.id.btnUsuario);
        opened(select, LoginActivity.class);
        assertTrue(select.isFinishing());
    }
}
