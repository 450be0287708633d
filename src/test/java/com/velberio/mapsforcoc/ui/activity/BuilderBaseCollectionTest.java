/*
 * Drives BuilderBaseCollectionActivity through its list of builder-hall layouts and its level
 * sheet. The level comes from the builder_level preference and is 3 when none is stored. Picking a
 * row in the sheet changes the title, the fab icon, the listed maps and the stored preference,
 * which a new activity then reads. The list fills from the database on another thread, so every
 * check waits through TestSupport.waitUntil, and the database is closed after each test.
 */
package com.velberio.mapsforcoc.ui.activity;

import static com.velberio.mapsforcoc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.adapter.MapLayoutAdapter;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.persistence.DatabaseBackend;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BuilderBaseCollectionTest {

    private BuilderBaseCollectionActivity activity;

    @After
    public void closeDatabase() {
        DatabaseBackend.getInstance(RuntimeEnvironment.getApplication()).closeConnecion();
    }

    /**
     * Reads the adapter off the list on every call.
     */
    private MapLayoutAdapter maps() {
        return (MapLayoutAdapter) ((RecyclerView) activity.findViewById(R.id.rv_fr_builder_base_layouts)).getAdapter();
    }

    /**
     * Passes only once at least two maps are listed and each is a BH map of the level; while the
     * list is empty or still holds another level's maps, the wait goes on.
     */
    private void assertListsLevel(final int level) throws InterruptedException {
        waitUntil(() -> {
            if (maps().getItemCount() < 2) return false;
            for (int i = 0; i < maps().getItemCount(); i++) {
                Map map = maps().getItem(i);
                if (map.getLevel() != level || !map.getTownHall().equals("BH")) return false;
            }
            return true;
        });
    }

    private ListView openSheet() {
        activity.findViewById(R.id.fab).performClick();
        // Gives the sheet's open animation time to run before its list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ListView) activity.findViewById(R.id.lv_town_hall_list);
    }

    @Test
    public void listsTheStoredLevelAndTheSheetChangesIt() throws InterruptedException {
        activity = Robolectric.buildActivity(BuilderBaseCollectionActivity.class).setup().get();
        assertEquals("Builder Hall 3", activity.getSupportActionBar().getTitle());
        assertListsLevel(3);

        ListView levels = openSheet();
        // Six rows for builder halls 2 to 7: row i is level i + 2, so row 0 reads Builder Hall 2
        // and row 5 is level 7.
        assertEquals(6, levels.getAdapter().getCount());
        assertEquals("Builder Hall 2", ((TextView) levels.getAdapter().getView(0, null, levels)
                .findViewById(R.id.tv_li_town_hall_title)).getText().toString());
        // Row 1 is level 3, the current level, and has the accent background.
        assertEquals(activity.getResources().getColor(R.color.colorAccent), ((ColorDrawable) levels.getAdapter()
                .getView(1, null, levels).findViewById(R.id.ll_li_bg_town_hall).getBackground()).getColor());

        // Position 5 picks level 7.
        levels.performItemClick(levels.getAdapter().getView(5, null, levels), 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Builder Hall 7", activity.getSupportActionBar().getTitle());
        // The fab image is now created from level 7's drawable.
        assertEquals(R.drawable.builder_hall_7,
                shadowOf(((ImageView) activity.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId());
        assertListsLevel(7);
        // The pick is stored, so the new activity built next starts on level 7.
        assertEquals(7, PreferenceBackend.getIntValueOf(activity, "builder_level", 0));

        activity = Robolectric.buildActivity(BuilderBaseCollectionActivity.class).setup().get();
        assertEquals("Builder Hall 7", activity.getSupportActionBar().getTitle());
        assertListsLevel(7);
    }

    @Test
    public void sheetScrollsToTheCurrentLevelsRow() {
        PreferenceBackend.storeIntValueTo(RuntimeEnvironment.getApplication(), "builder_level", 7);
        activity = Robolectric.buildActivity(BuilderBaseCollectionActivity.class).setup().get();
        // Level 7 is row 5, so opening the sheet scrolls to that row.
        assertEquals(5, shadowOf(openSheet()).getSmoothScrolledPosition());
    }

    @Test
    public void heartFlipsTheFavouriteAndARowOpensTheDetails() throws InterruptedException {
        activity = Robolectric.buildActivity(BuilderBaseCollectionActivity.class).setup().get();
        assertListsLevel(3);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_fr_builder_base_layouts);
        // A row's view holder exists only after layout, which can come later than the data.
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        long id = maps().getItem(1).getId();

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_li_icon_favorite).performClick();
        // The click writes to the database and the list reloads; the wait lasts until two rows are
        // listed again and row 1 is marked as a favourite.
        waitUntil(() -> maps().getItemCount() == 2 && maps().getItem(1).getFavorite() == 1);
        assertEquals(1, DatabaseBackend.getInstance(activity).checkFavorite(id).getFavorite());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the tapped map as the parcelable extra current_map.
        assertEquals(id, ((Map) details.getParcelableExtra("current_map")).getId());
    }
}
