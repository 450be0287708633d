/*
 * Lists trophy town hall layouts for one level, with row taps opening a map and the star toggling
 * its favourite flag. onCreate picks the starting level from preferences and fixes the hall and
 * map type. onCreateView inflates the layout, and initView sets up the list and sends the first
 * query. AsyncTaskManager reports back through onTaskCompleted, which rebuilds the adapter on the
 * UI thread. mLevel carries the level between updateList and the reloads that follow favourite
 * toggles.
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

public class TrophyFragment extends Fragment implements OnTaskCompleteListener {

    private static final String TAG = "TrophyFragment";

    private String hallType, mapType;
    /**
     * Written by every query call, so a favourite-toggle reload stays on the level last chosen.
     */
    private int mLevel;
    private List<Map> mapsList = new ArrayList<>();
    private View view;
    private MapLayoutAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ImageView ivEmpty;

    public static TrophyFragment getInstance() {

        return new TrophyFragment();
    }

    private void initView() {

        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_fr_trophy_layouts);
        // The adapter begins empty; only onTaskCompleted fills it.
        mAdapter = new MapLayoutAdapter(getActivity(), mapsList, false);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new MapLayoutAdapter.ItemClickListener() {

            @Override
            public void onClick(View view, int position) {

                Map m = mAdapter.getItem(position);
                // The activity is fetched fresh on each tap, and a detached fragment ignores the
                // tap.
                VillageMapCollectionActivity activity = (VillageMapCollectionActivity) TrophyFragment.this.getActivity();
                if (activity != null) {

                    // Counts the tap toward ads before the details screen opens.
                    activity.incrementAdShowCounter();
                    activity.callMapDetailsActivity(m);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        mAdapter.setChildClickListener(new MapLayoutAdapter.ChildClickListener() {

            @Override
            public void onFavouriteClick(View v) {

                Map m = (Map) v.getTag();
                if (m != null) {

                    // Flips 1 to 0; any other stored value is set to 1.
                    if (m.getFavorite() == 1) {

                        DatabaseBackend.getInstance(TrophyFragment.this.getActivity()).updateFavorite(m.getId(), 0);
                    } else {

                        DatabaseBackend.getInstance(TrophyFragment.this.getActivity()).updateFavorite(m.getId(), 1);
                    }

                    // Reloads rather than patching the row, so the favourite icon follows what the
                    // database now holds.
                    query(mLevel);
                }
            }

            @Override
            public void onWindowClick(View v) {

            }
        });

        query(mLevel);
    }

    private void query(int level) {

        // Recorded before the asynchronous request, e.g. updateList(7) leaves mLevel at 7 for
        // later toggles.
        mLevel = level;
        AsyncTaskManager.getInstance().performDatabaseQuery(getActivity(),
                hallType, level, mapType, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Defaults to level 5 when nothing is saved; onCreate runs before onCreateView, so
        // initView's first query sees this value.
        mLevel = PreferenceBackend.getIntValueOf(getActivity(),
                PreferenceBackend.I_KEY_TOWNHALL_LEVEL, 5);

        hallType = "TH";
        mapType = "Trophy";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_trophy, container, false);
        initView();
        return view;
    }

    @Override
    public void onTaskCompleted(final List<Map> list) {

        // Null after detach, in which case the result is discarded.
        VillageMapCollectionActivity activity = (VillageMapCollectionActivity) getActivity();
        if (activity != null) {

            // Views must be changed on the UI thread, and runOnUiThread runs the work there,
            // directly or by posting it.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // An empty list shows the placeholder; otherwise it is hidden but still takes
                    // layout space.
                    ivEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);

                    if (mAdapter != null) {

                        // Empty first so rows from an earlier level do not remain next to the new
                        // ones.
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
     * Switches to another level; the rows arrive later through onTaskCompleted.
     */
    public void updateList(int level) {

        query(level);
    }
}
