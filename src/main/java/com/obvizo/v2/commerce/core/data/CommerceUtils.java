package com.obvizo.v2.commerce.core.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Shop-wide formatting helpers that depend on the shop's base infos.
 */
public class CommerceUtils {

    /**
     * The current value of the repository's live data; null until the shop infos are loaded, and
     * every method below falls back when it is.
     */
    private static GBCommerceBaseInfos getCommerceInfos() {
        return CommerceRepository.getInstance().getCommerceInfos().getValue();
    }

    /**
     * Formats a price in the shop's currency (e.g. 12.5 in EUR gives "€12.50" in an English
     * locale); without a known currency the amount is given with two decimals.
     */
    public static String getFormattedPrice(double price) {
        GBCommerceBaseInfos infos = getCommerceInfos();
        NumberFormat format;
        if (infos != null && Utils.isStringValid(infos.currency)) {
            format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            try {
                // An unknown currency code throws here, and the price is then formatted as a plain
                // number.
                format.setCurrency(Currency.getInstance(infos.currency));
            } catch (IllegalArgumentException e) {
                format = NumberFormat.getNumberInstance(Locale.getDefault());
            }
        } else {
            format = NumberFormat.getNumberInstance(Locale.getDefault());
        }
        // Set after the currency so every price shows exactly two decimals, whatever digits the
        // locale's currency instance came with; e.g. 3 gives "3.00" and 9.999 gives "10.00".
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(price);
    }

    /**
     * @return the country code of the shop's address, the default country of new addresses
     */
    public static String getDefaultCountryString() {
        GBCommerceBaseInfos infos = getCommerceInfos();
        if (infos != null && infos.commerce_address != null && Utils.isStringValid(infos.commerce_address.country)) {
            return infos.commerce_address.country;
        }
        // Falls back on the device locale, whose country can be empty.
        return Locale.getDefault().getCountry();
    }

    /**
     * Label of the taxes line of order totals: prices include taxes unless the shop says otherwise.
     */
    public static String getTaxesModeString() {
        GBCommerceBaseInfos infos = getCommerceInfos();
        // Without infos the label says taxes are included.
        if (infos != null && !infos.taxes_included) {
            return Languages.getLanguageByKey("commerce_checkout_order_taxes_excluded", "Taxes");
        }
        return Languages.getLanguageByKey("commerce_checkout_order_taxes_included", "Including taxes");
    }

    /**
     * @return true when shipping costs are taxed, so the shipping line stands before the taxes line
     */
    public static boolean hasShippingTaxes() {
        GBCommerceBaseInfos infos = getCommerceInfos();
        return infos != null && infos.shipping_taxes;
    }

    /**
     * Fills the tags of a description template with the variant's product.
     */
    public static String replaceTagsInString(GBVariant variant, String template) {
        // The template comes back unchanged, null included, when there is nothing to fill it with.
        if (variant == null || variant.product == null || !Utils.isStringValid(template)) {
            return template;
        }
        return variant.product.replaceTagsInString(template);
    }
}
