package com.obvizo.v2.core.common.utils.network;

import org.json.JSONObject;

/**
 * The answer of an authenticated request: HTTP code and the body already parsed as JSON (an empty
 * object when the body is not a JSON object).
 */
public class HttpResultAuth {

    private final int mHttpCode;
    private final JSONObject mJsonBody;

    public HttpResultAuth(int httpCode, JSONObject jsonBody) {
        mHttpCode = httpCode;
        // A missing JSON body becomes an empty object, so getJsonBody never returns null.
        mJsonBody = jsonBody != null ? jsonBody : new JSONObject();
    }

    public HttpResultAuth(HttpResult result) {
        this(result.getHTTPCode(), parse(result));
    }

    private static JSONObject parse(HttpResult result) {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            java.io.InputStream in = result.getDownloadStream();
            // The body is copied through a 4 KB buffer until the stream reports no more bytes.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            // The bytes are decoded as UTF-8 and must form a JSON object.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // An empty, non-JSON or array body gives an empty object, while the HTTP code is still
            // kept.
            return new JSONObject();
        }
    }

    public int getHTTPCode() {
        return mHttpCode;
    }

    public boolean is2XX() {
        return mHttpCode >= 200 && mHttpCode < 300;
    }

    public JSONObject getJsonBody() {
        return mJsonBody;
    }
}
