/*
 * Drives VillageMapCollectionActivity, which lists the maps of one town-hall level in four tabs,
 * each a RecyclerView backed by MapLayoutAdapter. The tests check three things. Each tab lists
 * maps of its type at the stored "townhall_level", and the title shows Town Hall 5 when no level
 * is stored. The floating button opens a sheet of eleven levels, and a pick there updates the
 * title, the button icon, the live tabs and the stored level. A row's heart toggles the favourite
 * in the database, and tapping the row opens MapDetailsActivity. Each path also pins the
 * "ad_show_count" preference at its end.
 */
package com.velberio.mapsforcoc.ui.activity;

import static com.velberio.mapsforcoc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.adapter.MapLayoutAdapter;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.persistence.DatabaseBackend;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;
import com.velberio.mapsforcoc.ui.widget.SlidingTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VillageMapCollectionTest {

    /**
     * TYPES and LISTS are parallel by tab position: index i gives the map type that tab must hold
     * and the RecyclerView id its fragment shows.
     */
    private static final String[] TYPES = {"Farming", "Trophy", "Hybrid", "War"};
    private static final int[] LISTS = {R.id.rv_fr_farm_layouts, R.id.rv_fr_trophy_layouts,
            R.id.rv_fr_hybrid_layouts, R.id.rv_fr_war_layouts};

    private VillageMapCollectionActivity activity;

    @After
    public void closeDatabase() {
        DatabaseBackend.getInstance(RuntimeEnvironment.getApplication()).closeConnecion();
    }

    /**
     * Returns null while that tab's list is not in the layout yet, so the wait below keeps polling
     * instead of failing.
     */
    private MapLayoutAdapter listOfTab(int tab) {
        RecyclerView list = (RecyclerView) activity.findViewById(LISTS[tab]);
        return list == null ? null : (MapLayoutAdapter) list.getAdapter();
    }

    /** Waits until the tab lists two or more maps, all of its type and of the level. */
    private void assertTabLists(final int tab, final int level) throws InterruptedException {
        waitUntil(() -> {
            MapLayoutAdapter maps = listOfTab(tab);
            // Fewer than two items counts as not ready, so an empty or still-filling tab keeps the
            // wait going.
            if (maps == null || maps.getItemCount() < 2) return false;
            for (int i = 0; i < maps.getItemCount(); i++) {
                Map map = maps.getItem(i);
                // Every item must match level, type and town hall "TH"; one stale row from an
                // earlier level keeps the wait going.
                if (map.getLevel() != level || !map.getMapsType().equals(TYPES[tab]) || !map.getTownHall().equals("TH")) {
                    return false;
                }
            }
            return true;
        });
    }

    private void assertFabShows(int icon) {
        // The shadow drawable reports the resource it was created from, so the icon is compared by
        // resource id rather than by pixels.
        assertEquals(icon, shadowOf(((ImageView) activity.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId());
    }

    private ListView openSheet() {
        // One second of looper time lets posted work and animations run before the sheet's
        // visibility is checked.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sheet).getVisibility());
        return (ListView) activity.findViewById(R.id.lv_town_hall_list);
    }

    private void pick(ListView levels, int row) {
        // performItemClick needs a row view, so the adapter builds one. Position doubles as id,
        // and row r is level r + 1: row 8 is Town Hall 9 and row 10 is Town Hall 11.
        levels.performItemClick(levels.getAdapter().getView(row, null, levels), row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fourTabsListTheMapsOfTheStoredLevel() throws InterruptedException {
        activity = Robolectric.buildActivity(VillageMapCollectionActivity.class).setup().get();
        // With no stored level the activity opens at Town Hall 5.
        assertEquals("Town Hall 5", activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        for (int tab = 0; tab < TYPES.length; tab++) {
            ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(tab, pager.getCurrentItem());
            assertTabLists(tab, 5);
        }
        // After all four tabs have been visited, the counter reads 3.
        assertEquals(3, PreferenceBackend.getIntValueOf(activity, "ad_show_count", 0));
    }

    @Test
    public void levelSheetChangesTitleEveryLiveTabAndTheStoredLevel() throws InterruptedException {
        // Stored before the activity is built, so its creation already reads level 9.
        PreferenceBackend.storeIntValueTo(RuntimeEnvironment.getApplication(), "townhall_level", 9);
        activity = Robolectric.buildActivity(VillageMapCollectionActivity.class).setup().get();
        assertEquals("Town Hall 9", activity.getSupportActionBar().getTitle());
        assertFabShows(R.drawable.town_hall_9);
        assertTabLists(0, 9);

        ListView levels = openSheet();
        // One row per level from 1 to 11; row 8, the current level 9, carries the accent
        // background.
        assertEquals(11, levels.getAdapter().getCount());
        int accent = activity.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((ColorDrawable) levels.getAdapter().getView(8, null, levels)
                .findViewById(R.id.ll_li_bg_town_hall).getBackground()).getColor());

        // The button hides while the sheet is open and returns once a row is picked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // Picking row 8 selects the level already shown; afterwards the counter reads 0.
        pick(levels, 8);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab_sheet).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(0, PreferenceBackend.getIntValueOf(activity, "ad_show_count", 0));

        // Switching to level 11 must update the title, the icon and both tabs the pager keeps
        // alive: the current one and its neighbour, under ViewPager's default offscreen limit of
        // one.
        pick(openSheet(), 10);
        assertEquals("Town Hall 11", activity.getSupportActionBar().getTitle());
        assertFabShows(R.drawable.town_hall_11);
        assertTabLists(0, 11);
        assertTabLists(1, 11);
        assertEquals(11, PreferenceBackend.getIntValueOf(activity, "townhall_level", 0));
        // The highlight moves with the pick: row 10 now gets the accent background.
        assertEquals(accent, ((ColorDrawable) levels.getAdapter().getView(10, null, levels)
                .findViewById(R.id.ll_li_bg_town_hall).getBackground()).getColor());

        // A fresh activity starts at level 11, so the pick was persisted.
        VillageMapCollectionActivity next = Robolectric.buildActivity(VillageMapCollectionActivity.class).setup().get();
        assertEquals("Town Hall 11", next.getSupportActionBar().getTitle());
    }

    @Test
    public void heartFlipsTheFavouriteAndARowOpensTheDetails() throws InterruptedException {
        activity = Robolectric.buildActivity(VillageMapCollectionActivity.class).setup().get();
        assertTabLists(0, 5);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_fr_farm_layouts);
        final MapLayoutAdapter maps = (MapLayoutAdapter) list.getAdapter();
        // The id is kept to check the database row and the details intent later.
        final long id = maps.getItem(0).getId();
        // A row's view holder exists only after layout, so the test waits for it before clicking.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_li_icon_favorite).performClick();
        // Both the adapter's item and the database row read favourite 1; the wait below repeats
        // because the row may be rebound after the change.
        waitUntil(() -> maps.getItem(0).getFavorite() == 1);
        assertEquals(1, DatabaseBackend.getInstance(activity).checkFavorite(id).getFavorite());
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_li_icon_favorite).performClick();
        waitUntil(() -> maps.getItem(0).getFavorite() == 0);

        // Tapping the row starts MapDetailsActivity with the same map under "current_map";
        // afterwards the counter reads 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(id, ((Map) details.getParcelableExtra("current_map")).getId());
        assertEquals(1, PreferenceBackend.getIntValueOf(activity, "ad_show_count", 0));
    }
}
