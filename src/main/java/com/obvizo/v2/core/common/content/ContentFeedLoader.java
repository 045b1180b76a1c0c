/*
 * Fetches one page of a content section's items off the main thread and hands the result back on
 * the main thread. getFeedUrl builds the request URL from the settings. load runs the request on a
 * shared two-thread pool, reads the JSON body and turns each entry into the item class for the
 * section's service through createItem. A load ends with a post of either onItemsLoaded or
 * onItemsNotLoaded to the listener.
 */
package com.obvizo.v2.core.common.content;

import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.data.models.content.GBMaps;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a page of a content section's items (articles, events, places or sounds, by the section's
 * "service") from the content server: GET {baseUrl}/api/v1/{webzineId}/content/{service}/?page=&per_page=,
 * answered with {"items": [...], "next_page": n} (-1 after the last page). Results come on the main
 * thread.
 */
public class ContentFeedLoader {

    private static final String TAG = ContentFeedLoader.class.getSimpleName();
    /**
     * Two threads, so at most two requests run at once; further loads wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public interface Listener {
        /**
         * nextPage is the server's next_page, or -1 when the answer has none.
         */
        void onItemsLoaded(List<GBItem> items, int nextPage);

        void onItemsNotLoaded();
    }

    /**
     * Example: page 2 with perPage 10 ends in "/?page=2&per_page=10".
     */
    public static String getFeedUrl(String sectionId, int page, int perPage) {
        return Settings.getBaseUrl() + "/api/v1/" + Settings.getWebzineid() + "/content/"
                + Settings.getString(Settings.getGbsettingsSections(sectionId), "service", "")
                + "/?page=" + page + "&per_page=" + perPage;
    }

    public static void load(final String sectionId, final int page, final int perPage, final Listener listener) {
        final String url = getFeedUrl(sectionId, page, perPage);
        // The settings are read on the calling thread before the work is handed to the pool.
        final SettingsConstants.Service service = Settings.getGbsettingsSectionsService(sectionId);
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // A connect or read taking over 15 seconds throws and ends in the catch below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                // Any non-2xx status counts as a failure and the body is not read.
                if (code < 200 || code >= 300) {
                    HANDLER.post(listener::onItemsNotLoaded);
                    return;
                }
                JSONObject json;
                // The stream is closed by try-with-resources; it is read in 8 KB chunks until read
                // returns -1.
                try (InputStream stream = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    json = new JSONObject(out.toString("UTF-8"));
                }
                JSONArray array = json.optJSONArray("items");
                final List<GBItem> items = new ArrayList<>();
                // A missing "items" array yields an empty list, still reported as loaded.
                for (int i = 0; array != null && i < array.length(); i++) {
                    items.add(createItem(service, array.getJSONObject(i)));
                }
                // With no next_page the listener gets -1, which the section screen treats as the
                // end of paging.
                final int nextPage = json.optInt("next_page", -1);
                HANDLER.post(() -> listener.onItemsLoaded(items, nextPage));
            } catch (Exception e) {
                // Network, parsing and item-building failures all land here and are logged with
                // the URL.
                GBLog.e(TAG, "Cannot load " + url, e);
                HANDLER.post(listener::onItemsNotLoaded);
            }
        });
    }

    /**
     * Events, places and sounds get their own item types; every other service is read as an
     * article.
     */
    private static GBItem createItem(SettingsConstants.Service service, JSONObject json) {
        switch (service) {
            case EVENTS:
                return new GBEvent(json);
            case PLACES:
                return new GBMaps(json);
            case SOUNDS:
                return new GBSound(json);
            default:
                return new GBArticle(json);
        }
    }
}
