/*
 * Builds commerce API URLs for order history, order details, payment services and the aggregator,
 * all scoped by the webzine id. It also handles payment return URLs: getPaymentReturnBaseUrl picks
 * one base to send, and isRedirectionUrlCallback recognizes a URL under any of the candidate
 * bases. User-scoped URLs read the current user id from GBAppUser at call time.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;

public class CommerceAPIUtils {

    /**
     * The base is joined into the format string, then webzine id, user id, page and page size fill
     * the four %s slots. Page 2 with 20 per page ends in ?page=2&per_page=20.
     */
    public static String getListOfOrdersUrl(int page, int numberRequested) {
        return  String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.4/front/checkout/%s/orders/%s/?page=%s&per_page=%s", Settings.getWebzineid(), GBAppUser.instance().getUserId(), page, numberRequested);
    }

    public static String getOrderDetailsUrl(String orderId) {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.4/front/checkout/%s/orders/%s/order/%s/", Settings.getWebzineid(), GBAppUser.instance().getUserId(), orderId);
    }

    public static String getPaymentApiAvailableServicesUrl() {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.4/front/payment/%s/availableServices/", Settings.getWebzineid());
    }

    /**
     * Package-private, and the only builder here that asks getCommerceApiBaseUrl for the true
     * variant.
     */
    static String getAggregatorUrl() {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + "/commerceapi/v1.4/front/%s/aggregate/", Settings.getWebzineid());
    }

    /**
     * Returns the first valid source in a fixed order. Only the CDN, mobile URL and base URL get
     * /payment appended here; the two domain helpers add it themselves.
     */
    public static String getPaymentReturnBaseUrl() {
        //Use the first configured domain, falling back to the base url
        if (Utils.isStringValid(CommonConstants.APP_DOMAIN)) {
            return getCommercePaymentBaseUrl();
        } else if (Utils.isStringValid(CommonConstants.SECONDARY_APP_DOMAIN)) {
            return getCommerceSecondaryPaymentBaseUrl();
        } else if (Utils.isStringValid(Settings.getWhiteLabelCDN())) {
            return Settings.getWhiteLabelCDN() + "/payment";
        } else if (Utils.isStringValid(Settings.getMobileUrl())) {
            return Settings.getMobileUrl() + "/payment";
        } else {
            return Settings.getBaseUrl() + "/payment";
        }
    }

    private static String getCommercePaymentBaseUrl() {
        return (CommonConstants.APP_DOMAIN.startsWith("http") ? "" : "https://") + CommonConstants.APP_DOMAIN + "/payment";
    }

    private static String getCommerceSecondaryPaymentBaseUrl() {
        return (CommonConstants.SECONDARY_APP_DOMAIN.startsWith("http") ? "" : "https://") + CommonConstants.SECONDARY_APP_DOMAIN + "/payment";
    }

    public static boolean isRedirectionUrlCallback(String returnUrl) {

        if (Utils.isStringValid(returnUrl)) {
            // Each base is expanded by GBLinksManager into its variants and matched by prefix, so
            // deeper paths and queries after a base still match. The first two bases already end
            // in /payment, and the last three get it appended before comparing. All five are
            // checked regardless of which one getPaymentReturnBaseUrl would pick, and a null or
            // empty URL returns false.
            ArrayList<String> analyticsList = GBLinksManager.getAllVersionsOfBaseUrl(getCommercePaymentBaseUrl());
            for (String s : analyticsList) {
                if (returnUrl.startsWith(s)){
                    return true;
                }
            }

            ArrayList<String> secondaryUrlList = GBLinksManager.getAllVersionsOfBaseUrl(getCommerceSecondaryPaymentBaseUrl());
            for (String s : secondaryUrlList) {
                if (returnUrl.startsWith(s)){
                    return true;
                }
            }

            ArrayList<String> whiteLabelList = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getWhiteLabelCDN());
            for (String s : whiteLabelList) {
                if (returnUrl.startsWith(s + "/payment")){
                    return true;
                }
            }

            ArrayList<String> mobileList = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getMobileUrl());
            for (String s : mobileList) {
                if (returnUrl.startsWith(s + "/payment")){
                    return true;
                }
            }

            ArrayList<String> baseUrlList = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getBaseUrl());
            for (String s : baseUrlList) {
                if (returnUrl.startsWith(s + "/payment")){
                    return true;
                }
            }
        }
        return false;
    }
}
