/*
 * Gives screens one shared entry point to local and remote data. Settings images come from a
 * memory map, then from a copy in the app's files, and otherwise are fetched once in the
 * background so a later call finds them; item images go through GBImageLoader with optional
 * focal-point cropping and fading. Favorites live in a private preferences file keyed by item type
 * and id, and each change is announced through FavoritesManager's live data. Push settings and
 * history are fetched on the thread pool and their results are posted back to the main thread.
 */
package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.ImageFileListener;
import com.obvizo.v2.core.data.images.models.GBImageResponse;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.models.GBPushSetting;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.geopush.PushAPIUtils;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's data access for screens: settings images and icons, raw resources, item images,
 * favorites (kept in preferences) and the push server's settings and history.
 */
public class DataManager implements IDataManager {

    /** Follows DataManager.loadItemFocalImage. */
    public interface OnLoadItemImageListener {
        /**
         * Called by loadItemFocalImage only when a listener is passed, once the load succeeds or
         * fails.
         */
        void onImageLoadedSuccess();

        void onImageLoadedFailed();
    }

    /** Follows DataManager.loadItemImageBitmap. */
    public interface OnLoadItemImageBitmapListener {
        /**
         * Gets the URL with the result so one listener can tell several loads apart.
         */
        void onImageLoaded(String url, Bitmap bitmap);

        void onImageLoadFailed(String url);
    }

    private static final String FAVORITES_PREFERENCES = "favorites";
    private static final String SETTINGS_IMAGES_DIR = "settings_images";
    /**
     * Icons are square at 24 dp converted with the screen density: at density 3 the bitmap is 72
     * by 72 pixels.
     */
    private static final int ICON_SIZE_DP = 24;
    /**
     * Created on the first call of instance().
     */
    private static DataManager sInstance;

    /**
     * Carries results from pool threads to the main looper, where callbacks may touch views.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Decoded settings images by URL; concurrent because background downloads write it while the
     * main thread reads it. Entries are never removed here, so images stay in memory for the
     * manager's life.
     */
    private final Map<String, Bitmap> mSettingsBitmaps = new ConcurrentHashMap<>();
    /**
     * URLs whose download is running, so a second request for the same image does not start
     * another download meanwhile.
     */
    private final Set<String> mSettingsDownloads = ConcurrentHashMap.newKeySet();

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized DataManager instance() {
        if (sInstance == null) sInstance = new DataManager();
        return sInstance;
    }

    public static Drawable getVectorDrawableFromResource(int resId) {
        return AppCompatResources.getDrawable(GBApplication.getAppContext(), resId);
    }

    /** The text of a raw resource (UTF-8). */
    public String getStringFromResources(int rawId) {
        // Reads 4 KB chunks into memory and decodes UTF-8 once at the end, so characters split
        // across chunks stay whole; any failure, including a missing resource, returns empty text.
        try (InputStream in = GBApplication.getAppResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return "";
        }
    }

    /*************************************************************************/
    // settings images and icons
    /*************************************************************************/

    /**
     * An image of the settings, from memory or from the app's copy on disk. An image not copied
     * yet is downloaded in the background (shown the next time) and null is returned.
     */
    public Bitmap getSettingsBitmap(String imageUrl) {
        // A null or empty URL has no image and starts no download.
        if (imageUrl == null || imageUrl.isEmpty()) return null;
        Bitmap bitmap = mSettingsBitmaps.get(imageUrl);
        if (bitmap != null) return bitmap;
        // The disk copy is tried before the network; a file that exists but does not decode falls
        // through to a fresh download.
        File file = getSettingsImageFile(imageUrl);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                mSettingsBitmaps.put(imageUrl, bitmap);
                return bitmap;
            }
        }
        downloadSettingsImage(imageUrl, file);
        return null;
    }

    public Drawable getSettingsDrawable(String imageUrl) {
        // Same lookup as getSettingsBitmap, so null while the image is still being fetched.
        Bitmap bitmap = getSettingsBitmap(imageUrl);
        return bitmap == null ? null : new BitmapDrawable(GBApplication.getAppResources(), bitmap);
    }

    /**
     * The icon of that name in the icon's color: the drawable "gbicongeneric_<name>" tinted, or a
     * plain disc of the color when the app has no such drawable.
     */
    public Bitmap getSettingsIcon(GBIcon icon) {
        Context context = GBApplication.getAppContext();
        int size = Math.round(ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // getIdentifier returns 0 when no drawable has that name, which selects the disc fallback.
        int resId = context.getResources().getIdentifier("gbicongeneric_" + icon.getName(), "drawable", context.getPackageName());
        Drawable drawable = resId != 0 ? AppCompatResources.getDrawable(context, resId) : null;
        if (drawable != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // users of the same resource.
            drawable = drawable.mutate();
            // SRC_IN keeps the drawable's shape and replaces its colors with the icon color.
            drawable.setColorFilter(new PorterDuffColorFilter(icon.getColor(), PorterDuff.Mode.SRC_IN));
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(icon.getColor());
            // A centered circle of radius half the size fills the bitmap edge to edge.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        return bitmap;
    }

    /** A URL of the app's site made absolute (relative ones are under Settings.getBaseUrl()). */
    public String getItemsAbsoluteUrl(String url) {
        // The base loses a trailing slash first and one slash is added back only when the path
        // lacks one, so "img/a.png" and "/img/a.png" both become base + "/img/a.png";
        // "//host/a.png" gets "https:" prepended, and absolute, null or empty input comes back
        // unchanged.
        if (url == null || url.isEmpty()) return url;
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        if (url.startsWith("//")) return "https:" + url;
        String base = Settings.getBaseUrl();
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + (url.startsWith("/") ? "" : "/") + url;
    }

    private File getSettingsImageFile(String imageUrl) {
        File dir = new File(GBApplication.getAppContext().getFilesDir(), SETTINGS_IMAGES_DIR);
        // Named from the URL's hash code in hex plus its length, so the same URL maps to the same
        // file across runs; a URL of length 40 with hash 0x1f2e gives "1f2e_40".
        return new File(dir, Integer.toHexString(imageUrl.hashCode()) + "_" + imageUrl.length());
    }

    private void downloadSettingsImage(final String imageUrl, final File file) {
        // add returns false when the URL is already downloading, so repeated calls during one
        // download start only one.
        if (!mSettingsDownloads.add(imageUrl)) return;
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(0, imageUrl) {
            @Override
            public void run() {
                try {
                    HttpResult result = GBNetworkManager.instance().get(mUrl, null);
                    // A non-2xx reply or an undecodable body leaves no file and no cached bitmap,
                    // so the next getSettingsBitmap call tries again.
                    if (!result.is2XX()) return;
                    Bitmap bitmap = BitmapFactory.decodeStream(result.getDownloadStream());
                    if (bitmap == null) return;
                    // Creates the settings image directory on first use.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file); InputStream in = result.getDownloadStream()) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    }
                    // Cached only after the file is written, so a failed write leaves neither
                    // copy.
                    mSettingsBitmaps.put(mUrl, bitmap);
                } catch (Exception e) {
                    // Removes a partly written file so a truncated copy is not decoded later.
                    file.delete();
                } finally {
                    // Cleared on success and failure alike, so a later call can retry the URL.
                    mSettingsDownloads.remove(imageUrl);
                }
            }
        });
    }

    /*************************************************************************/
    // item images
    /*************************************************************************/

    public void loadItemImage(String url, ImageView imageView, Bitmap defaultBitmap) {
        GBImageLoader.Companion.init().url(url).displayInto(imageView).defaultBitmap(defaultBitmap)
                .useCache().loadImage();
    }

    /** Loads an image cropped around its focal point (header x-focal-point-coords). */
    public void loadItemFocalImage(String url, ImageView imageView, Bitmap defaultBitmap) {
        // Uses the cache, no fade and no listener, with the default bitmap shown while loading.
        loadItemFocalImage(url, imageView, defaultBitmap, true, false, false, null);
    }

    /**
     * @param useCache      reuse a loaded image
     * @param fadeIn        fade a downloaded image in
     * @param keepPrevious  leave the view's image until the new one comes (no default bitmap
     *                      meanwhile)
     */
    public void loadItemFocalImage(String url, ImageView imageView, Bitmap defaultBitmap, boolean useCache,
                                   boolean fadeIn, boolean keepPrevious, final OnLoadItemImageListener listener) {
        // The focal-point plugin is always added, caching and fading only on request; with
        // keepPrevious no default bitmap is set, so the view keeps its current image during the
        // load.
        GBImageLoader loader = GBImageLoader.Companion.init().url(url).displayInto(imageView)
                .defaultBitmap(keepPrevious ? null : defaultBitmap)
                .addImagePlugin(new FocalPointImagePlugin());
        if (useCache) loader.useCache();
        if (fadeIn) loader.addImagePlugin(new FadeDisplayImagePlugin());
        // Only success and failure are forwarded; the start event is ignored.
        if (listener != null) {
            loader.listener(new ImageFileListener() {
                @Override
                public void onImageFileLoadStarted() {
                }

                @Override
                public void onImageFileLoadFailed(GBImageResponse response) {
                    listener.onImageLoadedFailed();
                }

                @Override
                public void onImageFileLoadSuccess(GBImageResponse response) {
                    listener.onImageLoadedSuccess();
                }
            });
        }
        loader.loadImage();
    }

    /** Loads an image as a bitmap, for views that draw it themselves. */
    public void loadItemImageBitmap(String url, final OnLoadItemImageBitmapListener listener) {
        // The listener is called without a null check, so it must be given.
        GBImageLoader.Companion.init().url(url).useCache().listener(new ImageFileListener() {
            @Override
            public void onImageFileLoadStarted() {
            }

            @Override
            public void onImageFileLoadFailed(GBImageResponse response) {
                listener.onImageLoadFailed(response.getUrl());
            }

            @Override
            public void onImageFileLoadSuccess(GBImageResponse response) {
                listener.onImageLoaded(response.getUrl(), response.getBitmap());
            }
        }).loadImage();
    }

    /*************************************************************************/
    // favorites
    /*************************************************************************/

    private static SharedPreferences getFavoritesPreferences() {
        return GBApplication.getAppContext().getSharedPreferences(
                GBApplication.getSandboxDirPrefix() + FAVORITES_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String getFavoriteKey(GBItem item) {
        // Combines the item's runtime class name and id, so two item types sharing an id stay
        // separate: class X with id 7 gives "X:7".
        return item.getClass().getSimpleName() + ":" + item.id;
    }

    /** Keeps the item as a favorite of that section. */
    public void addFavorite(GBItem item, String sectionId) {
        if (item == null) return;
        // Stores the section id, or empty text when none is given; isFavorite only checks the key
        // exists, so the value never affects it. The live data then gets the item id so observers
        // refresh.
        getFavoritesPreferences().edit().putString(getFavoriteKey(item), sectionId != null ? sectionId : "").apply();
        FavoritesManager.getFavoriteUpdateLiveData().setValue(item.id);
    }

    public void deleteFavorite(GBItem item) {
        if (item == null) return;
        getFavoritesPreferences().edit().remove(getFavoriteKey(item)).apply();
        FavoritesManager.getFavoriteUpdateLiveData().setValue(item.id);
    }

    public boolean isFavorite(GBItem item) {
        return item != null && getFavoritesPreferences().contains(getFavoriteKey(item));
    }

    /*************************************************************************/
    // push server
    /*************************************************************************/

    private static String getDeviceToken() {
        // The token saved in the statistics preferences, or empty text when none is stored, which
        // is then sent as is.
        return GBApplication.getAppContext().getSharedPreferences(
                GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString("deviceToken", "");
    }

    /**
     * The push subscriptions of this device, by category (GET pushapi/pushSettings/ ->
     * {"results": [GBPushSetting]}).
     */
    @Override
    public void loadProfilePushSettings(final PushSettingsCallback callback) {
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, PushAPIUtils.PUSH_API_URL + "pushSettings/") {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("webzine_id", Settings.getWebzineid());
                params.put("token", getDeviceToken());
                // Authenticated GET with the push API's headers and a timeout of 10000.
                HttpResult result = GBNetworkManager.instance().get(mUrl, params, PushAPIUtils.getAuthHeaders(), 10000);
                Map<String, List<GBPushSetting>> settings = null;
                if (result.is2XX()) {
                    try {
                        JSONArray results = readJson(result).optJSONArray("results");
                        settings = new LinkedHashMap<>();
                        // A missing results array yields an empty map, which still counts as
                        // loaded rather than as an error.
                        for (int i = 0; results != null && i < results.length(); i++) {
                            GBPushSetting setting = new GBPushSetting(results.getJSONObject(i));
                            // Groups by category in first-seen order: categories A, B, A give key
                            // A with two settings and key B with one.
                            List<GBPushSetting> list = settings.get(setting.getCategory());
                            if (list == null) {
                                list = new ArrayList<>();
                                settings.put(setting.getCategory(), list);
                            }
                            list.add(setting);
                        }
                    } catch (Exception e) {
                        // A parse failure discards partial groups, so the callback reports an
                        // error instead of part of the settings.
                        settings = null;
                    }
                }
                final Map<String, List<GBPushSetting>> loaded = settings;
                // Runs the callback on the main thread; a null map, from a non-2xx reply or a
                // parse failure, becomes onError with the generic error title.
                mMainHandler.post(() -> {
                    if (loaded != null) callback.onSettingsLoaded(loaded);
                    else callback.onError(Languages.getErrorTitle());
                });
            }
        });
    }

    /**
     * A page of the pushes this device received (GET pushapi/history/ -> {"results": [GBPush],
     * "next_page": n or -1}).
     *
     * @param showLoading   the caller shows its own loader; nothing to do here
     * @param commerceOnly  only the shop's pushes
     * @param forThisDevice only the pushes sent to this device's token
     */
    @Override
    public void getCommercePushs(final PushsListener listener, final String sectionId, final int page,
                                 final boolean loadMore, boolean showLoading, final boolean commerceOnly,
                                 final boolean forThisDevice) {
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, PushAPIUtils.PUSH_API_URL + "history/") {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("webzine_id", Settings.getWebzineid());
                params.put("section_id", sectionId);
                params.put("page", String.valueOf(page));
                if (commerceOnly) params.put("type", "commerce");
                // The token is sent only for device-specific history, while section and page are
                // always sent, the page as decimal text.
                if (forThisDevice) params.put("token", getDeviceToken());
                HttpResult result = GBNetworkManager.instance().get(mUrl, params, PushAPIUtils.getAuthHeaders(), 10000);
                PushsContainer container = null;
                if (result.is2XX()) {
                    try {
                        JSONObject json = readJson(result);
                        container = new PushsContainer();
                        // Copied from the request, so the listener knows which kind of request
                        // this page answers.
                        container.isLoadMore = loadMore;
                        // Defaults to -1 when the reply has no next_page, the value marking the
                        // last page.
                        container.nextPage = json.optInt("next_page", -1);
                        JSONArray results = json.optJSONArray("results");
                        for (int i = 0; results != null && i < results.length(); i++) {
                            container.pushs.add(new GBPush(results.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        // A parse failure drops the partial list, so pushsNotRetrieved is called
                        // instead.
                        container = null;
                    }
                }
                final PushsContainer loaded = container;
                mMainHandler.post(() -> {
                    if (loaded != null) listener.pushsRetrieved(loaded);
                    else listener.pushsNotRetrieved();
                });
            }
        });
    }

    /**
     * Buffers the whole body before parsing it as a JSON object; a body that is not an object
     * throws, and both callers catch it.
     */
    private static JSONObject readJson(HttpResult result) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = result.getDownloadStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
    }
}
