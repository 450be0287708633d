/*
 * Tests MainActivity, the home screen, with is_first_time stored as false before each test. Tiles
 * and menu buttons are clicked, and the intent they start or the dialog they show is checked. The
 * network is switched with TestSupport.setConnected, and store and browser apps are simulated by
 * VIEW handlers registered in the shadow package manager. The back-press tests follow the
 * app_launch_count and no_thanks preferences through the rate dialog, and the last test follows
 * the connectivity receiver across broadcasts, pause and resume.
 */
package com.velberio.mapsforcoc.ui.activity;

import static com.velberio.mapsforcoc.TestSupport.setConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Kept so the last test can pause and resume home.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void openHome() {
        PreferenceBackend.storeBooleanValueTo(RuntimeEnvironment.getApplication(), "is_first_time", false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
    }

    /**
     * Counts the receivers registered on the application that listen for the connectivity
     * broadcast.
     */
    private static long connectivityReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count();
    }

    /**
     * Idles the main looper so work posted by the click runs, then returns the next started
     * intent, or null when nothing started.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static MaterialDialog latestDialog() {
        // The cast expects the app's dialogs to be MaterialDialogs.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Makes an app of this package's name take the scheme's VIEW intents, as a store or browser would. */
    private void installHandlerFor(String scheme, String name) {
        ShadowPackageManager packageManager = shadowOf(home.getPackageManager());
        // The component is named after name, so the store and browser handlers get separate
        // packages.
        ComponentName component = new ComponentName("handler." + name, "handler." + name + ".ViewActivity");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // An implicit VIEW intent for the scheme resolves only to a filter with this action, the
        // DEFAULT category and that scheme.
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void tilesOpenTheCollectionsOnlyWithAConnection() {
        assertEquals(VillageMapCollectionActivity.class.getName(), screen(click(R.id.fl_ac_home_coc_map_collection)));
        assertEquals(BuilderBaseCollectionActivity.class.getName(), screen(click(R.id.fl_ac_home_builder_base_collection)));
        // Each tile that opened a screen added one to ad_show_count.
        assertEquals(2, PreferenceBackend.getIntValueOf(home, "ad_show_count", 0));

        setConnected(false);
        // Offline, the tile starts nothing and shows the internet dialog instead.
        assertNull(click(R.id.fl_ac_home_coc_map_collection));
        assertTrue(latestDialog().isShowing());
        assertEquals(home.getString(R.string.dialog_internet_connection_title), latestDialog().getTitleView().getText().toString());
        latestDialog().dismiss();
        assertNull(click(R.id.fl_ac_home_builder_base_collection));
        assertTrue(latestDialog().isShowing());
        // Blocked clicks leave the count at 2.
        assertEquals(2, PreferenceBackend.getIntValueOf(home, "ad_show_count", 0));
    }

    @Test
    public void menuOpensFavouritesSharesAndShowsThePrivacyPolicy() {
        assertEquals(FavoriteActivity.class.getName(), screen(click(R.id.fab_favourite)));

        Intent chooser = click(R.id.fab_share);
        // Share goes through a chooser that wraps an ACTION_SEND whose text ends with the app's
        // store id.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.velberio.mapsforcoc"));

        Intent toPolicy = click(R.id.fab_privacy_policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), screen(toPolicy));
        // The policy screen is built from the very intent home started.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, toPolicy).setup().get();
        assertEquals(home.getString(R.string.privacy_policy_toolbar_title), policy.getSupportActionBar().getTitle());
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(policy).getResultCode());

        setConnected(false);
        // Favourites also needs a connection.
        assertNull(click(R.id.fab_favourite));
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void rateMeAndMoreAppsOpenTheStoreOrElseTheWeb() {
        // With checkActivities on, startActivity succeeds only for intents that some installed
        // activity handles, so what opens depends on the handlers installed below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installHandlerFor("http", "browser");
        // With only a browser installed, both buttons fall back to the web pages.
        assertEquals("http://play.google.com/store/apps/details?id=com.velberio.mapsforcoc",
                click(R.id.fab_rate_me).getDataString());
        assertEquals("http://play.google.com/store/apps/developer?id=VelbeRio", click(R.id.fab_more_apps).getDataString());

        installHandlerFor("market", "store");
        // Once a store handler exists, the market links are used instead.
        assertEquals("market://details?id=com.velberio.mapsforcoc", click(R.id.fab_rate_me).getDataString());
        assertEquals("market://search?q=pub:VelbeRio", click(R.id.fab_more_apps).getDataString());
    }

    @Test
    public void backClosesTheMenuThenFollowsTheRateRule() {
        FloatingActionMenu menu = (FloatingActionMenu) home.findViewById(R.id.menu_fab);
        // Opened without animation; the idle lets the menu settle before it is checked.
        menu.open(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isOpened());
        // The first back only closes the open menu and does not count toward the rate rule.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isOpened());
        assertFalse(home.isFinishing());

        // A stored count of 0 becomes 1: the rate dialog; "later" puts the count back to 1.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        MaterialDialog rate = latestDialog();
        assertEquals(home.getString(R.string.dialog_app_rate_title), rate.getTitleView().getText().toString());
        rate.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(rate.isShowing());
        assertEquals(1, PreferenceBackend.getIntValueOf(home, "app_launch_count", 0));
        // Dismissing the dialog also records a first-launch date.
        assertTrue(PreferenceBackend.getLongValueOf(home, "app_first_launch_date", 0L) > 0L);

        // Counts 2 to 4 finish.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateDialogButtonsRateOrDeclineForGood() {
        // The stored 4 becomes 5 on this back, which shows the dialog again.
        PreferenceBackend.storeIntValueTo(home, "app_launch_count", 4);
        home.onBackPressed();
        MaterialDialog rate = latestDialog();
        assertTrue(rate.isShowing());
        assertFalse(home.isFinishing());
        // No thanks sets the no_thanks flag, so the next back finishes at once.
        rate.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(rate.isShowing());
        assertTrue(PreferenceBackend.getBooleanValueOf(home, "no_thanks", false));
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A second home in the same process; the flags are reset so the dialog appears on the
        // first back.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceBackend.storeBooleanValueTo(again, "no_thanks", false);
        PreferenceBackend.storeIntValueTo(again, "app_launch_count", 0);
        again.onBackPressed();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Rating also sets no_thanks, so the dialog is not offered again.
        assertTrue(PreferenceBackend.getBooleanValueOf(again, "no_thanks", false));
        assertEquals("market://details?id=com.velberio.mapsforcoc",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // With no store app, rating opens the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installHandlerFor("http", "browser");
        PreferenceBackend.storeBooleanValueTo(again, "no_thanks", false);
        PreferenceBackend.storeIntValueTo(again, "app_launch_count", 0);
        again.onBackPressed();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.velberio.mapsforcoc",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void connectivityChangesShowOrHideTheDialogAndSetUpAdsOnce() {
        setConnected(false);
        // The broadcast reaches home's registered receiver, and idling the looper lets it run.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertEquals(home.getString(R.string.dialog_internet_connection_content),
                ((TextView) offline.findViewById(R.id.md_content)).getText().toString());
        // Ads stay unset while offline.
        assertFalse(home.isAdsInitialized);

        setConnected(true);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.isShowing());
        // Coming back online dismisses the dialog and sets up the banner and the interstitial.
        assertTrue(home.isAdsInitialized);
        assertTrue(home.mInterstitialAdView != null && home.mBannerAdView != null);

        // Pausing drops the receiver and resuming registers one again, never a second.
        long receivers = connectivityReceivers();
        // The count is compared with the one taken before, since other receivers can also be
        // registered.
        controller.pause();
        assertEquals(receivers - 1, connectivityReceivers());
        controller.resume();
        assertEquals(receivers, connectivityReceivers());
    }
}
