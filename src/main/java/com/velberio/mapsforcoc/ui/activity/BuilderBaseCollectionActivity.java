/*
 * Lists builder-hall ("BH") base layouts for one level and lets the user change level from a sheet
 * opened by the FAB. The level comes from preferences, default 3. query starts an asynchronous SQL
 * lookup whose rows come back to onTaskCompleted, which replaces the adapter's contents on the UI
 * thread. Tapping a map raises the ad counter and opens MapDetailsActivity for a result; a
 * RESULT_OK return for that request code calls showOnlyFullscreenAd. onCreate sets the layout
 * before the toolbar and ads, and runs initView before setupFab.
 */
package com.velberio.mapsforcoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.adapter.BuilderHallListAdapter;
import com.velberio.mapsforcoc.adapter.ItemOffsetDecoration;
import com.velberio.mapsforcoc.adapter.MapLayoutAdapter;
import com.velberio.mapsforcoc.listener.OnTaskCompleteListener;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.persistence.DatabaseBackend;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;
import com.velberio.mapsforcoc.taskmanager.AsyncTaskManager;
import com.velberio.mapsforcoc.ui.widget.Fab;
import com.velberio.mapsforcoc.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class BuilderBaseCollectionActivity extends BaseActivity implements OnTaskCompleteListener
{
    private static final String TAG = BuilderBaseCollectionActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult checks before trying the interstitial.
     */
    private static final int REQUEST_CODE_VIEW_DETAILS = 202;


    private RecyclerView mRecyclerView;
    private MapLayoutAdapter mMapAdapter;
    /**
     * Backing list handed to the adapter; onTaskCompleted refills it through the adapter.
     */
    private List<Map> mapsList = new ArrayList<>();


    private Fab mFab;
    private ListView lvBuilderHall;
    private MaterialSheetFab materialSheetFab;
    private BuilderHallListAdapter mAdapter;
    /**
     * A hall level number, not a list row: row = level - 2.
     */
    private int currentLevel;
    private String hallType;
    private String mapType;

    private void initView()
    {
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_fr_builder_base_layouts);
        mMapAdapter = new MapLayoutAdapter(this, mapsList,false);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(this, R.dimen.item_offset);
        mRecyclerView.addItemDecoration(itemOffsetDecoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mMapAdapter);

        mMapAdapter.setItemClickListener(new MapLayoutAdapter.ItemClickListener()
        {
            @Override
            public void onClick( View view, int position )
            {
                incrementAdShowCounter();
                Map currentMap = mMapAdapter.getItem(position);
                callMapDetailsActivity(currentMap);

            }

            @Override
            public void onLongClick(View view, int position)
            {
            }

        });

        mMapAdapter.setChildClickListener(new MapLayoutAdapter.ChildClickListener() {

            @Override
            public void onFavouriteClick(View v) {

                // The tapped map is taken from the view's tag. Its favourite flag flips between 1
                // and 0 in the database, and the current level is queried again, so the list shows
                // the stored state rather than an edited copy.
                Map currentMap = (Map) v.getTag();
                if( currentMap != null )
                {
                    if( currentMap.getFavorite() == 1)
                    {
                        DatabaseBackend.getInstance(BuilderBaseCollectionActivity.this).updateFavorite(currentMap.getId(), 0);
                    }
                    else
                    {
                        DatabaseBackend.getInstance(BuilderBaseCollectionActivity.this).updateFavorite(currentMap.getId(), 1);
                    }

                    query(currentLevel);
                }

            }

            @Override
            public void onWindowClick(View v) {

            }
        });


        query(currentLevel);
    }

    /**
     * Also stores the level as current. The two values bind to the placeholders in order; for
     * example, level 4 gives {"BH", "4"}. This activity is passed as the listener that receives
     * the rows.
     */
    private void query(int level) {

        currentLevel = level;
        String[] args = {hallType, Integer.toString(currentLevel)};

        AsyncTaskManager.getInstance().performDatabaseSqlQuery(BuilderBaseCollectionActivity.this, AsyncTaskManager.DBQueryMethod.GET, "select * from maps where hall_type = ? and level = ?", args, null, this);
    }

    private void setupFab()
    {
        // Initialize FAB
        mFab = (Fab) findViewById(R.id.fab);
        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.app_white);
        int fabColor = getResources().getColor(R.color.colorAccent);

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(mFab, sheetView, overlay, sheetColor, fabColor);

        // Set material sheet event listener
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener()
        {
            @Override
            public void onShowSheet()
            {
                // Scroll List View to the current level's row; row 0 is level 2.
                lvBuilderHall.smoothScrollToPosition(currentLevel - 2);
            }

            @Override
            public void onSheetShown()
            {

            }

        });

        lvBuilderHall = (ListView)findViewById(R.id.lv_town_hall_list);
        // The adapter is given the starting level.
        mAdapter = new BuilderHallListAdapter(this, currentLevel);
        lvBuilderHall.setAdapter(mAdapter);

        lvBuilderHall.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Converts the list row back to a level: row 0 is level 2, row 3 is level 5.
                final int new_position = position + 2;

                // Picking the level already shown only hides the sheet; the counter, query and
                // saved level stay unchanged.
                if( currentLevel != new_position)
                {
                    incrementAdShowCounter();
                    currentLevel = new_position;

                    // Dismiss bottom sheet
                    materialSheetFab.hideSheet();

                    updateToolbarTitleAndFAB(currentLevel);

                    query(currentLevel);

                    // Update the Adapter to set new current level
                    mAdapter.setCurrentLevel(currentLevel);
                    mAdapter.notifyDataSetChanged();

                    // Saved so that the next onCreate opens at this level.
                    PreferenceBackend.storeIntValueTo(BuilderBaseCollectionActivity.this, PreferenceBackend.I_KEY_BUILDERHALL_LEVEL, currentLevel);

                }
                else
                {
                    // Dismiss bottom sheet
                    materialSheetFab.hideSheet();
                }

            }

        });

        // Replaces the "Map Collection" title from onCreate with the level's name. It must follow
        // the creation of mAdapter, because updateToolbarTitleAndFAB does nothing while mAdapter
        // is null.
        updateToolbarTitleAndFAB(currentLevel);
    }

    private void updateToolbarTitleAndFAB(int level)
    {
        // Both the title and the FAB icon come from the list adapter for the given level.
        if( mAdapter != null )
        {
            getSupportActionBar().setTitle( mAdapter.getLevelName(level) );
            mFab.setImageResource(mAdapter.getLevelIconResource(level));
        }
    }


    public void callMapDetailsActivity( Map map )
    {
        Intent mapDetailsIntent = new Intent(BuilderBaseCollectionActivity.this, MapDetailsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MapDetailsActivity in the
        // task instead of stacking another copy.
        mapDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mapDetailsIntent.putExtra(Constants.EXTRA_CURRENT_MAP, map);
        startActivityForResult(mapDetailsIntent, REQUEST_CODE_VIEW_DETAILS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
        // The interstitial check runs only when the details screen returns RESULT_OK for this
        // request code.
        if( resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VIEW_DETAILS )
        {
            showOnlyFullscreenAd();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back returns RESULT_OK with an empty intent to a caller that started this screen for a
        // result; the home button below does the same.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_builder_base_collection);

        // 3 is used when no level has been saved yet.
        currentLevel = PreferenceBackend.getIntValueOf(BuilderBaseCollectionActivity.this, PreferenceBackend.I_KEY_BUILDERHALL_LEVEL, 3 );
        hallType = "BH";
        mapType = "";

        // Needs the layout already set, because it finds the toolbar by id.
        setupToolbar("Map Collection", true);

        setupBannerAd();
        setupInterstitialAd();

        initView();
        setupFab();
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
    public void onTaskCompleted(final List<Map> maps) {
        // The result may arrive off the main thread, so the adapter is changed on the UI thread.
        runOnUiThread( new Runnable() {

            @Override
            public void run()
            {

                if( mMapAdapter != null )
                {
                    // Clearing first makes the adapter hold only the latest result; an empty list
                    // leaves it empty.
                    mMapAdapter.removeAll();

                    for( Map currentMap : maps )
                    {
                        mMapAdapter.add( currentMap );
                    }

                    mMapAdapter.notifyDataSetChanged();
                }

            }
        });

    }

}
