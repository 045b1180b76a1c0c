package com.obvizo.v2.core.data.content;

import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.models.GBPushSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the app's data manager offers to screens, and its callbacks.
 */
public interface IDataManager {

    /** Push settings: loaded (by category), saved, or failed. */
    interface PushSettingsCallback {
        void onSettingsLoaded(Map<String, List<GBPushSetting>> list);

        /**
         * Called after settings were saved. Loading reports through onSettingsLoaded instead.
         */
        void onSucess();

        void onError(String error);
    }

    interface PushsListener {
        void pushsRetrieved(PushsContainer container);

        void pushsNotRetrieved();
    }

    /** A page of received pushes; nextPage is -1 after the last page. */
    class PushsContainer {
        /**
         * Starts as an empty list rather than null. Being public, a caller may still replace it.
         */
        public List<GBPush> pushs = new ArrayList<>();
        public int nextPage = -1;
        public boolean isLoadMore;
    }

    void loadProfilePushSettings(PushSettingsCallback callback);

    void getCommercePushs(PushsListener listener, String sectionId, int page, boolean loadMore,
                          boolean showLoading, boolean commerceOnly, boolean forThisDevice);
}
