/*
 * Builds a product from the server's JSON and answers the questions screens ask of it. The
 * constructor reads the plain fields, turns each object in the slides, options and
 * similar_products arrays into its model while skipping entries that are not objects, and hands
 * the raw combinations array to GBProductCombinations. Options are kept both as an ordered list
 * and as a map by option id in the same order. The other methods only read these fields: the first
 * slide gives the thumbnail, the description HTML is scanned for image sources, and templates get
 * the title and summary filled in.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A product: JSON {"id", "title", "summary", "highlight", "description" (HTML), "url" (its web
 * page), "pdf", "pdf_name", "collections": [ids], "slides": [GBMedia], "options":
 * [GBProductOption], "combinations": [{option id: value}], "show_similar_products",
 * "similar_products": [GBVariantSimilar]}.
 */
public class GBProduct extends AbsCommerceBaseModel {

    /**
     * Captures the src value of each img tag, in double or single quotes and in any case; the
     * quotes are not part of group 1, so <IMG class=x src='a.png'> yields a.png, and a src without
     * quotes is not matched.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public String title;
    public String summary;
    public boolean highlight;
    public String description;
    public String url;
    public String pdf;
    public String pdf_name;
    public List<String> collections;
    public List<GBMedia> slides = new ArrayList<>();
    public List<GBProductOption> options = new ArrayList<>();
    /**
     * Keyed by option id in reading order; a later option with the same id replaces the earlier
     * one's value in the map, while both stay in the list.
     */
    public Map<String, GBProductOption> mapOptions = new LinkedHashMap<>();
    public GBProductCombinations combinations;
    public boolean show_similar_products;
    public List<GBVariantSimilar> similar_products = new ArrayList<>();

    public GBProduct(JSONObject json) {
        super(json);
        title = optString(json, "title");
        // Unlike the other strings, summary defaults to empty text when the key is missing.
        summary = json.optString("summary", "");
        highlight = json.optBoolean("highlight");
        description = optString(json, "description");
        url = optString(json, "url");
        pdf = optString(json, "pdf");
        pdf_name = optString(json, "pdf_name");
        collections = optStringList(json, "collections");
        JSONArray jsonSlides = json.optJSONArray("slides");
        if (jsonSlides != null) {
            for (int i = 0; i < jsonSlides.length(); i++) {
                JSONObject jsonSlide = jsonSlides.optJSONObject(i);
                if (jsonSlide != null) slides.add(new GBMedia(jsonSlide));
            }
        }
        JSONArray jsonOptions = json.optJSONArray("options");
        if (jsonOptions != null) {
            for (int i = 0; i < jsonOptions.length(); i++) {
                JSONObject jsonOption = jsonOptions.optJSONObject(i);
                if (jsonOption == null) continue;
                GBProductOption option = new GBProductOption(jsonOption);
                options.add(option);
                mapOptions.put(option.id, option);
            }
        }
        // Built even when the array is absent, since GBProductCombinations treats null as no
        // combinations, so combinations is set after construction.
        combinations = new GBProductCombinations(json.optJSONArray("combinations"));
        show_similar_products = json.optBoolean("show_similar_products");
        JSONArray jsonSimilar = json.optJSONArray("similar_products");
        if (jsonSimilar != null) {
            for (int i = 0; i < jsonSimilar.length(); i++) {
                JSONObject jsonItem = jsonSimilar.optJSONObject(i);
                if (jsonItem != null) similar_products.add(new GBVariantSimilar(jsonItem));
            }
        }
    }

    /** The first slide's URL, or null when the product has no slide. */
    public String getMainThumbnail(SettingsConstants.ThumbFormat format, CommonConstants.ImageSize size) {
        return slides.isEmpty() ? null : slides.get(0).getMediaUrl(format, size);
    }

    public String getDescriptionHtml() {
        return description != null ? description : "";
    }

    /** The sources of the images of the description, in their order. */
    public List<String> getDescriptionListImages() {
        List<String> images = new ArrayList<>();
        // getDescriptionHtml turns a null description into empty text, so a product without
        // description yields an empty list.
        Matcher matcher = IMG_SRC.matcher(getDescriptionHtml());
        while (matcher.find()) images.add(matcher.group(1));
        return images;
    }

    /** The product's web page (the section does not change it). */
    public String getShareUrl(String sectionId) {
        return url;
    }

    public String getCollectionIdFromIndex(int index) {
        // Returns null instead of throwing for an index outside the list, such as -1 or
        // collections.size().
        return index >= 0 && index < collections.size() ? collections.get(index) : null;
    }

    /** Replaces [PRODUCT_TITLE] and [PRODUCT_SHORTDESC] in the template. */
    public String replaceTagsInString(String template) {
        if (template == null) return null;
        // Every occurrence of each tag is replaced, and a null title or summary removes its tag;
        // "[PRODUCT_TITLE] - [PRODUCT_SHORTDESC]" with title "Mug" and summary "Blue" gives "Mug -
        // Blue".
        return template.replace("[PRODUCT_TITLE]", title != null ? title : "")
                .replace("[PRODUCT_SHORTDESC]", summary != null ? summary : "");
    }
}
