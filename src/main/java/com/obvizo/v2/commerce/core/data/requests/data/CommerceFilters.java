package com.obvizo.v2.commerce.core.data.requests.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter values chosen on a catalog section, by option name.
 */
public class CommerceFilters {

    /**
     * Insertion order keeps the query's option order stable. Re-putting a kept option keeps its
     * place; a removed and re-added option goes last.
     */
    private final Map<String, List<String>> selectedValues = new LinkedHashMap<>();

    public void putOptionValues(String optionName, List<String> values) {
        // A null or empty list removes the option, so no option is ever kept with zero values and
        // the count reflects real choices.
        if (values == null || values.isEmpty()) {
            selectedValues.remove(optionName);
        } else {
            // The list is copied, so later changes to the caller's list do not change the filters.
            selectedValues.put(optionName, new ArrayList<>(values));
        }
    }

    /**
     * @return the number of chosen values, all options together
     */
    public int getFiltersCount() {
        int count = 0;
        for (List<String> values : selectedValues.values()) {
            count += values.size();
        }
        return count;
    }

    /**
     * @return the query of the chosen values, one "option=name:value" per value, URL-encoded
     */
    public String toQParamsString() {
        // {"Color": ["Blue", "Red"]} gives "option=Color:Blue&option=Color:Red". A ':' or '&'
        // inside a name or value is encoded, so the separators stay unambiguous. No choices give
        // "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : selectedValues.entrySet()) {
            for (String value : entry.getValue()) {
                if (sb.length() > 0) sb.append("&");
                sb.append("option=").append(encode(entry.getKey())).append(":").append(encode(value));
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so the unencoded fallback is not reached in
            // practice.
            return value;
        }
    }
}
