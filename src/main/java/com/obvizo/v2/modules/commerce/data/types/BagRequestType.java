package com.obvizo.v2.modules.commerce.data.types;

/**
 * The HTTP method of a bag request: PUT sets a line, PATCH changes it.
 */
public enum BagRequestType {
    /**
     * The constant names are the HTTP method names as written.
     */
    PUT,
    PATCH
}
