/*
 * Lists the builder hall ("BH") maps marked as favourites, using a raw SQL query with bound
 * parameters. The first load happens in onCreateView; results come back in onTaskCompleted, which
 * swaps the adapter's rows on the UI thread. Tapping a row opens its details through the cached
 * FavoriteActivity. Tapping the favourite toggle flips the flag in the database and queries again.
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
import com.velberio.mapsforcoc.taskmanager.AsyncTaskManager;
import com.velberio.mapsforcoc.ui.activity.FavoriteActivity;

import java.util.ArrayList;
import java.util.List;

public class FavouriteBuilderFragment extends Fragment implements OnTaskCompleteListener {

    private static final String TAG = FavouriteBuilderFragment.class.getSimpleName();
    private View view;
    private RecyclerView mRecyclerView;
    private ImageView ivEmpty;
    private MapLayoutAdapter mAdapter;
    private List<Map> mapsList = new ArrayList<>();
    private String hallType;
    /**
     * Cached in onCreate and used for queries, taps and UI-thread posting; it stays null if the
     * fragment is created with no activity attached.
     */
    private FavoriteActivity activity;

    public static FavouriteBuilderFragment getInstance() {
        return new FavouriteBuilderFragment();
    }

    private void initView() {
        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_fr_fav_builder_layouts);
        mAdapter = new MapLayoutAdapter(getActivity(), mapsList, false);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        mRecyclerView.addItemDecoration(itemDecoration);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new MapLayoutAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Looks up the map by its adapter position and hands it to the host activity.
                Map map = mAdapter.getItem(position);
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
                // The clicked view's tag is expected to hold its Map; a null tag ignores the
                // click.
                Map map = (Map) view.getTag();
                if (map != null) {
                    if (map.getFavorite() == 1) {
                        DatabaseBackend.getInstance(getActivity()).updateFavorite(map.getId(), 0);
                    } else {
                        DatabaseBackend.getInstance(getActivity()).updateFavorite(map.getId(), 1);
                    }
                    // Because the query selects only favourite = 1, a map that was just
                    // unfavourited drops out of the list on this refresh.
                    query();
                }
            }

            @Override
            public void onWindowClick(View view) {

            }
        });

        query();
    }

    /**
     * The values are bound to the ? placeholders as strings, here "BH" and "1", rather than being
     * joined into the SQL text.
     */
    private void query() {
        int favourite = 1;

        AsyncTaskManager.getInstance()
                .performDatabaseSqlQuery(activity, AsyncTaskManager.DBQueryMethod.GET,
                        "select * from maps where hall_type = ? and favourite = ?",
                        new String[]{hallType, Integer.toString(favourite)},
                        null, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a FavoriteActivity.
        activity = (FavoriteActivity) getActivity();
        hallType = "BH";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favourite_builder, container, false);
        initView();
        return view;
    }

    /**
     * The result is dropped when activity is null; otherwise the rows are replaced on the UI
     * thread, because views must not be touched from another thread.
     */
    @Override
    public void onTaskCompleted(final List<Map> list) {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE hides the empty-state image while keeping its layout space.
                    ivEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    if (mAdapter != null) {
                        // Clearing first makes each result replace the list instead of adding to
                        // it.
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
     * The level is ignored, since favourites are not filtered by level; the method matches the
     * updateList signature of the level tabs.
     */
    public void updateList(int level) {
        query();
    }
}
