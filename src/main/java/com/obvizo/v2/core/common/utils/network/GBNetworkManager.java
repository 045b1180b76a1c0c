/*
 * Sends blocking HTTP requests with HttpURLConnection and tracks whether the device is online.
 * Every public request goes through request, which opens the connection and registers it in
 * mConnections under its URL so disconnectHTTPConnection can stop it. request then applies the
 * timeout, method, headers and optional body, reads the whole response and unregisters the
 * connection. Any exception inside request comes back as an HttpResult with code -1. Connectivity
 * is published through mHasNetworkConnectionLiveData, which is seeded when the singleton is built
 * and updated by a default-network callback.
 */
package com.obvizo.v2.core.common.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's HTTP client (HttpURLConnection): GET with query parameters, POST of a form, and
 * POST/PUT/PATCH/DELETE with a JSON body, each with optional headers and timeout (-1 = default).
 * Every call blocks and returns an HttpResult with the whole body read.
 */
public class GBNetworkManager {

    private static final String TAG = GBNetworkManager.class.getSimpleName();
    /**
     * In milliseconds, used for both the connect and read timeouts whenever a caller passes zero
     * or less.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    private static GBNetworkManager sInstance;

    /** true while the device has a connected network. */
    public final MutableLiveData<Boolean> mHasNetworkConnectionLiveData = new MutableLiveData<>();

    /** connections in progress, by URL, so that a caller can stop one. */
    private final Map<String, HttpURLConnection> mConnections = new ConcurrentHashMap<>();

    /**
     * Lazy singleton. It is synchronized so two first callers never build two instances, which
     * would register two network callbacks.
     */
    public static synchronized GBNetworkManager instance() {
        if (sInstance == null) sInstance = new GBNetworkManager();
        return sInstance;
    }

    private GBNetworkManager() {
        // postValue delivers later, on the main thread. Until then the live data holds null, which
        // is why hasNetwork falls back to asking the ConnectivityManager.
        mHasNetworkConnectionLiveData.postValue(isNetworkAvailable());
        ConnectivityManager cm = getConnectivityManager();
        if (cm != null) {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    mHasNetworkConnectionLiveData.postValue(true);
                }

                @Override
                public void onLost(Network network) {
                    // Losing one network may just mean switching to another, such as Wi-Fi to
                    // mobile, so the state is read again instead of being set to false.
                    mHasNetworkConnectionLiveData.postValue(isNetworkAvailable());
                }
            });
        }
    }

    private static ConnectivityManager getConnectivityManager() {
        Context context = GBApplication.getAppContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline.
        return info != null && info.isConnected();
    }

    public boolean hasNetwork() {
        Boolean value = mHasNetworkConnectionLiveData.getValue();
        return value != null ? value : isNetworkAvailable();
    }

    /*************************************************************************/
    // requests
    /*************************************************************************/

    public HttpResult get(String url, Map<String, String> params) {
        return get(url, params, null, -1);
    }

    public HttpResult get(String url, Map<String, String> params, Map<String, String> headers, int timeout) {
        // The query is added before request runs, so the key in mConnections is the URL with its
        // query. disconnectHTTPConnection needs that full URL to find the connection.
        return request("GET", withQuery(url, params), headers, null, null, timeout);
    }

    /** POST of form parameters (application/x-www-form-urlencoded). */
    public HttpResult post(String url, Map<String, String> params) {
        // Entries with a null key or value are skipped, and spaces encode as "+". For example, {q:
        // "a b"} sends "q=a+b". This call sends no extra headers and uses the default timeout.
        String form = encodeParams(params);
        return request("POST", url, null, form.getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded; charset=UTF-8", -1);
    }

    public HttpResult postWithJson(String url, JSONObject json) {
        return postWithJson(url, json, null, -1);
    }

    public HttpResult postWithJson(String url, JSONObject json, Map<String, String> headers, int timeout) {
        return requestWithJson("POST", url, json, headers, timeout);
    }

    public HttpResult putWithJson(String url, JSONObject json, Map<String, String> headers, int timeout) {
        return requestWithJson("PUT", url, json, headers, timeout);
    }

    public HttpResult patchWithJson(String url, JSONObject json, Map<String, String> headers, int timeout) {
        return requestWithJson("PATCH", url, json, headers, timeout);
    }

    /** DELETE, with a JSON body when json is not null. */
    public HttpResult deleteWithJson(String url, JSONObject json, Map<String, String> headers, int timeout) {
        return requestWithJson("DELETE", url, json, headers, timeout);
    }

    /** Stops the request in progress for this URL, if any. */
    public void disconnectHTTPConnection(String url) {
        if (url == null) return;
        // Only the connection last registered for this URL can be reached. A second request to the
        // same URL replaces the first one's entry.
        HttpURLConnection connection = mConnections.remove(url);
        if (connection != null) connection.disconnect();
    }

    /*************************************************************************/
    // private
    /*************************************************************************/

    private HttpResult requestWithJson(String method, String url, JSONObject json, Map<String, String> headers, int timeout) {
        // A null json sends no body and therefore no Content-Type, so deleteWithJson without json
        // is a plain DELETE.
        byte[] body = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
        return request(method, url, headers, body, "application/json; charset=UTF-8", timeout);
    }

    private HttpResult request(String method, String url, Map<String, String> headers, byte[] body,
                               String contentType, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            mConnections.put(url, connection);
            // For example, -1 gives 30000 ms and 5000 stays 5000 ms.
            int effectiveTimeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
            connection.setConnectTimeout(effectiveTimeout);
            connection.setReadTimeout(effectiveTimeout);
            // The method must be set before anything connects; setRequestMethod fails once the
            // connection is open.
            setMethod(connection, method);
            // Set before the caller's headers, so a caller's own "Accept" replaces it.
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so the body's type always wins over a
                // Content-Type passed in headers. setDoOutput must come before getOutputStream.
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // This sends the request and blocks until the status line arrives or the timeout
            // expires.
            int code = connection.getResponseCode();
            // For 4xx and 5xx responses the body comes from the error stream. That stream may be
            // null, in which case readAll returns an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResult(code, readAll(in), connection.getHeaderFields());
        } catch (Exception e) {
            // A malformed URL, a timeout, an I/O error or an unknown method all end here with code
            // -1, a null body and null headers.
            Log.w(TAG, method + " " + url + " failed: " + e);
            return new HttpResult(-1, null, null);
        } finally {
            if (connection != null) {
                // The two-argument remove drops the entry only while it still maps to this
                // connection, so a newer request to the same URL keeps its own entry.
                mConnections.remove(url, connection);
                connection.disconnect();
            }
        }
    }

    /**
     * HttpURLConnection of the JDK refuses PATCH: there it goes as a POST carrying
     * X-HTTP-Method-Override: PATCH.
     */
    private static void setMethod(HttpURLConnection connection, String method) throws ProtocolException {
        try {
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            // Falls back to POST and names the real method in X-HTTP-Method-Override, which only
            // works if the server honours that header.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-HTTP-Method-Override", method);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) return url;
        return url + (url.contains("?") ? "&" : "?") + encodeParams(params);
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) return "";
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() == null || param.getValue() == null) continue;
                if (builder.length() > 0) builder.append('&');
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Java requires every runtime to support UTF-8, so this line is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
