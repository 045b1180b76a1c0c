/*
 * Parses a content item from a JSON object in the constructor into mostly public fields.
 * Subclasses extend it with their own keys through the shared optString and parseDate helpers. It
 * also builds a thumbnail URL sized to the screen width. It fills text templates with the item's
 * tags; subclasses replace their own tags first and then call this one.
 */
package com.obvizo.v2.core.data.models.content;

import android.content.res.Resources;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A content item of a section (article, event, place, sound): JSON {"id", "title", "url",
 * "thumbnail", "author", "author_avatar_url", "date" (ISO 8601), "comments_enabled",
 * "nb_comments", "comments_url", "comments_post_url", "disqus_url", "disqus_identifier",
 * "full_version" (default true), "available_for_subscription"}.
 */
public class GBItem implements Serializable {

    public String id;
    public String title;
    public String url;
    public String thumbnail;
    public String author;
    public String authorAvatarUrl;
    public Date date;
    public String commentsUrl;
    public String commentsPostUrl;
    public String disqusUrl;
    public String disqusIdentifier;
    public int nbcomments;
    protected boolean commentsEnabled;
    protected boolean fullVersion;
    protected boolean availableForSubscription;

    public GBItem(JSONObject json) {
        // This optString returns null for absent or JSON-null keys, unlike JSONObject.optString,
        // which gives "".
        id = optString(json, "id");
        title = optString(json, "title");
        url = optString(json, "url");
        thumbnail = optString(json, "thumbnail");
        author = optString(json, "author");
        authorAvatarUrl = optString(json, "author_avatar_url");
        date = parseDate(optString(json, "date"));
        commentsEnabled = json.optBoolean("comments_enabled");
        nbcomments = json.optInt("nb_comments");
        commentsUrl = optString(json, "comments_url");
        commentsPostUrl = optString(json, "comments_post_url");
        disqusUrl = optString(json, "disqus_url");
        disqusIdentifier = optString(json, "disqus_identifier");
        // Only this flag defaults to true when absent; the other booleans default to false.
        fullVersion = json.optBoolean("full_version", true);
        availableForSubscription = json.optBoolean("available_for_subscription");
    }

    /** The thumbnail at the screen's full width. */
    public String getXLargeThumbnailByDensity() {
        if (thumbnail == null || thumbnail.isEmpty()) return null;
        // The width comes from the system display metrics. With a width of 1080, "a.jpg" becomes
        // "a.jpg?width=1080" and "a.jpg?x=1" becomes "a.jpg?x=1&width=1080".
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        return thumbnail + (thumbnail.contains("?") ? "&" : "?") + "width=" + width;
    }

    public int getNbComments() {
        return nbcomments;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public boolean isFullVersion() {
        return fullVersion;
    }

    public boolean isAvailableForSubscription() {
        return availableForSubscription;
    }

    /** Replaces [TITLE], [AUTHOR] and [DATE] (medium date) in the template. */
    public String replaceTagsInString(String template) {
        if (template == null) return null;
        // Absent values become empty strings, so every tag is removed even when the item lacks the
        // data.
        return template.replace("[TITLE]", title != null ? title : "")
                .replace("[AUTHOR]", author != null ? author : "")
                .replace("[DATE]", date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : "");
    }

    protected static String optString(JSONObject json, String key) {
        // A null object or a null key value gives null, not the empty string.
        if (json == null || json.isNull(key)) return null;
        return json.optString(key);
    }

    protected static Date parseDate(String value) {
        if (value == null || value.isEmpty()) return null;
        // The patterns are tried in order, strictest first: a timestamp with an offset matches the
        // first, one without an offset the second, and a bare date fails both and matches the
        // third.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value);
            } catch (ParseException e) {
                // next pattern
            }
        }
        // No pattern matched, so the date is treated as absent.
        return null;
    }
}
