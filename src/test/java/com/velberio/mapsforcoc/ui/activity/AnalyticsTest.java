/*
 * Lowers the FA tag's log threshold to verbose so that ShadowLog captures Analytics' own messages.
 * Home is then opened, and the test waits, running the looper, until the screen-view line for
 * MainActivity appears. Clicking share and the privacy policy must then log no message saying an
 * event was dropped.
 */
package com.velberio.mapsforcoc.ui.activity;

import static com.velberio.mapsforcoc.TestSupport.waitUntil;
import static org.junit.Assert.assertFalse;

import android.util.Log;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Firebase Analytics itself tells, in its own log, which screen views it takes and which events it
 * drops.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Scans every captured FA log entry for the given substring.
     */
    private static boolean analyticsLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void screenViewsAndMenuEventsAreRecorded() throws InterruptedException {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        PreferenceBackend.storeBooleanValueTo(RuntimeEnvironment.getApplication(), "is_first_time", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen view is logged asynchronously, so the test waits for it instead of checking
        // once.
        waitUntil(() -> analyticsLogged("Setting current screen to name, class: MainActivity, MainActivity"));

        home.findViewById(R.id.fab_share).performClick();
        home.findViewById(R.id.fab_privacy_policy).performClick();
        // The absence of this line means neither click's event was rejected.
        assertFalse(analyticsLogged("Event will not be logged"));
    }
}
