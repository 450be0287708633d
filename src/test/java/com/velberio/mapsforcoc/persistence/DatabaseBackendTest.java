/*
 * Checks the bundled maps database through DatabaseBackend. Every town hall level and layout type,
 * and every builder hall level, must have at least two maps whose encrypted image URLs decrypt to
 * asset paths that open. A favourite flag must also still be set after the connection is closed
 * and opened again. The shared connection is closed after each test.
 */
package com.velberio.mapsforcoc.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velberio.mapsforcoc.AppMapsForCOC;
import com.velberio.mapsforcoc.model.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import se.simbio.encryption.Encryption;

@RunWith(RobolectricTestRunner.class)
public class DatabaseBackendTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        DatabaseBackend.getInstance(context).closeConnecion();
    }

    /** Both URLs decrypt to an image that the app ships. */
    private void assertImagesShip(Map map, Encryption encryption) throws IOException {
        for (String url : new String[]{map.getMapUrl(), map.getThumbUrl()}) {
            // A null path means the stored value did not decrypt with the app's key and salt.
            String path = encryption.decryptOrNull(url);
            assertNotNull(path);
            assertTrue(path, path.startsWith("file:///android_asset/"));
            // Opening throws IOException, failing the test, when the asset is not packaged; the
            // stream is closed at once because only the file's presence matters.
            context.getAssets().open(path.substring("file:///android_asset/".length())).close();
        }
    }

    @Test
    public void everyTabAndLevelHasMapsWhoseImagesShip() throws IOException {
        DatabaseBackend database = DatabaseBackend.getInstance(context);
        // Built from the key and salt that AppMapsForCOC holds, so it reads the URLs the way they
        // were stored.
        Encryption encryption = Encryption.getDefault(AppMapsForCOC.getKey(), AppMapsForCOC.getSalt(), new byte[16]);
        // Town hall levels 1 to 11, each with four layout types: 44 queries in all.
        for (int level = 1; level <= 11; level++) {
            for (String type : new String[]{"Farming", "Trophy", "Hybrid", "War"}) {
                List<Map> maps = database.getAllMaps("TH", level, type);
                assertTrue(type + " " + level, maps.size() >= 2);
                for (Map map : maps) {
                    assertEquals(level, map.getLevel());
                    assertImagesShip(map, encryption);
                }
            }
        }
        for (int level = 2; level <= 7; level++) {
            // Builder halls are queried with raw SQL and bound arguments, with levels 2 to 7
            // passed as strings.
            List<Map> maps = database.getAllMaps("select * from maps where hall_type = ? and level = ?",
                    new String[]{"BH", Integer.toString(level)});
            assertTrue("BH " + level, maps.size() >= 2);
            for (Map map : maps) {
                assertImagesShip(map, encryption);
            }
        }
    }

    @Test
    public void aFavouriteOutlivesARestart() {
        DatabaseBackend database = DatabaseBackend.getInstance(context);
        // No favourite is stored at the start, so after the update the count must be exactly one.
        assertEquals(0, database.getFavoriteMaps(1).size());
        long id = database.getAllMaps("TH", 3, "Trophy").get(1).getId();
        database.updateFavorite(id, 1);
        // The flag is read back only after this close, through a new call to getInstance.
        database.closeConnecion();

        List<Map> favourites = DatabaseBackend.getInstance(context).getFavoriteMaps(1);
        assertEquals(1, favourites.size());
        assertEquals(id, favourites.get(0).getId());
    }
}
