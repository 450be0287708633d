/*
 * Shows the user's favourite town hall maps in a scrolling list and lets them open a map or take
 * it out of favourites. onCreate captures the host activity and the hall type, then onCreateView
 * inflates the layout and calls initView, which wires the list and fires the first query. The
 * query goes through AsyncTaskManager with this fragment as its listener, and onTaskCompleted
 * swaps the adapter contents on the UI thread. Each favourite toggle and each updateList call
 * repeats the same query, so the list is rebuilt from the database rather than edited in place.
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

public class FavouriteVillageFragment extends Fragment implements OnTaskCompleteListener {

    private static final String TAG = "FavouriteVillageFragment";

    /**
     * Bound to the hall_type column; onCreate sets it before initView issues the first query.
     */
    private String hallType;
    private List<Map> mapsList = new ArrayList<>();
    private View view;
    private MapLayoutAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ImageView ivEmpty;

    /**
     * Cast once in onCreate, so the host must be a FavoriteActivity or that cast throws
     * ClassCastException.
     */
    private FavoriteActivity activity;

    public static FavouriteVillageFragment getInstance() {

        return new FavouriteVillageFragment();
    }

    private void initView() {

        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_fr_fav_village_layouts);
        // The adapter starts from the empty mapsList, and rows arrive only through
        // onTaskCompleted.
        mAdapter = new MapLayoutAdapter(getActivity(), mapsList, false);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new MapLayoutAdapter.ItemClickListener() {

            @Override
            public void onClick(View view, int position) {

                Map m = mAdapter.getItem(position);
                if (activity != null) {

                    // Every row tap bumps the ad counter before the details screen opens.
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

                    // A flag of 1 becomes 0 and any other value becomes 1, so the stored flag ends
                    // as 0 or 1.
                    if (m.getFavorite() == 1) {

                        DatabaseBackend.getInstance(FavouriteVillageFragment.this.getActivity()).updateFavorite(m.getId(), 0);
                    } else {

                        DatabaseBackend.getInstance(FavouriteVillageFragment.this.getActivity()).updateFavorite(m.getId(), 1);
                    }

                    // Re-query instead of editing the row: the query keeps only favourite = 1, so
                    // a map that was just unfavourited drops out, e.g. 3 rows shrink to 2.
                    query();
                }
            }

            @Override
            public void onWindowClick(View v) {

            }
        });

        query();
    }

    private void query() {

        // Both placeholders are bound as strings, so favourite is compared with "1"; with hallType
        // "TH" the arguments are {"TH", "1"}.
        String args[] = {hallType, Integer.toString(1)};
        String sql = "select * from maps where hall_type = ? and favourite = ?";
        // GET with a null extra argument; the rows come back through onTaskCompleted on this
        // fragment.
        AsyncTaskManager.getInstance().performDatabaseSqlQuery(activity,
                AsyncTaskManager.DBQueryMethod.GET, sql, args,
                null, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = (FavoriteActivity) getActivity();

        hallType = "TH";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_favourite_village, container, false);
        initView();
        return view;
    }

    @Override
    public void onTaskCompleted(final List<Map> list) {

        if (activity != null) {

            // runOnUiThread runs the work at once when already on the UI thread and otherwise
            // posts it there, since views must only be changed on that thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The placeholder image shows only for an empty result; INVISIBLE keeps its
                    // layout space while rows are shown.
                    ivEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);

                    if (mAdapter != null) {

                        // Clears before re-adding so each result replaces the previous one instead
                        // of piling up across queries.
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
     * The level argument is ignored; favourites are filtered by hall type alone.
     */
    public void updateList(int level) {

        query();
    }
}
