/*
 * Holds the option-value combinations a product is sold in and finds those matching a shopper's
 * choice. Each JSON object becomes a GBProductCombination mapping option id to value in key order,
 * while non-object entries and a null array give fewer or no combinations. Both lookups test a
 * combination against every selected pair and need an exact, case-sensitive value match, so a
 * selection naming an option the combination lacks excludes it, and an empty selection matches
 * every combination.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The option combinations a product exists in (one per variant): JSON array of objects
 * {option id: value}.
 */
public class GBProductCombinations implements Serializable {

    /**
     * Filled only by the constructor and never null.
     */
    private final List<GBProductCombination> listCombinations = new ArrayList<>();

    public GBProductCombinations(JSONArray json) {
        if (json == null) return;
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonCombination = json.optJSONObject(i);
            if (jsonCombination != null) listCombinations.add(new GBProductCombination(jsonCombination));
        }
    }

    public List<GBProductCombination> getListCombinations() {
        return listCombinations;
    }

    /**
     * @return the combinations that have every value of the selection
     */
    public List<GBProductCombination> getCombinationsForOptionsSelection(List<GBVariantSelectedOption> selection) {
        List<GBProductCombination> result = new ArrayList<>();
        for (GBProductCombination combination : listCombinations) {
            boolean matches = true;
            for (GBVariantSelectedOption selected : selection) {
                // Looks the value up by the selected option's id, so each selected entry must
                // carry an option whose id equals a key of the combination objects.
                String value = combination.getOptionidToValueMap().get(selected.option.getId());
                if (value == null || !value.equals(selected.label)) {
                    matches = false;
                    break;
                }
            }
            if (matches) result.add(combination);
        }
        return result;
    }

    /**
     * @return the first combination having every value of the selection (option id to value),
     * or null
     */
    public GBProductCombination getFirstCombinationMatchOptionSelection(Map<String, String> selection) {
        // Returns on the first match in array order: with selection {size: M} and combinations
        // [{size: M, color: Red}, {size: M, color: Blue}], the Red one is returned.
        for (GBProductCombination combination : listCombinations) {
            boolean matches = true;
            for (Map.Entry<String, String> selected : selection.entrySet()) {
                String value = combination.getOptionidToValueMap().get(selected.getKey());
                if (value == null || !value.equals(selected.getValue())) {
                    matches = false;
                    break;
                }
            }
            if (matches) return combination;
        }
        return null;
    }

    public static class GBProductCombination implements Serializable {

        private final Map<String, String> optionidToValueMap = new LinkedHashMap<>();

        public GBProductCombination(JSONObject json) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is stored as text, so a numeric 42 becomes "42" and must be compared
                // as such.
                optionidToValueMap.put(key, json.optString(key));
            }
        }

        public Map<String, String> getOptionidToValueMap() {
            return optionidToValueMap;
        }
    }
}
