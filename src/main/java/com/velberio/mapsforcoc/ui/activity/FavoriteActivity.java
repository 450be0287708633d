/*
 * Shows favourite maps in two swipeable tabs, village first and builder second, each holding the
 * fragment returned by its class's getInstance. Selecting a tab raises the ad counter and logs a
 * screen view named after the tab's title. Opening a map and returning with RESULT_OK calls
 * showOnlyFullscreenAd, as on the builder collection screen. Since setupInterstitialAd only
 * creates the ad, onResume starts a load whenever none is ready; this includes the first resume
 * after onCreate.
 */
package com.velberio.mapsforcoc.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.adapter.MapLayoutAdapter;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.ui.fragment.FavouriteBuilderFragment;
import com.velberio.mapsforcoc.ui.fragment.FavouriteVillageFragment;
import com.velberio.mapsforcoc.ui.widget.SlidingTabLayout;
import com.velberio.mapsforcoc.utils.Constants;

public class FavoriteActivity extends BaseActivity
{
    private static final String TAG = FavoriteActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult checks before trying the interstitial.
     */
    private static final int REQUEST_CODE_VIEW_DETAILS = 202;
    private ImageView ivEmpty;

    private int mLevel;
    private String mapType;
    private String townhallLevel;

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private FavouritePageAdapter mPagerAdapter;

    private RecyclerView mRecyclerView;
    private MapLayoutAdapter mAdapter;

    private void setupTab()
    {
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        // Uses the framework FragmentManager, which matches the support-v13 FragmentPagerAdapter
        // and the android.app.Fragment pages.
        mPagerAdapter = new FavouritePageAdapter(getFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mTabLayout =  (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        mTabLayout.setCustomTabView(R.layout.view_tab_indicator_default, 0, R.id.tab_title);
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs when a tab is selected, whether by tap or by swipe.
                Log.e(TAG, "mTabLayout : onPageSelected : POSITION : " + position);
                incrementAdShowCounter();
                // The page title doubles as the analytics screen name.
                String screenName = (String)mPagerAdapter.getPageTitle(position);
                recordScreenView(screenName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        mTabLayout.setDistributeEvenly(true);  // Set the tabs to fill the entire layout evenly.
        // Linking the pager comes after the tab view, listener and colours are configured.
        mTabLayout.setViewPager(mViewPager);
    }

    public void callMapDetailsActivity( Map map )
    {
        Intent mapDetailsIntent = new Intent(FavoriteActivity.this, MapDetailsActivity.class);
        mapDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The chosen map goes to the details screen as an extra under EXTRA_CURRENT_MAP.
        mapDetailsIntent.putExtra(Constants.EXTRA_CURRENT_MAP, map);
        startActivityForResult(mapDetailsIntent, REQUEST_CODE_VIEW_DETAILS);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
        // The interstitial check runs only for RESULT_OK on this request code.
        if( resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VIEW_DETAILS )
        {
            showOnlyFullscreenAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with an empty intent to a caller that started this screen for a
        // result; the home button below does the same.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);

        // Needs the layout already set, because it finds the toolbar by id.
        setupToolbar(getString(R.string.favorite_toolbar_title), true);
        setupTab();

        setupBannerAd();
        setupInterstitialAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume runs first, and it also resumes the banner.
        if( mInterstitialAdView != null ) {
            if (!mInterstitialAdView.isLoaded() ) {
                requestNewInterstitial();
            }
        }
    }

    private class FavouritePageAdapter extends FragmentPagerAdapter
    {
        /**
         * Read when the adapter is built in setupTab; the tab count of 2 means this array needs at
         * least two entries.
         */
        private String titleIds[] = getResources().getStringArray(R.array.tab_item_favourite_title);
        /**
         * Holds the fragments now attached, keyed by position. instantiateItem fills it and
         * destroyItem empties it, so getRegisteredFragment gives null for a page that is not
         * attached.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public FavouritePageAdapter(FragmentManager fm)
        {
            super(fm);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            registeredFragments.remove(position);
            Log.d(TAG, "destroyItem fragment #  position : " + position );
            super.destroyItem(container, position, object);

        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public Fragment getItem( int position )
        {
            // Any position other than 0 or 1 returns null; getCount keeps the pager within that
            // range.
            Fragment fragment = null;
            switch(position)
            {
                case 0:
                    fragment = FavouriteVillageFragment.getInstance();
                    break;
                case 1:
                    fragment = FavouriteBuilderFragment.getInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titleIds[position];
        }
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // FragmentPagerAdapter may hand back a fragment that already exists in the
            // FragmentManager without calling getItem, so the fragment is recorded here and not in
            // getItem.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            Log.d(TAG,"instantiateItem fragment # " + fragment.getClass().getSimpleName() + " position : " + position );
            return fragment;
        }

    }

}
