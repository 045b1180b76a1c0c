package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

/**
 * Receives the parsed response of a commerce API request.
 */
public interface CommerceAPIManagerListener<T extends AbsCommerceBaseModel> {
    /**
     * The response carries either data or an error; check isSuccess before reading the data.
     */
    void onRequestResponse(CommerceAPIResponse<T> response);
}
