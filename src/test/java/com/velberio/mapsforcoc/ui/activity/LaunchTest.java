/*
 * Checks the app's launch flow with Robolectric's paused main looper, where time moves only
 * through idleFor. On first launch the launcher activity finishes and starts IntroActivity. Three
 * seconds later the intro finishes, starts MainActivity and stores "is_first_time" as false, so a
 * second launch stays open and starts nothing. A second test shows that the intro's timer starts
 * nothing while the intro is stopped, and that it fires once the intro is resumed.
 */
package com.velberio.mapsforcoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velberio.mapsforcoc.persistence.PreferenceBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Takes the launcher activity from the package manager's launch intent instead of naming a
     * class, so the test follows the manifest; setup() drives it through create, start and resume.
     */
    private Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void firstLaunchShowsIntroForThreeSecondsThenHome() throws Exception {
        Activity home = launch();
        assertTrue(home.isFinishing());
        Intent toIntro = shadowOf(home).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        // 2900 ms here plus 100 ms below make exactly 3000 ms, which pins the intro's delay: it is
        // still running at 2900 ms and finishing at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(intro.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The read uses a default of true, so false means the intro stored the flag explicitly.
        assertFalse(PreferenceBackend.getBooleanValueOf(intro, "is_first_time", true));

        // Preferences persist within one test, so this launch sees the cleared flag.
        Activity second = launch();
        assertFalse(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void leavingTheIntroEarlyOpensNothingUntilItIsBack() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The intro is stopped one second into its wait; five more seconds then pass with no
        // activity started and the flag still unset or true.
        intro.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, shadowOf(intro.get()).getNextStartedActivity());
        assertTrue(PreferenceBackend.getBooleanValueOf(intro.get(), "is_first_time", true));

        // Within three seconds of resuming, the intro hands over to MainActivity.
        intro.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
