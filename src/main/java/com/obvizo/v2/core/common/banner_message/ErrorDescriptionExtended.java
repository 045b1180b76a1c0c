package com.obvizo.v2.core.common.banner_message;

import org.json.JSONObject;

import java.util.Locale;

/**
 * An API error described in several languages: {"en": "Out of stock", "fr": "Rupture de stock"}.
 */
public class ErrorDescriptionExtended {

    private final JSONObject mMessages;

    public ErrorDescriptionExtended(JSONObject messages) {
        // A null object counts as no messages, so getErrorMessage returns null instead of failing.
        mMessages = messages != null ? messages : new JSONObject();
    }

    /**
     * The message in the device's language, else in English, else the first one given; null when
     * there is none.
     */
    public String getErrorMessage() {
        String language = Locale.getDefault().getLanguage();
        String message = mMessages.optString(language, null);
        if (message == null || message.isEmpty()) {
            message = mMessages.optString("en", null);
        }
        // Empty strings count as missing at each step. The last resort is the first key in the
        // object's iteration order.
        if ((message == null || message.isEmpty()) && mMessages.keys().hasNext()) {
            message = mMessages.optString(mMessages.keys().next(), null);
        }
        return message != null && !message.isEmpty() ? message : null;
    }
}
