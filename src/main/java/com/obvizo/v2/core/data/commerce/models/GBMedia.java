package com.obvizo.v2.core.data.commerce.models;

import android.content.res.Resources;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * An image of a product: JSON {"id", "url"}.
 */
public class GBMedia extends AbsCommerceBaseModel {

    public String url;

    public GBMedia(JSONObject json) {
        super(json);
        url = optString(json, "url");
    }

    /**
     * The image URL for a format and a size: the image host crops to the format and scales to the
     * width in pixels (query "format" and "width"; no width for the original size).
     */
    public String getMediaUrl(SettingsConstants.ThumbFormat format, CommonConstants.ImageSize size) {
        return buildImageUrl(url, format, size);
    }

    public static String buildImageUrl(String url, SettingsConstants.ThumbFormat format, CommonConstants.ImageSize size) {
        // Null for a missing or empty URL, so callers must handle having no image.
        if (url == null || url.isEmpty()) return null;
        StringBuilder builder = new StringBuilder(url);
        // Adds to an existing query string instead of starting a second one.
        builder.append(url.contains("?") ? '&' : '?');
        // With no format, the image keeps its original ratio.
        builder.append("format=").append(format != null ? format.getValue() : SettingsConstants.ThumbFormat.ORIGINAL_RATIO.getValue());
        // A null size or a ratio of 0 or less sends no width, which asks for the original size.
        if (size != null && size.getScreenRatio() > 0) {
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // Uses the full display width, not the window's. For example 1080 px × 0.5 gives
            // width=540.
            builder.append("&width=").append(Math.round(screenWidth * size.getScreenRatio()));
        }
        return builder.toString();
    }
}
