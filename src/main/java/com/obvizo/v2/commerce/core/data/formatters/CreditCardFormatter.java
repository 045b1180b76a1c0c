/*
 * Builds display strings for a saved customer card: a three-line block of brand name, masked
 * number and expiry, or a single masked-number line. Each method returns an empty string for a
 * null card. The brand name comes from the StripeUtils read-only card map, looked up either by the
 * card's display brand or by a brand key passed in.
 */
package com.obvizo.v2.commerce.core.data.formatters;

import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.core.users.data.GBCustomerCard;

public class CreditCardFormatter {

    public static String getFormattedCardInfo(GBCustomerCard card) {
        if (card == null) {
            return "";
        }
        String cardNumberDigits = "****-" + card.getLast4();
        // Month and year are joined as the getters return them, with a slash and no padding added.
        String date = card.getExpMonth() + "/" + card.getExpYear();
        String type = StripeUtils.INSTANCE.getSTRIPE_CARDS_READ_ONLY().get(card.getDisplayBrand());

        return String.format("%s\n%s\n%s", type, cardNumberDigits, date);
    }

    public static String getFormattedCardInfo(GBCustomerCard card, String brand) {
        if (card == null) {
            return "";
        }
        String cardNumberDigits = "****-" + card.getLast4();
        String date = card.getExpMonth() + "/" + card.getExpYear();
        String type = StripeUtils.INSTANCE.getSTRIPE_CARDS_READ_ONLY().get(brand);

        return String.format("%s\n%s\n%s", type, cardNumberDigits, date);
    }

    public static String getOneLineCardInfo(GBCustomerCard card) {
        if (card == null) {
            return "";
        }
        return "****-" + card.getLast4();
    }
}
