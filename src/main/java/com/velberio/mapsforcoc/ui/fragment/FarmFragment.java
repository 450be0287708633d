/*
 * Lists town hall ("TH") maps of type "Farming" for one level and loads them through an
 * asynchronous database query. onCreate picks the level from the stored preference, and
 * onCreateView builds the list and starts the first query. Results arrive in onTaskCompleted,
 * which replaces the adapter's contents on the UI thread. The host activity calls updateList when
 * the level changes, and toggling a favourite writes to the database and then queries the same
 * level again.
 */
package com.velberio.mapsforcoc.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.adapter.ItemOffsetDecoration;
import com.velberio.mapsforcoc.adapter.MapLayoutAdapter;
import com.velberio.mapsforcoc.listener.OnTaskCompleteListener;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.persistence.DatabaseBackend;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;
import com.velberio.mapsforcoc.taskmanager.AsyncTaskManager;
import com.velberio.mapsforcoc.ui.activity.VillageMapCollectionActivity;

import java.util.ArrayList;
import java.util.List;

public class FarmFragment extends Fragment implements OnTaskCompleteListener {

    private static final String TAG = FarmFragment.class.getSimpleName();
    private View view;
    private RecyclerView mRecyclerView;
    private ImageView ivEmpty;
    private MapLayoutAdapter mAdapter;
    private List<Map> mapsList = new ArrayList<>();
    private String mapType;
    private String hallType;
    /**
     * The last level requested; a favourite toggle re-queries with it.
     */
    private int mLevel;

    /**
     * Takes no arguments; the level, hall type and map type are all set in onCreate.
     */
    public static FarmFragment getInstance() {
        return new FarmFragment();
    }

    private void initView() {

        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_fr_farm_layouts);
        mAdapter = new MapLayoutAdapter(getActivity(), mapsList, false);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        mRecyclerView.addItemDecoration(itemDecoration);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // A tap opens the map's details through the host activity. The null check drops the tap if
        // the fragment is detached.
        mAdapter.setItemClickListener(new MapLayoutAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Map map = mAdapter.getItem(position);
                VillageMapCollectionActivity activity = (VillageMapCollectionActivity) getActivity();
                if (activity != null) {
                    activity.incrementAdShowCounter();
                    activity.callMapDetailsActivity(map);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        mAdapter.setChildClickListener(new MapLayoutAdapter.ChildClickListener() {
            @Override
            public void onFavouriteClick(View view) {
                // The clicked view's tag is expected to hold its Map; a view without one is
                // ignored.
                Map map = (Map) view.getTag();
                if (map != null) {
                    // A value of 1 becomes 0, and any other value becomes 1.
                    if (map.getFavorite() == 1) {
                        DatabaseBackend.getInstance(getActivity()).updateFavorite(map.getId(), 0);
                    } else {
                        DatabaseBackend.getInstance(getActivity()).updateFavorite(map.getId(), 1);
                    }
                    // Reloads the list so the changed favourite state shows.
                    query(mLevel);
                }
            }

            @Override
            public void onWindowClick(View view) {

            }
        });

        // The first load runs here, after onCreate has already set hallType, mapType and mLevel.
        query(mLevel);
    }

    private void query(int level) {
        // Stored before querying so that a later favourite refresh repeats this level.
        mLevel = level;
        AsyncTaskManager.getInstance().performDatabaseQuery(getActivity(),
                hallType, level, mapType, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLevel = PreferenceBackend.getIntValueOf(getActivity(), PreferenceBackend.I_KEY_TOWNHALL_LEVEL, 5);
        hallType = "TH";
        mapType = "Farming";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_farm, container, false);
        initView();
        return view;
    }

    @Override
    public void onTaskCompleted(final List<Map> list) {

        VillageMapCollectionActivity activity = (VillageMapCollectionActivity) getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE hides the empty-state image but keeps its layout space.
                    ivEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    if (mAdapter != null) {
                        // Clears the old rows first, so a new result replaces the list instead of
                        // adding to it.
                        mAdapter.removeAll();
                        for (Map map : list) {
                            mAdapter.add(map);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Called by the host activity with the newly chosen level.
     */
    public void updateList(int level) {
        query(level);
    }
}
