/*
 * Checks DataManager's local operations: favourites and their LiveData notice, URL resolution,
 * settings icons and raw resource text. It also checks the device id from StatsManager.
 */
package com.obvizo.v2.core.data.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.data.stats.StatsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataManager's local data: favorites, URLs, icons, raw texts; the device id. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void favoritesAreKeptAndAnnounced() throws Exception {
        GBArticle article = new GBArticle(new JSONObject("{\"id\": \"a1\", \"title\": \"News\"}"));
        // The event shares the article's id, so the check after adding shows that favourites are
        // told apart by more than id.
        GBEvent event = new GBEvent(new JSONObject("{\"id\": \"a1\", \"title\": \"Fair\"}"));
        DataManager data = DataManager.instance();
        assertFalse(data.isFavorite(article));
        data.addFavorite(article, "s1");
        assertTrue(data.isFavorite(article));
        assertFalse(data.isFavorite(event));
        // Adding a favourite publishes its id on the shared LiveData.
        assertEquals("a1", FavoritesManager.getFavoriteUpdateLiveData().getValue());
        data.deleteFavorite(article);
        assertFalse(data.isFavorite(article));
    }

    @Test
    public void urlsIconsAndTexts() {
        DataManager data = DataManager.instance();
        // Absolute URLs pass through unchanged, while a path starting with / is prefixed with the
        // app's host.
        assertEquals("https://cdn.example/f.woff", data.getItemsAbsoluteUrl("https://cdn.example/f.woff"));
        assertTrue(data.getItemsAbsoluteUrl("/fonts/f.woff").matches("https://app\\.example[^ ]*/fonts/f\\.woff"));
        // An icon name with no match still yields a square bitmap of non-zero size.
        Bitmap icon = data.getSettingsIcon(new GBIcon("no_such_icon", Color.RED));
        assertTrue(icon.getWidth() > 0 && icon.getWidth() == icon.getHeight());
        assertTrue(data.getStringFromResources(com.obvizo.v2.commerce.R.raw.product_html).contains("[CONTENT]"));
    }

    @Test
    public void deviceIdIsStable() {
        String udid = StatsManager.getDeviceUdid();
        // The id has 36 characters, the length of a UUID in its usual hyphenated form, and
        // repeated calls return the same value.
        assertEquals(36, udid.length());
        assertEquals(udid, StatsManager.getDeviceUdid());
    }
}
