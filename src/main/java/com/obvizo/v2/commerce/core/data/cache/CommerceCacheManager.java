/*
 * Keeps the shop's data in memory and its JSON answers as files in a subdirectory of the app's
 * cache directory. Catalog lists are stored as an ordered list of variant ids per key, pointing
 * into one id-to-variant map, so a variant saved under several keys is kept once and its latest
 * save wins. Shipping countries are cached twice: as a list in CommerceMemoryCache and as a file
 * that stays valid for a day. The in-memory maps and the file reads and writes are guarded by the
 * singleton's lock. clearCommerceCache drops only user data, while clearCache empties everything.
 */
package com.obvizo.v2.commerce.core.data.cache;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheCorrespondency;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheResponse;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Caches of the shop: base infos, bag and catalog pages in memory, JSON answers (loyalty, shipping
 * countries) as files in the app's cache directory.
 */
public class CommerceCacheManager {

    private static final String TAG = "CommerceCacheManager";

    /** A cached catalog page is shown at once but renewed from the network after this delay. */
    private static final long CATALOG_TTL = 5 * 60 * 1000;
    /** Shipping countries saved on disk stay valid for a day. */
    private static final long GEO_COUNTRIES_TTL = 24 * 60 * 60 * 1000;
    private static final String GEO_COUNTRIES_FILE = "geo_countries_cache";
    private static final String DIRECTORY = "commerce_cache";

    private static CommerceCacheManager sInstance;

    private GBCommerceBaseInfos mCommerceBaseInfos;
    private GBBag mCommerceBag;
    /**
     * Shared by every list key, so saving a variant under one key also updates it in every other
     * list that holds its id.
     */
    private final Map<String, GBVariant> mVariantsById = new HashMap<>();
    /**
     * Per key, the ordered ids of the list and the total count the server reported.
     */
    private final Map<String, CommerceCatalogCacheCorrespondency> mCorrespondencies = new HashMap<>();

    public static synchronized CommerceCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommerceCacheManager();
        }
        return sInstance;
    }

    /*************************************************************************/
    // base infos and bag
    /*************************************************************************/
    public synchronized GBCommerceBaseInfos getCommerceBaseInfos() {
        return mCommerceBaseInfos;
    }

    public synchronized void saveCommerceBaseInfos(GBCommerceBaseInfos infos) {
        mCommerceBaseInfos = infos;
    }

    public synchronized GBBag getCommerceBag() {
        return mCommerceBag;
    }

    public synchronized void saveCommerceBag(GBBag bag) {
        mCommerceBag = bag;
    }

    /*************************************************************************/
    // catalog pages
    /*************************************************************************/

    /**
     * Keeps the variants of a list under its key (a section cache id or a URL).
     * @param replaceList true to replace the ids kept for that key, false to append to them
     */
    public synchronized void saveVariantsBySectionId(String key, List<GBVariant> variants, boolean replaceList, int totalCount) {
        CommerceCatalogCacheCorrespondency correspondency = mCorrespondencies.get(key);
        if (correspondency == null) {
            correspondency = new CommerceCatalogCacheCorrespondency(key, new ArrayList<String>());
            mCorrespondencies.put(key, correspondency);
        }
        // Appending copies the ids already kept, so a second page adds to the first. For example,
        // stored [a, b] plus [c] gives [a, b, c], while replacing gives [c].
        List<String> ids = replaceList ? new ArrayList<String>() : new ArrayList<>(correspondency.getListVariantIds());
        if (variants != null) {
            for (GBVariant variant : variants) {
                // Variants without an id are neither stored nor listed.
                if (variant != null && variant.getId() != null) {
                    mVariantsById.put(variant.getId(), variant);
                    ids.add(variant.getId());
                }
            }
        }
        correspondency.setListVariantIds(ids);
        // Kept as given rather than derived from the ids, and overwritten on every save, so an
        // append must pass the current total again.
        correspondency.setTotalCount(totalCount);
    }

    public void saveVariantByUrl(String url, List<GBVariant> variants, boolean replaceList, int totalCount) {
        saveVariantsBySectionId(url, variants, replaceList, totalCount);
    }

    /**
     * @return the cached list kept under that key, or null when there is none
     */
    public synchronized CommerceCatalogCacheResponse getVariantsByUrl(String key) {
        CommerceCatalogCacheCorrespondency correspondency = mCorrespondencies.get(key);
        if (correspondency == null) return null;
        List<GBVariant> variants = new ArrayList<>();
        // Ids whose variant is no longer in the map are skipped, so the returned list can be
        // shorter than the id list.
        for (String id : correspondency.getListVariantIds()) {
            GBVariant variant = mVariantsById.get(id);
            if (variant != null) variants.add(variant);
        }
        // The correspondence decides from the five-minute delay whether the caller should refetch.
        // The stale list is still returned for immediate display.
        return new CommerceCatalogCacheResponse(key, variants, correspondency.shouldRenewCache(CATALOG_TTL));
    }

    public synchronized int getVariantsCount(String key) {
        CommerceCatalogCacheCorrespondency correspondency = mCorrespondencies.get(key);
        // Unknown keys count as 0.
        return correspondency != null ? correspondency.getTotalCount() : 0;
    }

    /*************************************************************************/
    // shipping countries
    /*************************************************************************/
    public List<GBGeoRegion> getGeoCountriesFromMemory() {
        // When the memory list is stale it is cleared, and whatever the clearing call returns is
        // handed back instead of the saved list.
        if (CommerceMemoryCache.INSTANCE.shouldUpdateCountriesList()) {
            return CommerceMemoryCache.INSTANCE.clearCountriesCache();
        }
        return CommerceMemoryCache.INSTANCE.getSavedCountries();
    }

    public void saveGeoCountriesInMemory(List<GBGeoRegion> countries) {
        CommerceMemoryCache.INSTANCE.saveCountries(countries);
    }

    /**
     * @return the countries answer saved less than a day ago, or null
     */
    public JSONObject getGeoCountriesJsonIfValid() {
        File file = getCacheFile(GEO_COUNTRIES_FILE);
        // Age is taken from the file's modification time. A file written 25 hours ago is
        // 90,000,000 ms old, which is above 86,400,000, so it yields null. A stale file is not
        // deleted here.
        if (file == null || !file.exists() || System.currentTimeMillis() - file.lastModified() > GEO_COUNTRIES_TTL) {
            return null;
        }
        return getJsonWithFilename(GEO_COUNTRIES_FILE);
    }

    public void saveGeoCountriesJson(JSONObject json) {
        saveJsonWithFilename(GEO_COUNTRIES_FILE, json);
    }

    /*************************************************************************/
    // JSON files
    /*************************************************************************/
    public synchronized JSONObject getJsonWithFilename(String filename) {
        File file = getCacheFile(filename);
        if (file == null || !file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop is needed because read may return
            // fewer bytes than asked, and it stops early at end of stream.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank while being read
            // does not add trailing zero bytes.
            return new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to read cache " + filename, e);
            return null;
        }
    }

    public synchronized void saveJsonWithFilename(String filename, JSONObject json) {
        File file = getCacheFile(filename);
        // A null JSON leaves any existing file untouched.
        if (file == null || json == null) return;
        // Opening the stream truncates the previous file, so a failed write can leave it empty or
        // partial.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to write cache " + filename, e);
        }
    }

    private File getCacheFile(String filename) {
        if (GBApplication.getAppContext() == null) return null;
        File directory = new File(GBApplication.getAppContext().getCacheDir(), DIRECTORY);
        // The directory is created lazily. If it cannot be created, callers get null and behave as
        // if nothing were cached.
        if (!directory.exists() && !directory.mkdirs()) return null;
        return new File(directory, filename);
    }

    /*************************************************************************/
    // clearing
    /*************************************************************************/

    /**
     * Clears what belongs to the signed-in user: the bag and the JSON files (loyalty points,
     * rewards). Catalog and shop infos are kept.
     */
    public synchronized void clearCommerceCache() {
        mCommerceBag = null;
        // false keeps the shipping countries file, since it is not user data.
        deleteFiles(false);
    }

    /**
     * Clears every commerce cache.
     */
    public synchronized void clearCache() {
        mCommerceBaseInfos = null;
        mCommerceBag = null;
        mVariantsById.clear();
        mCorrespondencies.clear();
        // The return value is not needed here.
        CommerceMemoryCache.INSTANCE.clearCountriesCache();
        deleteFiles(true);
    }

    private void deleteFiles(boolean withCountries) {
        if (GBApplication.getAppContext() == null) return;
        File directory = new File(GBApplication.getAppContext().getCacheDir(), DIRECTORY);
        File[] files = directory.listFiles();
        // listFiles gives null when the directory does not exist, meaning there is nothing to
        // delete.
        if (files == null) return;
        for (File file : files) {
            // The countries file survives unless withCountries is set, and a failed delete is
            // ignored.
            if (withCountries || !GEO_COUNTRIES_FILE.equals(file.getName())) {
                file.delete();
            }
        }
    }
}
