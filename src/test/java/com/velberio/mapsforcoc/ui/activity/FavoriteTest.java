/*
 * Marks two village maps as favourites directly in the database, a TH 4 War map and a TH 9 Farming
 * map, then opens FavoriteActivity and checks its two tabs. The village list shows both maps with
 * the War map first, while the builder list stays empty and shows its empty image. Clearing the
 * heart on the first row clears the flag and removes the row, and tapping the row that remains
 * opens the Farming map's details.
 */
package com.velberio.mapsforcoc.ui.activity;

import static com.velberio.mapsforcoc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.adapter.MapLayoutAdapter;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.persistence.DatabaseBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @After
    public void closeDatabase() {
        DatabaseBackend.getInstance(RuntimeEnvironment.getApplication()).closeConnecion();
    }

    @Test
    public void tabsListTheFavouritesAndUnfavouritingDropsARow() throws InterruptedException {
        DatabaseBackend database = DatabaseBackend.getInstance(RuntimeEnvironment.getApplication());
        List<Map> village = database.getAllMaps("TH", 4, "War");
        database.updateFavorite(village.get(1).getId(), 1);
        // The second favourite is the first Farming map of level 9.
        database.updateFavorite(database.getAllMaps("TH", 9, "Farming").get(0).getId(), 1);

        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(activity.getString(R.string.favorite_toolbar_title), activity.getSupportActionBar().getTitle());
        final RecyclerView villageList = (RecyclerView) activity.findViewById(R.id.rv_fr_fav_village_layouts);
        final MapLayoutAdapter villageMaps = (MapLayoutAdapter) villageList.getAdapter();
        final RecyclerView builderList = (RecyclerView) activity.findViewById(R.id.rv_fr_fav_builder_layouts);
        // Both the data and the first row's view holder must be ready before any row is clicked.
        waitUntil(() -> villageMaps.getItemCount() == 2 && villageList.findViewHolderForAdapterPosition(0) != null);
        assertEquals(village.get(1).getId(), villageMaps.getItem(0).getId());
        // The village tab's empty image lives in the list's parent and is INVISIBLE while rows are
        // listed.
        assertEquals(View.INVISIBLE, ((View) villageList.getParent()).findViewById(R.id.iv_empty).getVisibility());
        // The builder tab loads on its own, so its empty image is waited for.
        waitUntil(() -> ((View) builderList.getParent()).findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, builderList.getAdapter().getItemCount());

        villageList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_li_icon_favorite).performClick();
        waitUntil(() -> villageMaps.getItemCount() == 1);
        // The flag is cleared in the database, not only in the list.
        assertEquals(0, database.checkFavorite(village.get(1).getId()).getFavorite());

        waitUntil(() -> villageList.findViewHolderForAdapterPosition(0) != null);
        villageList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Only the Farming map is left, in row 0, so its details open.
        assertEquals("Farming", ((Map) details.getParcelableExtra("current_map")).getMapsType());
    }
}
