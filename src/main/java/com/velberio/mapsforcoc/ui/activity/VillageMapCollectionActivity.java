/*
 * Shows a four-tab pager of map lists for one chosen town hall level, plus a floating button that
 * opens a sheet listing every level. The level comes from the stored "townhall_level" preference,
 * defaulting to 5. Picking a different level in the sheet does several things: it updates the
 * toolbar title and button icon, pushes the level to every live tab fragment through
 * updateFragment, marks the level in the sheet adapter and stores it back. Tab fragments call
 * callMapDetailsActivity when a map is tapped, and a RESULT_OK coming back from that screen shows
 * a fullscreen ad. onCreate must read currentLevel before setupFab and setupTabs, because both use
 * it.
 */
package com.velberio.mapsforcoc.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.adapter.TownHallListAdapter;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;
import com.velberio.mapsforcoc.ui.fragment.FarmFragment;
import com.velberio.mapsforcoc.ui.fragment.HybridFragment;
import com.velberio.mapsforcoc.ui.fragment.TrophyFragment;
import com.velberio.mapsforcoc.ui.fragment.WarFragment;
import com.velberio.mapsforcoc.ui.widget.Fab;
import com.velberio.mapsforcoc.ui.widget.SlidingTabLayout;
import com.velberio.mapsforcoc.utils.Constants;

public class VillageMapCollectionActivity extends BaseActivity {

    private static final String TAG = VillageMapCollectionActivity.class.getSimpleName();
    /**
     * Shared easing used by animateIn for its scale and alpha animation.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Matched in onActivityResult so that only results from the details screen can trigger the ad.
     */
    private static final int REQUEST_CODE_VIEW_DETAILS = 202;
    private Fab mFab;
    private ViewPager mViewPager;
    private MapPageAdapter mPagerAdapter;
    private SlidingTabLayout mTabLayout;
    private ListView lvTownHall;
    private TownHallListAdapter mAdapter;
    private MaterialSheetFab materialSheetFab;
    /**
     * One-based town hall level; the matching row in the sheet list is currentLevel - 1.
     */
    private int currentLevel;

    /**
     * Makes the button visible before animating it, since an invisible view would animate unseen.
     * Clearing the listener keeps a listener from an earlier animation on this view from firing.
     */
    private void animateIn(FloatingActionButton button) {
        button.setVisibility(View.VISIBLE);
        ViewCompat.animate(button)
                .scaleX(1.0f)
                .scaleY(1.0F)
                .alpha(1.0F)
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .setListener(null)
                .start();
    }

    private void setupFab() {
        mFab = (Fab) findViewById(R.id.fab);
        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.app_white);
        int fabColor = getResources().getColor(R.color.colorAccent);

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(mFab, sheetView, overlay,
                sheetColor, fabColor);

        // The listener only runs when the user opens the sheet, which is after setupFab has
        // assigned lvTownHall below.
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {

            @Override
            public void onSheetShown() {
            }

            @Override
            public void onShowSheet() {
                // Brings the current level's row into view, e.g. level 5 scrolls to row 4.
                lvTownHall.smoothScrollToPosition(currentLevel - 1);
            }
        });

        lvTownHall = (ListView) findViewById(R.id.lv_town_hall_list);
        // mAdapter is created here, and updateToolbarTitleAndFAB returns early while it is null,
        // so setupTabs must run after setupFab to get the initial title and icon.
        mAdapter = new TownHallListAdapter(this, currentLevel);
        lvTownHall.setAdapter(mAdapter);

        lvTownHall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int savedLevel = currentLevel;
                // Rows are zero-based and levels one-based, so row 0 selects level 1.
                int selectedLevel = position + 1;
                // Choosing the level already shown only closes the sheet, with no ad count, reload
                // or save.
                if (savedLevel == selectedLevel) {
                    materialSheetFab.hideSheet();
                    return;
                }
                // Every real level change counts toward showing an ad.
                incrementAdShowCounter();
                currentLevel = selectedLevel;
                materialSheetFab.hideSheet();
                updateToolbarTitleAndFAB(currentLevel);
                // Must follow the assignment above, because updateFragment reads currentLevel from
                // the field.
                updateFragment();

                mAdapter.setCurrentLevel(currentLevel);
                mAdapter.notifyDataSetChanged();

                // Stored under the same key onCreate reads, so the next launch starts at this
                // level.
                PreferenceBackend.storeIntValueTo(VillageMapCollectionActivity.this,
                        PreferenceBackend.I_KEY_TOWNHALL_LEVEL, currentLevel);
            }
        });
    }

    private void setupTabs() {

        // Relies on mAdapter from setupFab for the level name and icon.
        updateToolbarTitleAndFAB(currentLevel);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new MapPageAdapter(getFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mTabLayout.setCustomTabView(R.layout.view_tab_indicator, R.id.tab_icon, R.id.tab_title);
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab switch counts toward an ad, logs a screen view under the tab title and
                // brings the FAB back into view.
                incrementAdShowCounter();
                // The cast holds because getPageTitle returns entries of a string array.
                String title = (String) mPagerAdapter.getPageTitle(position);
                recordScreenView(title);
                mFab.show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
        mTabLayout.setDistributeEvenly(true);
        mTabLayout.setViewPager(mViewPager);
    }

    /**
     * Reaches only fragments the pager currently holds; tabs never instantiated, or already
     * destroyed, come back null and are skipped. The casts depend on getItem's position order: 0
     * farm, 1 trophy, 2 hybrid, 3 war.
     */
    private void updateFragment() {
        Log.w(TAG, "updateFragment:called");
        FarmFragment farmFragment = (FarmFragment) mPagerAdapter.getRegisteredFragment(0);
        TrophyFragment trophyFragment = (TrophyFragment) mPagerAdapter.getRegisteredFragment(1);
        HybridFragment hybridFragment = (HybridFragment) mPagerAdapter.getRegisteredFragment(2);
        WarFragment warFragment = (WarFragment) mPagerAdapter.getRegisteredFragment(3);

        if (warFragment != null) warFragment.updateList(currentLevel);
        if (trophyFragment != null) trophyFragment.updateList(currentLevel);
        if (farmFragment != null) farmFragment.updateList(currentLevel);
        if (hybridFragment != null) hybridFragment.updateList(currentLevel);
    }

    /**
     * The parameter receives a level, not a pager position, and is passed to the adapter
     * unchanged.
     */
    private void updateToolbarTitleAndFAB(int position) {
        if (mAdapter == null) return;

        String name = mAdapter.getLevelName(position);
        getSupportActionBar().setTitle(name);
        mFab.setImageResource(mAdapter.getLevelIconResource(position));
    }

    /**
     * Called by the tab fragments when a map row is tapped; the map travels to the details screen
     * as the "current_map" extra.
     */
    public void callMapDetailsActivity(Map map) {
        Intent i = new Intent(this, MapDetailsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(Constants.EXTRA_CURRENT_MAP, map);
        startActivityForResult(i, REQUEST_CODE_VIEW_DETAILS);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);

        // Cancelled results, and results from other requests, show no ad.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_VIEW_DETAILS) {
            showOnlyFullscreenAd();
        }

    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar Up button both report RESULT_OK with an empty intent to the caller.
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_map_collection);
        // Falls back to level 5 when no level has been stored yet.
        currentLevel = PreferenceBackend.getIntValueOf(this, PreferenceBackend.I_KEY_TOWNHALL_LEVEL, 5);
        setupToolbar("Map Collection", true);
        setupFab();
        setupTabs();
        setupBannerAd();
        setupInterstitialAd();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics takes a screen view only from the resumed activity.
        recordScreenView(TAG);
        // Requests a fresh interstitial on return when none is loaded, for example after one has
        // been shown.
        if (mInterstitialAdView != null && !mInterstitialAdView.isLoaded()) {
            requestNewInterstitial();
        }
    }


    /**
     * Builds the four tab fragments and supplies tab titles and icons. It also keeps a
     * position-to-fragment map so the activity can reach live fragments.
     */
    private class MapPageAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabIconProvider {

        /**
         * Icon order must follow getItem's position order.
         */
        private int[] drawablesIds = {R.drawable.tab_farming, R.drawable.tab_trophy, R.drawable.tab_hybrid, R.drawable.tab_war};
        private String[] titleIds;
        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only fragments that
         * are currently live.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public MapPageAdapter(FragmentManager fm) {
            super(fm);
            titleIds = getResources().getStringArray(R.array.tab_item_title);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the fragment goes away, so getRegisteredFragment never returns a
            // destroyed fragment.
            registeredFragments.remove(position);
            Log.d(TAG, "destroyItem fragment #  position : " + position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns a new fragment for each call; the default null is never reached while getCount
         * is 4.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return FarmFragment.getInstance();
                case 1:
                    return TrophyFragment.getInstance();
                case 2:
                    return HybridFragment.getInstance();
                case 3:
                    return WarFragment.getInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the length of drawablesIds and of the title array, or the lookups below
            // go out of range.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleIds[position];
        }

        @Override
        public int getPageIconResId(int position) {
            return drawablesIds[position];
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment the FragmentManager already holds instead of
            // calling getItem. Registering here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            Log.d(TAG, "instantiateItem fragment # "
                    + fragment.getClass().getSimpleName() + " position : " + position);
            return fragment;
        }
    }
}
