/*
 * Keeps each search section's recent searches as one JSON array string in a preferences file, with
 * the section id as the key. putSearch and removeSearch both read the list through
 * getListRecentSearchs, change it in memory and write it back whole through save. Every public
 * method is synchronized on the single shared instance, so two read-modify-write cycles on it
 * cannot interleave. Search text is trimmed and compared ignoring case, so a section never holds
 * two entries that differ only by case.
 */
package com.obvizo.v2.core.searchv4.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The last searches of each search section, most recent first, kept in the app's preferences.
 */
public class RecentSearchManager {

    private static final String PREFS_NAME = "recent_searches";
    /** How many searches a section keeps. */
    private static final int MAX_SEARCHES = 10;

    private static RecentSearchManager sInstance;

    /**
     * Created on the first call; the lock on the class keeps two threads from each making an
     * instance.
     */
    public static synchronized RecentSearchManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecentSearchManager();
        }
        return sInstance;
    }

    /**
     * @return the section's last searches, most recent first
     */
    public synchronized List<String> getListRecentSearchs(String sectionId) {
        List<String> searches = new ArrayList<>();
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return searches;
        try {
            // A section with no saved entry reads as "[]" and yields an empty list.
            JSONArray array = new JSONArray(prefs.getString(sectionId, "[]"));
            for (int i = 0; i < array.length(); i++) {
                searches.add(array.getString(i));
            }
        } catch (Exception e) {
            // a damaged entry counts as no search
        }
        return searches;
    }

    /**
     * Puts a search first (once: an earlier identical search is moved, not repeated).
     */
    public synchronized void putSearch(String sectionId, String search) {
        // Blank or null text is ignored, so whitespace-only searches are never stored.
        if (search == null || search.trim().isEmpty()) return;
        String value = search.trim();
        List<String> searches = getListRecentSearchs(sectionId);
        // Removing before inserting moves a repeat to the front: with ["Shoes", "hat"], putting
        // "HAT" gives ["HAT", "Shoes"], and the newest casing wins.
        removeIgnoringCase(searches, value);
        searches.add(0, value);
        // With 10 entries already, the insert makes 11 and the oldest, last one is dropped.
        while (searches.size() > MAX_SEARCHES) {
            searches.remove(searches.size() - 1);
        }
        save(sectionId, searches);
    }

    public synchronized void removeSearch(String sectionId, String search) {
        if (search == null) return;
        List<String> searches = getListRecentSearchs(sectionId);
        removeIgnoringCase(searches, search.trim());
        save(sectionId, searches);
    }

    private static void removeIgnoringCase(List<String> searches, String value) {
        // Walking backwards lets a removal shift only indices that were already checked.
        for (int i = searches.size() - 1; i >= 0; i--) {
            if (searches.get(i).equalsIgnoreCase(value)) searches.remove(i);
        }
    }

    private void save(String sectionId, List<String> searches) {
        SharedPreferences prefs = getPreferences();
        // Without an app context the change is dropped silently.
        if (prefs == null) return;
        prefs.edit().putString(sectionId, new JSONArray(searches).toString()).apply();
    }

    private static SharedPreferences getPreferences() {
        Context context = GBApplication.getAppContext();
        if (context == null) return null;
        return context.getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFS_NAME, Context.MODE_PRIVATE);
    }
}
