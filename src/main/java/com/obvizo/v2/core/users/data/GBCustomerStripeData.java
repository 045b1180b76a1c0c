/*
 * Parses the customer's payment JSON into a list of saved sources plus the id of the default one,
 * and finds that default among the sources. The constructor fills both fields, the setters replace
 * them, and getDefaultCustomerSource matches the stored id against the id of each source in list
 * order.
 */
package com.obvizo.v2.core.users.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer's saved cards: JSON {"sources": [GBCustomerSource], "default_source": id}.
 */
public class GBCustomerStripeData implements Serializable {

    private List<GBCustomerSource> sources = new ArrayList<>();
    private String defaultSource;

    public GBCustomerStripeData(JSONObject json) {
        // A null JSON leaves an empty source list and a null default id, so the getters are still
        // usable.
        if (json == null) return;
        JSONArray jsonSources = json.optJSONArray("sources");
        if (jsonSources != null) {
            for (int i = 0; i < jsonSources.length(); i++) {
                JSONObject jsonSource = jsonSources.optJSONObject(i);
                // Array entries that are not objects are skipped, so the list can be shorter than
                // the JSON array.
                if (jsonSource != null) sources.add(new GBCustomerSource(jsonSource));
            }
        }
        // isNull is true for a missing key and for a JSON null alike, so both give a Java null
        // here instead of going through optString.
        defaultSource = json.isNull("default_source") ? null : json.optString("default_source");
    }

    public List<GBCustomerSource> getSources() {
        return sources;
    }

    public void setSources(List<GBCustomerSource> sources) {
        // A null list is swapped for an empty one, so getDefaultCustomerSource can loop without a
        // null check.
        this.sources = sources != null ? sources : new ArrayList<GBCustomerSource>();
    }

    /**
     * @return the id of the default source
     */
    public String getDefaultSource() {
        return defaultSource;
    }

    public void setDefaultSource(String defaultSource) {
        this.defaultSource = defaultSource;
    }

    /**
     * @return the default source, or null when there is none among the sources
     */
    public GBCustomerSource getDefaultCustomerSource() {
        if (defaultSource == null) return null;
        for (GBCustomerSource source : sources) {
            // The stored id is the receiver of equals, so a source with a null id never matches.
            // If two sources share the id, the first in the list wins: with default "b" and ids
            // "a", "b", "b", the second source is returned.
            if (defaultSource.equals(source.getId())) return source;
        }
        return null;
    }
}
