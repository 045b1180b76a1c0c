package com.obvizo.v2.core.common.utils.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The answer of a request made by GBNetworkManager: HTTP code, headers and the whole body, read
 * when the request ran (code -1 and an empty body when the request could not be made).
 */
public class HttpResult {

    private final int mHttpCode;
    private final byte[] mBody;
    private final Map<String, List<String>> mHeaders;

    public HttpResult(int httpCode, byte[] body, Map<String, List<String>> headers) {
        mHttpCode = httpCode;
        // A missing body becomes an empty array, so getDownloadStream never wraps null and callers
        // always get a readable stream.
        mBody = body != null ? body : new byte[0];
        // The headers map is stored as given, with no copy and no null check.
        mHeaders = headers;
    }

    public int getHTTPCode() {
        return mHttpCode;
    }

    public boolean is2XX() {
        // True for codes 200 through 299 only; -1, 304 and 404 are all false.
        return mHttpCode >= 200 && mHttpCode < 300;
    }

    /**
     * A fresh stream over the body on each call.
     */
    public InputStream getDownloadStream() {
        return new ByteArrayInputStream(mBody);
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }
}
