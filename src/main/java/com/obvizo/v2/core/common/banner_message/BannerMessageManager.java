package com.obvizo.v2.core.common.banner_message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages shown in the banners at the top of the screens. Each banner has an id (a screen's,
 * or "" for the default one); a message sent to an id shows in the {@link BannerMessageView}
 * attached to it. Messages may be sent from any thread.
 */
public class BannerMessageManager {

    /**
     * A null banner id is also taken as this default one.
     */
    public static final String DEFAULT_BANNER_ID = "";

    /** Time a message shows before it hides by itself, unless it is persistent. */
    public static final long DEFAULT_TIMEOUT = 4000L;

    public enum InfoBannerType {
        ERROR,
        WARNING,
        ORANGE_WARNING,
        INFO
    }

    public static class BannerMessageData {

        private final String mMessage;
        private InfoBannerType mType = InfoBannerType.INFO;
        private boolean mPersistent;
        /**
         * By default a message is INFO, not persistent, and shows for 4000 ms.
         */
        private long mTimeout = DEFAULT_TIMEOUT;

        public BannerMessageData(String message) {
            mMessage = message;
        }

        public BannerMessageData(String message, InfoBannerType type) {
            this(message);
            mType = type;
        }

        /**
         * persistent: the message stays until it is hidden (hideMessage) or replaced.
         */
        public BannerMessageData(String message, InfoBannerType type, boolean persistent) {
            this(message, type);
            mPersistent = persistent;
        }

        public BannerMessageData setType(InfoBannerType type) {
            mType = type;
            return this;
        }

        /** Time in milliseconds the message shows before it hides by itself. */
        public BannerMessageData setTimeout(Long timeout) {
            // Null restores the 4000 ms default.
            mTimeout = timeout != null ? timeout : DEFAULT_TIMEOUT;
            return this;
        }

        public String getMessage() {
            return mMessage;
        }

        public InfoBannerType getType() {
            return mType;
        }

        public boolean isPersistent() {
            return mPersistent;
        }

        public long getTimeout() {
            return mTimeout;
        }
    }

    private static BannerMessageManager sInstance;

    private final Map<String, MutableLiveData<BannerMessageData>> mBanners = new HashMap<>();

    /**
     * Synchronized, so two threads arriving first at the same time still share one instance.
     */
    public static synchronized BannerMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new BannerMessageManager();
        }
        return sInstance;
    }

    /**
     * Synchronized because the map is a plain HashMap that callers reach from any thread.
     */
    private synchronized MutableLiveData<BannerMessageData> banner(String bannerId) {
        String id = bannerId != null ? bannerId : DEFAULT_BANNER_ID;
        // One LiveData per id, made on first use. A message sent before the view attaches is kept
        // and shows once it does.
        MutableLiveData<BannerMessageData> liveData = mBanners.get(id);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            mBanners.put(id, liveData);
        }
        return liveData;
    }

    /** The messages of the banner of this id: a message to show, or null to hide it. */
    public LiveData<BannerMessageData> attachBannerView(String bannerId) {
        return banner(bannerId);
    }

    public void displayMessage(BannerMessageData data) {
        displayMessage(DEFAULT_BANNER_ID, data);
    }

    public void displayMessage(InfoBannerType type, String message) {
        displayMessage(DEFAULT_BANNER_ID, new BannerMessageData(message, type));
    }

    public void displayMessage(String bannerId, BannerMessageData data) {
        // Rejected data is dropped rather than posted, since a null value would hide the current
        // message.
        if (data != null && Utils.isStringValid(data.getMessage())) {
            // postValue lets any thread send. If several are posted before the main thread runs,
            // only the last one shows.
            banner(bannerId).postValue(data);
        }
    }

    public void hideMessage(String bannerId) {
        // Null tells the attached view to hide.
        banner(bannerId).postValue(null);
    }

    /** Shows the error of an API response in the default banner. */
    public void onAPIResponse(ErrorAPIResponse errorResponse) {
        onAPIResponse(DEFAULT_BANNER_ID, errorResponse);
    }

    public void onAPIResponse(String bannerId, ErrorAPIResponse errorResponse) {
        onAPIResponse(bannerId, errorResponse, null);
    }

    /**
     * Shows the error of an API response in the banner, unless its code is one of the ignored
     * ones (handled by the caller).
     */
    public void onAPIResponse(String bannerId, ErrorAPIResponse errorResponse, String[] ignoredErrorCodes) {
        if (errorResponse == null) {
            return;
        }
        // Codes are compared as strings: errorCode 401 matches "401".
        if (ignoredErrorCodes != null && Arrays.asList(ignoredErrorCodes).contains(String.valueOf(errorResponse.errorCode))) {
            return;
        }
        displayMessage(bannerId, new BannerMessageData(errorResponse.getLanguageString(), InfoBannerType.ERROR));
    }
}
