/*
 * Reads a product suggested as similar, with its own price, stock and thumbnail address. The
 * address is wrapped in Thumbnails only when present, so thumbnails may be null; callers ask it
 * for a sized URL, which GBMedia.buildImageUrl derives from the stored address and the requested
 * format and size.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A product shown as similar to another one: JSON {"id" (product id), "variant_id", "title",
 * "price", "compare_at", "stock", "thumbnail": url}.
 */
public class GBVariantSimilar extends AbsCommerceBaseModel {

    public String variantId;
    public String title;
    public double price;
    public double compare_at;
    public int stock;
    public Thumbnails thumbnails;

    public GBVariantSimilar(JSONObject json) {
        super(json);
        variantId = optString(json, "variant_id");
        title = optString(json, "title");
        price = json.optDouble("price", 0);
        compare_at = json.optDouble("compare_at", 0);
        stock = json.optInt("stock");
        String thumbnail = optString(json, "thumbnail");
        if (thumbnail != null) thumbnails = new Thumbnails(thumbnail);
    }

    public boolean hasStock() {
        // Only a positive stock counts, and a missing stock reads as 0.
        return stock > 0;
    }

    public static class Thumbnails implements Serializable {
        private final String url;

        Thumbnails(String url) {
            this.url = url;
        }

        public String getThumbnailUrl(SettingsConstants.ThumbFormat format, CommonConstants.ImageSize size) {
            return GBMedia.buildImageUrl(url, format, size);
        }
    }
}
