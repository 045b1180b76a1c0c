/*
 * Every public overload goes through request, then send, then sendOnce. request decides whether to
 * get a token before sending and whether to resend after a 401. send builds the headers and
 * repeats failed attempts. sendOnce maps the method name onto a GBNetworkManager call. The token
 * is kept in JWTokenManager and read again on each send, so a token refreshed between the two
 * sends is the one the resend carries. The final HttpResult is wrapped in an HttpResultAuth.
 */
package com.obvizo.v2.commerce.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests that carry the JWT: header "JWT" with the current token (an anonymous one is fetched
 * first when there is none) and "JWT-User-Id" with the logged-in user's id. Headers given by the
 * caller (UTM values, or a reset token) are added and win over these. An expired token (401) is
 * refreshed once and the request sent again; the last argument is the number of attempts made
 * when the server cannot be reached or fails (5xx).
 */
public class AuthJWTRequests {

    public static final String HEADER_JWT = "JWT";
    public static final String HEADER_JWT_USER_ID = "JWT-User-Id";

    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String PUT = "PUT";
    private static final String PATCH = "PATCH";
    private static final String DELETE = "DELETE";

    public static HttpResultAuth get(String url, Map<String, String> params) {
        return get(url, params, null, -1, 1);
    }

    public static HttpResultAuth get(String url, Map<String, String> params, Map<String, String> headers, int timeout) {
        return get(url, params, headers, timeout, 1);
    }

    public static HttpResultAuth get(String url, Map<String, String> params, Map<String, String> headers, int timeout, int attempts) {
        return request(GET, url, params, null, headers, timeout, attempts);
    }

    public static HttpResultAuth post(String url, JSONObject body) {
        return post(url, body, null, -1, 1);
    }

    public static HttpResultAuth post(String url, JSONObject body, Map<String, String> headers, int timeout) {
        return post(url, body, headers, timeout, 1);
    }

    public static HttpResultAuth post(String url, JSONObject body, Map<String, String> headers, int timeout, int attempts) {
        return request(POST, url, null, body, headers, timeout, attempts);
    }

    /**
     * put and both delete overloads always make a single attempt.
     */
    public static HttpResultAuth put(String url, JSONObject body, Map<String, String> headers, int timeout) {
        return request(PUT, url, null, body, headers, timeout, 1);
    }

    public static HttpResultAuth patch(String url, JSONObject body) {
        return patch(url, body, null, -1, 1);
    }

    public static HttpResultAuth patch(String url, JSONObject body, Map<String, String> headers, int timeout) {
        return patch(url, body, headers, timeout, 1);
    }

    public static HttpResultAuth patch(String url, JSONObject body, Map<String, String> headers, int timeout, int attempts) {
        return request(PATCH, url, null, body, headers, timeout, attempts);
    }

    public static HttpResultAuth delete(String url, JSONObject body) {
        return delete(url, body, null, -1);
    }

    public static HttpResultAuth delete(String url, JSONObject body, Map<String, String> headers, int timeout) {
        return request(DELETE, url, null, body, headers, timeout, 1);
    }

    private static HttpResultAuth request(String method, String url, Map<String, String> params, JSONObject body,
                                          Map<String, String> headers, int timeout, int attempts) {
        // A JWT header from the caller turns off both the early token fetch and the 401 refresh,
        // since putAll would put the caller's token over any refreshed one anyway.
        boolean ownToken = headers != null && headers.containsKey(HEADER_JWT);
        if (!ownToken && !Utils.isStringValid(JWTokenManager.instance().getCurrentJwToken())) {
            // The refresh result is ignored. If it fails, the request is still sent, without a JWT
            // header.
            refreshToken(false);
        }

        HttpResult result = send(method, url, params, body, headers, timeout, attempts);
        // There is at most one refresh and resend; a second 401 is returned as it is. The first
        // send stops at its 401, but earlier 5xx tries count, so with 3 attempts the sequence 500,
        // 500, 401 followed by three more tries makes 6 requests.
        if (result.getHTTPCode() == 401 && !ownToken && refreshToken(true)) {
            result = send(method, url, params, body, headers, timeout, attempts);
        }
        return new HttpResultAuth(result);
    }

    private static HttpResult send(String method, String url, Map<String, String> params, JSONObject body,
                                   Map<String, String> headers, int timeout, int attempts) {
        Map<String, String> allHeaders = new HashMap<>();
        // The token is read here rather than in request, so the resend after a refresh carries the
        // new token.
        String token = JWTokenManager.instance().getCurrentJwToken();
        if (Utils.isStringValid(token)) {
            allHeaders.put(HEADER_JWT, token);
        }
        if (GBAppUser.instance().isValid()) {
            allHeaders.put(HEADER_JWT_USER_ID, GBAppUser.instance().getUserId());
        }
        if (headers != null) {
            // putAll runs last, so caller headers replace the token and the user id when their
            // names match.
            allHeaders.putAll(headers);
        }

        HttpResult result = null;
        // An attempts value of 0 or less still sends once.
        for (int attempt = 0; attempt < Math.max(1, attempts); attempt++) {
            result = sendOnce(method, url, params, body, allHeaders, timeout);
            // Any code from 1 to 499 ends the loop, 4xx included. A code of 0 or less, or 500 and
            // up, is tried again, and the last result is kept: 503, 503, 503 with 3 attempts
            // returns the third 503.
            if (result.getHTTPCode() > 0 && result.getHTTPCode() < 500) break;
        }
        return result;
    }

    private static HttpResult sendOnce(String method, String url, Map<String, String> params, JSONObject body,
                                       Map<String, String> headers, int timeout) {
        GBNetworkManager network = GBNetworkManager.instance();
        switch (method) {
            case POST:
                return network.postWithJson(url, body, headers, timeout);
            case PUT:
                return network.putWithJson(url, body, headers, timeout);
            case PATCH:
                return network.patchWithJson(url, body, headers, timeout);
            case DELETE:
                return network.deleteWithJson(url, body, headers, timeout);
            default:
                return network.get(url, params, headers, timeout);
        }
    }

    /**
     * Gets a new token: the user's when logged in (an anonymous one if that fails), else an
     * anonymous one.
     * @param expired true when the current token was refused
     */
    private static boolean refreshToken(boolean expired) {
        GBApiUserManager userManager = GBApiUserManager.instance();
        // Only the commerce user manager can refresh. With any other manager this returns false,
        // and request returns the 401 unchanged.
        if (!(userManager instanceof GBApiCommerceUserManager)) return false;
        GBApiCommerceUserManager commerceUserManager = (GBApiCommerceUserManager) userManager;
        // A user token refresh is tried only when a token was refused and the user is logged in.
        // The fetch made because no token exists always goes straight to an anonymous token.
        if (expired && userManager.isLoggedIn() && commerceUserManager.doRefreshTokenSync()) {
            return true;
        }
        return commerceUserManager.doRefreshAnonymJWToken();
    }
}
