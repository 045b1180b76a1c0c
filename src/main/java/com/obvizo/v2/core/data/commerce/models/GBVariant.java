/*
 * Builds a purchasable variant from JSON with its nested product, media and selected option
 * values, and derives its display texts once during construction. The selected options feed
 * optionsText, its reversed form for right-to-left layouts, and on request a name: value summary
 * for statistics. The share URL is the product's page with a variant parameter appended.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A variant of a product (what is bought): JSON {"id", "price", "compare_at", "stock", "media":
 * GBMedia, "option_values": [GBVariantSelectedOption], "product": GBProduct}.
 */
public class GBVariant extends AbsCommerceBaseModel {

    public GBProduct product;
    public GBMedia media;
    public List<GBVariantSelectedOption> option_values = new ArrayList<>();
    public double price;
    public double compareAt;
    /**
     * A missing stock reads as 0, which hasStock treats as out of stock.
     */
    public int stock;
    /** the selected values, "M / Red" */
    public String optionsText;
    /** the selected values in right-to-left order, "Red / M" */
    public String selectedOptionsTextInRTL;

    public GBVariant(JSONObject json) {
        super(json);
        price = json.optDouble("price", 0);
        compareAt = json.optDouble("compare_at", 0);
        stock = json.optInt("stock");
        JSONObject jsonMedia = json.optJSONObject("media");
        if (jsonMedia != null) media = new GBMedia(jsonMedia);
        JSONObject jsonProduct = json.optJSONObject("product");
        if (jsonProduct != null) product = new GBProduct(jsonProduct);
        JSONArray jsonOptions = json.optJSONArray("option_values");
        if (jsonOptions != null) {
            for (int i = 0; i < jsonOptions.length(); i++) {
                JSONObject jsonOption = jsonOptions.optJSONObject(i);
                if (jsonOption != null) option_values.add(new GBVariantSelectedOption(jsonOption));
            }
        }
        // Options without a label are left out of both texts: labels M, null, Red give "M / Red"
        // and "Red / M", and no labels give empty text.
        List<String> labels = new ArrayList<>();
        for (GBVariantSelectedOption option : option_values) {
            if (option.label != null) labels.add(option.label);
        }
        optionsText = String.join(" / ", labels);
        List<String> reversed = new ArrayList<>(labels);
        java.util.Collections.reverse(reversed);
        selectedOptionsTextInRTL = String.join(" / ", reversed);
    }

    public GBProduct getProduct() {
        return product;
    }

    public int getStock() {
        return stock;
    }

    public boolean hasStock() {
        return stock > 0;
    }

    /** The selected options for the statistics, "Size: M, Color: Red". */
    public String getOptionsTextStats() {
        List<String> parts = new ArrayList<>();
        for (GBVariantSelectedOption option : option_values) {
            String name = option.option != null ? option.option.getName() : null;
            // An option with no option or no option name shows its bare label, so the result can
            // mix "Size: M" with "Red".
            parts.add(name != null ? name + ": " + option.label : option.label);
        }
        return String.join(", ", parts);
    }

    /** The product's web page with this variant chosen. */
    public String getVariantShareUrl(String sectionId) {
        String url = product != null ? product.getShareUrl(sectionId) : null;
        if (url == null) return null;
        // Joins with ? or & depending on whether the URL already has a query: a page URL ending in
        // /mug becomes /mug?variant=12, and /mug?ref=a becomes /mug?ref=a&variant=12; no product
        // or no URL gives null.
        return url + (url.contains("?") ? "&" : "?") + "variant=" + id;
    }
}
