/*
 * Builds the endpoint URLs and request bodies of the user API as strings, maps and JSON objects;
 * it sends nothing itself. Every URL starts with the base plus the current webzine id from
 * Settings, which is read again on each call. Per-user calls then add the me/ segment and a
 * resource path. Body builders pass string pairs through json(). The two builders with non-string
 * values put those extra keys afterwards, and they log instead of throwing if JSONObject refuses a
 * key.
 */
package com.obvizo.v2.commerce.core.users.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLs and bodies of the user API (accounts, addresses, cards, push token), under
 * https://users.service.example/userapi/v2/front/user/{webzine id}/. Calls about the logged-in
 * user go to .../me/..., which the server resolves from the JWT.
 */
public class GBapiUserCommerceRequestUtils {

    /**
     * Tag under which GBLog records a failed JSON put.
     */
    private static final String TAG = "GBapiUserCommerceRequestUtils";
    private static final String USER_API_BASE_URL = "https://users.service.example/userapi/v2/front/user/";

    /**
     * Ends with a slash, so each path appended below starts without one; with a webzine id of 123
     * it yields .../front/user/123/.
     */
    private static String getBaseUrl() {
        return USER_API_BASE_URL + Settings.getWebzineid() + "/";
    }

    /**
     * Per-user prefix; with the same id, getAddressUrl("a1") gives .../user/123/me/addresses/a1/.
     */
    private static String getMeUrl() {
        return getBaseUrl() + "me/";
    }

    /*************************************************************************/
    // URLs
    /*************************************************************************/
    public static String getLoginUrl() {
        return getBaseUrl() + "login/";
    }

    public static String getRegisterUrl() {
        return getBaseUrl() + "register/";
    }

    public static String getLogoutUrl() {
        return getBaseUrl() + "logout/";
    }

    public static String getRefreshTokenUrl() {
        return getBaseUrl() + "token/refresh/";
    }

    public static String getRefreshTokenAnonymUrl() {
        return getBaseUrl() + "token/anonymous/";
    }

    public static String getSendForgotMailUrl() {
        return getBaseUrl() + "password/forgot/";
    }

    /**
     * Names the account by the given id in the path, inserted as given, rather than through me/.
     */
    public static String getResetPasswordUrl(String userId) {
        return getBaseUrl() + "user/" + userId + "/password/reset/";
    }

    /**
     * Returns the same URL as getUpdateUserUrl and getDeleteUserUrl; nothing in these builders
     * tells the three apart.
     */
    public static String getGetUserUrl() {
        return getMeUrl();
    }

    public static String getUpdateUserUrl() {
        return getMeUrl();
    }

    public static String getDeleteUserUrl() {
        return getMeUrl();
    }

    public static String getUpdateCustomerUrl() {
        return getMeUrl() + "customer/";
    }

    public static String getPasswordChangeUrl() {
        return getMeUrl() + "password/";
    }

    public static String getUpdatePushTokenUrl() {
        return getMeUrl() + "push_token/";
    }

    public static String getAddAddressUrl() {
        return getMeUrl() + "addresses/";
    }

    public static String getAddressUrl(String addressId) {
        return getMeUrl() + "addresses/" + addressId + "/";
    }

    public static String getCardsListUrl() {
        return getMeUrl() + "cards/";
    }

    public static String getSetDefaultCardUrl() {
        return getMeUrl() + "cards/default/";
    }

    public static String getDeleteCardUrl(String cardId) {
        return getMeUrl() + "cards/" + cardId + "/";
    }

    public static String getUpdateNetworkUrl() {
        return getMeUrl() + "cards/network/";
    }

    public static String getSetupIntent() {
        return getMeUrl() + "cards/setup_intent/";
    }

    /*************************************************************************/
    // bodies and headers
    /*************************************************************************/

    /**
     * The anonymous token is bound to the app and the device.
     */
    public static Map<String, String> getRefreshTokenAnonymHeaders() {
        // A new map on each call, so a caller may add to it without affecting later requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Webzine-Id", Settings.getWebzineid());
        headers.put("Device-Id", StatsManager.getDeviceUdid());
        return headers;
    }

    /**
     * Form parameters rather than a JSON body, unlike the login and logout builders; since the
     * HashMap is filled directly and not through json(), a null email or jwt is kept as a null
     * value instead of being dropped.
     */
    public static Map<String, String> getHttpParamsForRefreshToken(String email, String jwt) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("token", jwt);
        return params;
    }

    public static JSONObject getJsonParamsForLogin(String email, String password) {
        // Same shape as the register body; both go through json(), so a null password leaves its
        // key out.
        return json("email", email, "password", password);
    }

    public static JSONObject getJsonParamsForRegister(String email, String password) {
        return json("email", email, "password", password);
    }

    public static JSONObject getJsonParamsForLogout(String email, String jwt) {
        return json("email", email, "token", jwt);
    }

    public static JSONObject getJsonParamsForSendForgotMailUrl(String email) {
        return json("email", email);
    }

    public static JSONObject getJsonParamsForPasswordChange(String oldPassword, String newPassword) {
        return json("old_password", oldPassword, "new_password", newPassword);
    }

    public static JSONObject getJsonParamsForUpdatePushToken(String pushToken) {
        // The platform value is fixed, so this builder only ever registers an Android push token.
        return json("token", pushToken, "platform", "android");
    }

    /**
     * @param isBilling true to set the default billing address, false the default shipping one
     */
    public static JSONObject getJsonParamsForUpdateDefaultAddress(String addressId, boolean isBilling) {
        // Exactly one key is written: default_billing_address when isBilling, else
        // default_address; ("a1", true) gives {"default_billing_address":"a1"}, and a null id
        // yields an empty object.
        return json(isBilling ? "default_billing_address" : "default_address", addressId);
    }

    /**
     * The birthday is sent as yyyy-MM-dd, or null when none is given.
     */
    public static JSONObject getJsonParamsForUpdateInfos(String firstName, String lastName, String email, String phone, Calendar birthday) {
        // Each null among these four strings leaves its key out of the body instead of sending
        // null.
        JSONObject json = json("first_name", firstName, "last_name", lastName, "email", email, "phone", phone);
        try {
            // Put directly with JSONObject.NULL because json() would skip a null, and org.json's
            // put with a Java null removes the key; a missing birthday is thus sent as an explicit
            // null. Locale.US keeps ASCII digits whatever the device locale, so 5 March 1990 gives
            // 1990-03-05.
            json.put("birthday", birthday != null
                    ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday.getTime())
                    : JSONObject.NULL);
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    public static JSONObject getJsonParamsForAddAdress(String firstName, String lastName, String company, String vatNumber,
                                                       String street, String extra, String zipcode, String city,
                                                       String country, String state, boolean isShipping) {
        JSONObject json = json("first_name", firstName, "last_name", lastName, "company", company,
                "vat_number", vatNumber, "street", street, "extra", extra, "zipcode", zipcode,
                "city", city, "country", country, "state", state);
        try {
            // The boolean cannot go through json(), which takes only strings, so it is added
            // afterwards and is always present.
            json.put("is_shipping", isShipping);
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    /**
     * Deletions carry no data; the resource is named by the URL.
     */
    public static JSONObject getJsonParamsForDeleteAddress() {
        // A new empty object on each call.
        return new JSONObject();
    }

    public static JSONObject getJsonParamsForSetDefaultCard(String sourceId) {
        return json("source_id", sourceId);
    }

    public static JSONObject getJsonParamsForUpdateNetwork(String paymentMethodId, String network) {
        return json("payment_method", paymentMethodId, "network", network);
    }

    /**
     * Builds an object from key, value pairs; null values are left out.
     */
    private static JSONObject json(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Walks pairs, the key at i and its value at i + 1; the i + 1 < length test drops a
            // trailing key with no value, so ("a", "1", "b") gives {"a":"1"}. A later duplicate
            // key with a non-null value overwrites the earlier one.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] != null) {
                    json.put(keysAndValues[i], keysAndValues[i + 1]);
                }
            }
        } catch (JSONException e) {
            // The catch sits outside the loop, so a failing put stops the loop and the pairs added
            // before it are still returned.
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }
}
