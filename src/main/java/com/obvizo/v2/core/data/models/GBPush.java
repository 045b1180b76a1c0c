/*
 * Builds a push from a JSON object in the constructor and exposes its fields read-only, formatting
 * the date only when asked. A missing id or message gives an empty string. A missing or null
 * section, item or url gives null. An unparsable date gives null.
 */
package com.obvizo.v2.core.data.models;

import android.content.Context;
import android.text.format.DateUtils;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A push the device received: JSON {"id", "message", "date" (ISO 8601), "section_id",
 * "item_id", "url"}.
 */
public class GBPush {

    private final String id;
    private final String message;
    private Date date;
    private final String sectionId;
    private final String itemId;
    private final String url;

    public GBPush(JSONObject json) {
        id = json.optString("id");
        message = json.optString("message");
        // isNull is true both for an absent key and for a JSON null, so these fields stay null
        // instead of taking the empty string optString would return.
        sectionId = json.isNull("section_id") ? null : json.optString("section_id");
        itemId = json.isNull("item_id") ? null : json.optString("item_id");
        url = json.isNull("url") ? null : json.optString("url");
        try {
            // An absent date makes optString return "", which fails to parse and leaves date null.
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(json.optString("date"));
        } catch (ParseException e) {
            date = null;
        }
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /** The date and time of the push, as the device formats them. */
    public String getFormattedDate(Context context) {
        // An empty result means the date was absent or could not be parsed.
        if (date == null) return "";
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getUrl() {
        return url;
    }
}
