/*
 * Home screen that sends the user to the map and builder-base collections, favourites and privacy
 * policy, and offers share, rate and more-apps actions from a floating action menu. Collection and
 * favourites navigation only proceeds when a connection exists, and each such visit is counted
 * toward ads. Every sub-screen is opened for a result under one request code, and a RESULT_OK
 * return shows a fullscreen ad. A receiver registered in onResume and dropped in onPause shows or
 * hides a shared no-internet dialog and sets up ads once when the connection first comes back.
 * Back closes the menu first, then runs a counter rule that either finishes or shows a rate
 * prompt.
 */
package com.velberio.mapsforcoc.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;
import com.velberio.mapsforcoc.utils.DialogUtils;
import com.velberio.mapsforcoc.utils.NetworkUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.squareup.picasso.Picasso;

public class MainActivity extends BaseActivity {

    /**
     * Same text as the platform's connectivity-change broadcast action; it is public so the inner
     * receiver can compare incoming actions against it.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Shared by all four sub-screens, so onActivityResult cannot tell which one returned; any of
     * them ending with RESULT_OK shows the fullscreen ad.
     */
    private static final int REQUEST_CODE_VIEW_ITEMS = 101;
    /**
     * Only the receiver sets this, and nothing resets it, so the receiver re-runs ad setup at most
     * once per activity instance; the setup in onCreate leaves it false.
     */
    public boolean isAdsInitialized = false;
    private FrameLayout frameCOCMap;
    private FrameLayout frameBuilderBase;
    private EventReceiver mReceiver;
    /**
     * Built once in initresources and then shown or hidden by the receiver as connectivity
     * changes; the tile clicks use a separate dialog helper instead.
     */
    private MaterialDialog dialog;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabShare;
    private FloatingActionButton fabRateMe;
    private FloatingActionButton fabPrivacyPolicy;
    private FloatingActionButton fabMoreApps;
    private FloatingActionButton fabFavourite;

    /**
     * CLEAR_TOP means that if the target screen is already in the task, the screens above it are
     * finished and it is reused rather than stacked again.
     */
    public void callBuilderBaseCollectionActivity() {
        Intent intent = new Intent(this, BuilderBaseCollectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_VIEW_ITEMS);
    }

    public void callCOCMapCollectionActivity() {
        Intent intent = new Intent(this, VillageMapCollectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_VIEW_ITEMS);
    }

    private void callFavoriteActivity() {
        Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_VIEW_ITEMS);
    }

    private void callPrivacyPolicyActivity() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_VIEW_ITEMS);
    }

    /**
     * finish() removes the home screen from the back stack, so backing out of the intro does not
     * return here.
     */
    private void gotoIntroScreen() {
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
        finish();

    }

    private void initresources() {

        ImageView ivCOCMap = (ImageView) findViewById(R.id.iv_ac_home_coc_map_collection);
        ImageView ivBuilderBase = (ImageView) findViewById(R.id.iv_ac_home_builder_base_collection);

        // An android.resource URI lets Picasso load a bundled drawable through the same
        // fit/centerCrop pipeline used for remote images.
        Uri cocMapUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/bg_coc_map");
        Uri builderBaseUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/bg_builder_base");

        // fit() waits until the ImageView is measured and then scales the drawable to its size, so
        // full-size bitmaps are never held for the tiles.
        Picasso.with(this).load(cocMapUri).fit().centerCrop().into(ivCOCMap);
        Picasso.with(this).load(builderBaseUri).fit().centerCrop().into(ivBuilderBase);

        frameCOCMap = (FrameLayout) findViewById(R.id.fl_ac_home_coc_map_collection);
        frameCOCMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad counter is only incremented when navigation actually happens; the offline
                // path just shows the connectivity dialog.
                if (NetworkUtils.hasConnectivity(MainActivity.this)) {
                    incrementAdShowCounter();
                    callCOCMapCollectionActivity();
                } else {
                    DialogUtils.showNetworkConnectivityDialog(MainActivity.this);
                }
            }
        });

        frameBuilderBase = (FrameLayout) findViewById(R.id.fl_ac_home_builder_base_collection);
        frameBuilderBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.hasConnectivity(MainActivity.this)) {
                    incrementAdShowCounter();
                    callBuilderBaseCollectionActivity();
                } else {
                    DialogUtils.showNetworkConnectivityDialog(MainActivity.this);
                }

            }
        });


        // Must exist before onResume registers the receiver, because the receiver calls showDialog
        // and hideDialog on this field.
        dialog = DialogUtils.getBasicDialog(
                this,
                getResources().getString(R.string.dialog_internet_connection_title),
                getResources().getString(R.string.dialog_internet_connection_content));


        fabMenu = (FloatingActionMenu) findViewById(R.id.menu_fab);
        fabFavourite = (FloatingActionButton) findViewById(R.id.fab_favourite);
        fabShare = (FloatingActionButton) findViewById(R.id.fab_share);
        fabRateMe = (FloatingActionButton) findViewById(R.id.fab_rate_me);

        fabPrivacyPolicy = (FloatingActionButton) findViewById(R.id.fab_privacy_policy);
        fabMoreApps = (FloatingActionButton) findViewById(R.id.fab_more_apps);

        fabFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The view id is sent as a decimal string together with the button's visible
                // label, so events can be told apart even if labels repeat.
                recordEvent("Fab Button Clicked", Integer.toString(fabFavourite.getId()), fabFavourite.getLabelText());
                if (NetworkUtils.hasConnectivity(MainActivity.this)) {
                    incrementAdShowCounter();
                    callFavoriteActivity();

                } else {
                    DialogUtils.showNetworkConnectivityDialog(MainActivity.this);
                }
                // Closes with animation whether or not navigation happened, so the menu is never
                // left open behind a dialog or a new screen.
                fabMenu.close(true);

            }
        });


        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordEvent("Fab Button Clicked", Integer.toString(fabShare.getId()), fabShare.getLabelText());
                sendShareIntent();
                fabMenu.close(true);
            }
        });

        fabRateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordEvent("Fab Button Clicked", Integer.toString(fabRateMe.getId()), fabRateMe.getLabelText());
                sendRateMeIntent();
                fabMenu.close(true);
            }
        });

        fabPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordEvent("Fab Button Clicked", Integer.toString(fabPrivacyPolicy.getId()), fabPrivacyPolicy.getLabelText());
                callPrivacyPolicyActivity();
                fabMenu.close(true);

            }
        });


        fabMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordEvent("Fab Button Clicked", Integer.toString(fabMoreApps.getId()), fabMoreApps.getLabelText());
                sendMoreAppsIntent();
                fabMenu.close(true);
            }
        });


        // Handles the main button's click itself and toggles the menu with animation.
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.toggle(true);
            }
        });


        // A tap outside the expanded menu closes it.
        fabMenu.setClosedOnTouchOutside(true);

    }

    /**
     * Creates a fresh receiver on every call; onPause unregisters it and clears the field, keeping
     * resume and pause paired.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECTIVITY_CHANGE);
        mReceiver = new EventReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Tries the Play Store app's market scheme first; if no app handles it,
     * ActivityNotFoundException triggers the web URL fallback.
     */
    private void sendMoreAppsIntent() {

        try {

            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:VelbeRio"));
            startActivity(i);
        } catch (android.content.ActivityNotFoundException anfe) {

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=VelbeRio"));
            startActivity(i);
        }
    }

    private void sendRateMeIntent() {
        Uri uri = Uri.parse("market://details?id=com.velberio.mapsforcoc");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task rather than on top of this one.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.velberio.mapsforcoc")));
        }
    }

    /**
     * createChooser makes the system show the app picker every time instead of reusing a saved
     * default.
     */
    private void sendShareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "New COC Maps: 2017");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.velberio.mapsforcoc");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
        // Cancelled returns, such as RESULT_CANCELED, and other request codes are ignored, so no
        // ad is shown for them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_VIEW_ITEMS) {
                showOnlyFullscreenAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // First back press with the menu open only closes it; the next one reaches showAppRate,
        // which either finishes or shows the rate dialog.
        if (fabMenu.isOpened()) {
            Log.d(TAG, "fabMenu : Open");
            fabMenu.close(true);
        } else {
            Log.i(TAG, "fabMenu : Close");
            showAppRate(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inflater factory can only be set before any layout is inflated, so this must come
        // before super.onCreate; passing the AppCompat delegate keeps AppCompat's view
        // substitution under the icon-aware inflater.
        LayoutInflaterCompat.setFactory(
                getLayoutInflater(),
                new IconicsLayoutInflater(getDelegate()));


        // A missing key defaults to true, so a fresh install goes to the intro; this method never
        // writes the key.
        if (PreferenceBackend.getBooleanValueOf(this, PreferenceBackend.B_KEY_IS_FIRST_TIME, true)) {
            gotoIntroScreen();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(getString(R.string.app_name), false);
        initresources();
        setupBannerAd();
        setupInterstitialAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        // Analytics takes a screen view only from the resumed activity.
        recordScreenView(TAG);

        // A new interstitial is requested only when none is loaded, so an already loaded ad is
        // kept across resumes.
        if (mInterstitialAdView != null && !mInterstitialAdView.isLoaded()) {
            requestNewInterstitial();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check and reset make a second onPause without a resume a no-op instead of
        // unregistering twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void showAppRate(Context context) {

        if (PreferenceBackend.getBooleanValueOf(context, PreferenceBackend.B_KEY_NO_THANKS, false)) {
            finish();
            return;
        }


        // The counter is read, incremented and saved before the check, so a stored 0 becomes 1 and
        // shows the dialog, 1 to 3 become 2 to 4 and just finish, and 4 or more become 5 or more
        // and show it again.
        int app_launch_count = PreferenceBackend.getIntValueOf(context, PreferenceBackend.I_KEY_APP_LAUNCH_COUNT, 0) + 1;
        PreferenceBackend.storeIntValueTo(this, PreferenceBackend.I_KEY_APP_LAUNCH_COUNT, app_launch_count);
        // The first-launch timestamp is written only while it is still 0; nothing in this class
        // reads it back.
        Long date_firstLaunch = PreferenceBackend.getLongValueOf(context, PreferenceBackend.L_KEY_APP_FIRST_LAUNCH_DATE, 0L);

        if (date_firstLaunch == 0L) {
            PreferenceBackend.storeLongValueTo(context, PreferenceBackend.L_KEY_APP_FIRST_LAUNCH_DATE, System.currentTimeMillis());
        }

        if (app_launch_count == 1 || app_launch_count > 4) {
            DialogUtils.showAppRateDialog(context);
        } else {
            finish();
        }
    }

    /**
     * Non-static so it can reach the activity's dialog, flag and ad setup methods.
     */
    public class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the connectivity action is handled; the filter registers only that action, so
            // other actions never arrive.
            if (intent.getAction().equals(MainActivity.ACTION_CONNECTIVITY_CHANGE)) {
                if (NetworkUtils.hasConnectivity(context)) {
                    Log.e(TAG, "Internet : ACTIVE");
                    DialogUtils.hideDialog(dialog);

                    if (!isAdsInitialized) {
                        isAdsInitialized = true;
                        setupBannerAd();
                        setupInterstitialAd();
                    }


                } else {

                    DialogUtils.showDialog(dialog);
                }
            }
        }

    }
}
