/*
 * Follows how home counts visits in ad_show_count and when it shows the interstitial. Each tile
 * click adds one to the count. An OK return with the count past two and an ad loaded shows the ad
 * and resets the count to 0. A cancelled return, or an OK return with no ad loaded, leaves the
 * count as it is, and with no ad loaded a new load begins.
 */
package com.velberio.mapsforcoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private MainActivity home;

    @Before
    public void openHome() {
        // is_first_time is stored as false before home is built, so each test starts in a
        // returning user's state.
        PreferenceBackend.storeBooleanValueTo(RuntimeEnvironment.getApplication(), "is_first_time", false);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the village maps from their tile and comes back with the given result. */
    private void visitMapsAndReturn(int resultCode) {
        home.findViewById(R.id.fl_ac_home_coc_map_collection).performClick();
        // Hands the result straight to home, as if the collection screen had just finished with
        // resultCode.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), resultCode, new Intent());
    }

    private int adShowCount() {
        return PreferenceBackend.getIntValueOf(home, "ad_show_count", 0);
    }

    @Test
    public void interstitialShowsOnAnOkReturnOnceThreeActionsWereCounted() {
        assertNotNull(home.mBannerAdView);
        // Setup alone must leave a banner in place and an interstitial ready to show.
        assertTrue(home.mInterstitialAdView.isLoaded());

        visitMapsAndReturn(Activity.RESULT_OK);
        visitMapsAndReturn(Activity.RESULT_OK);
        // Each click added one; the OK returns at counts 1 and 2 showed nothing.
        assertEquals(2, adShowCount());
        visitMapsAndReturn(Activity.RESULT_CANCELED);
        assertEquals(3, adShowCount());

        visitMapsAndReturn(Activity.RESULT_OK);
        // The fourth click made the count 4, and this OK return showed the ad and reset the count
        // to 0.
        assertEquals(0, adShowCount());
        // Closing the shown ad loads the next one.
        assertTrue(home.mInterstitialAdView.isLoaded());
    }

    @Test
    public void withNoAdLoadedTheCountIsKeptAndALoadStarts() {
        PreferenceBackend.storeIntValueTo(home, "ad_show_count", 5);
        // A new InterstitialAd has had no load requested, so there is nothing to show.
        home.mInterstitialAdView = new InterstitialAd(home);
        assertFalse(home.mInterstitialAdView.isLoaded());

        visitMapsAndReturn(Activity.RESULT_OK);
        // The click still counted 5 to 6, and nothing reset the count, since there was no ad to
        // show.
        assertEquals(6, adShowCount());
        assertTrue(home.mInterstitialAdView.isLoaded());
    }
}
