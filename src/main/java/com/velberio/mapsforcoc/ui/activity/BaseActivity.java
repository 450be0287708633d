/*
 * Shared base for the app's screens. It wraps the context so Calligraphy can apply its fonts, gets
 * a Firebase Analytics instance in onCreate, and forwards pause, resume and destroy to the banner
 * ad once one has been set up. Subclasses call setupToolbar, setupBannerAd and setupInterstitialAd
 * after setContentView, because these look up views or build ads for that screen. A counter kept
 * in preferences under I_KEY_AD_SHOW_COUNT paces the interstitial: subclasses raise it on
 * navigation, and showOnlyFullscreenAd shows the ad only once the count reaches 3, then sets it
 * back to 0.
 */
package com.velberio.mapsforcoc.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity
{
    /**
     * Null until setupBannerAd runs, so the lifecycle overrides below check it before use.
     */
    public AdView mBannerAdView;
    /**
     * Set in onCreate; recordEvent and recordScreenView do nothing while it is still null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    public InterstitialAd mInterstitialAdView;
    public Toolbar mToolbar;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void incrementAdShowCounter()
    {
        // With no stored value the read gives 0, so the first call stores 1.
        int ad_show_counter = PreferenceBackend.getIntValueOf(BaseActivity.this, PreferenceBackend.I_KEY_AD_SHOW_COUNT, 0);
        ad_show_counter++;
        PreferenceBackend.storeIntValueTo(BaseActivity.this, PreferenceBackend.I_KEY_AD_SHOW_COUNT, ad_show_counter);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Clearing the field after destroy stops onPause and onResume from touching a destroyed
        // view.
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
            mBannerAdView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {

        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The banner is resumed after super.onResume and paused before super.onPause, so the two
        // calls mirror each other.
        super.onResume();

        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }
    }

    public void recordEvent(String event, String key, String value) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            // The key is logged as the item id and the value as the item name.
            params.putString(FirebaseAnalytics.Param.ITEM_ID, key);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, value);
            // Analytics drops event names with spaces; it takes letters, digits and underscores.
            mFirebaseAnalytics.logEvent(event.replace(' ', '_'), params);
        }
    }

    public void recordScreenView(String screenPath) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(this, screenPath, null /* class override */);
        }
    }

    /**
     * Creates the interstitial on first use if setupInterstitialAd has not run, then starts a
     * load. setupInterstitialAd itself never loads, so this is the only place a load begins.
     */
    public void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();
        if (mInterstitialAdView == null) {
            setupInterstitialAd();
        }
        mInterstitialAdView.loadAd(adRequest);
    }

    public void resetAdShowCounter()
    {
        PreferenceBackend.storeIntValueTo(BaseActivity.this, PreferenceBackend.I_KEY_AD_SHOW_COUNT, 0);
    }

    public void setupBannerAd() {

        // Needs a layout with R.id.ad_view_banner already set.
        mBannerAdView = (AdView) findViewById(R.id.ad_view_banner);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mBannerAdView.loadAd(adRequest);

    }

    public void setupInterstitialAd() {

        mInterstitialAdView = new InterstitialAd(this);
        mInterstitialAdView.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Each time the ad closes, a new one is loaded so that the next show has one ready.
        mInterstitialAdView.setAdListener( new AdListener()
        {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

    }

    /**
     *
     * @param toolbarTitle Title of Toolbar
     * @param upEnabled true|false whether to show the back arrow as home/up indicator
     */
    public void setupToolbar(String toolbarTitle, boolean upEnabled)
    {
        // Needs a layout with R.id.toolbar; the title goes through the support action bar the
        // toolbar becomes.
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(toolbarTitle);

        if( upEnabled )
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }

    }

    /**
     * Example: count 2 does nothing; count 3 with a loaded ad shows it and resets to 0; count 3
     * without a loaded ad starts a load and leaves the count at 3, so the next call tries again.
     * Does nothing if no interstitial exists.
     */
    public void showOnlyFullscreenAd()
    {

        if( mInterstitialAdView != null )
        {
            int current_count = PreferenceBackend.getIntValueOf(BaseActivity.this, PreferenceBackend.I_KEY_AD_SHOW_COUNT, 0 );
            Log.e("showOnlyFullscreenAd", "counter : " + current_count);
            if (current_count >= 3) {
                if (mInterstitialAdView.isLoaded()) {
                    mInterstitialAdView.show();
                    resetAdShowCounter();
                } else {
                    requestNewInterstitial();
                }

            }

        }


    }

}
