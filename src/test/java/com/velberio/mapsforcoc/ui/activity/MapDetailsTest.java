/*
 * Exercises MapDetailsActivity with maps read from the database through DatabaseBackend. A valid
 * map's image loads while a progress spinner shows; the spinner then turns INVISIBLE, and the up
 * button finishes the activity with RESULT_OK. A map whose URL decrypts to a path with no image
 * must also end with the spinner hidden and no drawable set. The backend's connection is closed
 * after each test.
 */
package com.velberio.mapsforcoc.ui.activity;

import static com.velberio.mapsforcoc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.persistence.DatabaseBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MapDetailsTest {

    @After
    public void closeDatabase() {
        DatabaseBackend.getInstance(RuntimeEnvironment.getApplication()).closeConnecion();
    }

    /**
     * The map travels as the "current_map" extra, the same key the list screen's intent carries in
     * VillageMapCollectionTest.
     */
    private MapDetailsActivity open(Map map) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDetailsActivity.class);
        intent.putExtra("current_map", map);
        return Robolectric.buildActivity(MapDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void decryptsTheMapsUrlAndLoadsItsImageUnderASpinner() throws InterruptedException {
        // Takes the first row the query returns, so the query must yield at least one map.
        Map map = DatabaseBackend.getInstance(RuntimeEnvironment.getApplication()).getAllMaps("BH", 6, "").get(0);
        final MapDetailsActivity activity = open(map);
        assertEquals(activity.getString(R.string.map_details_toolbar_title), activity.getSupportActionBar().getTitle());
        final View spinner = activity.findViewById(R.id.pb_ac_map_details);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner is still visible right after setup, so the image arrives later; the drawable
        // is checked only once the spinner hides.
        waitUntil(() -> spinner.getVisibility() == View.INVISIBLE);
        assertNotNull(((ImageView) activity.findViewById(R.id.pv_ac_map_details_photo_view)).getDrawable());

        // Simulates a tap on the up arrow through a RoboMenuItem with android.R.id.home.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void hidesTheSpinnerWhenTheImageFails() throws InterruptedException {
        Map map = DatabaseBackend.getInstance(RuntimeEnvironment.getApplication()).getAllMaps("TH", 2, "Hybrid").get(0);
        // Two URLs spliced inside their second cipher block: the text still decrypts, to a path with
        // no image.
        Map broken = DatabaseBackend.getInstance(RuntimeEnvironment.getApplication()).getAllMaps("TH", 2, "War").get(0);
        // 24 Base64 characters encode 18 bytes, so the first 16-byte AES block comes whole from
        // the thumb URL and the splice falls 2 bytes into the second block.
        map.setMapUrl(broken.getThumbUrl().substring(0, 24) + broken.getMapUrl().substring(24));
        final MapDetailsActivity activity = open(map);
        final View spinner = activity.findViewById(R.id.pb_ac_map_details);
        waitUntil(() -> spinner.getVisibility() == View.INVISIBLE);
        // The spinner hides on failure as well, and no image is set.
        assertNull(((ImageView) activity.findViewById(R.id.pv_ac_map_details_photo_view)).getDrawable());
    }
}
