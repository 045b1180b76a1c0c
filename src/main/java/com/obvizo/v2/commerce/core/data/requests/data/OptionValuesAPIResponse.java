/*
 * Parses a body in which each key holding a JSON array is a filter option and its elements are
 * that option's values, kept as strings. The map is filled during parsing and then passed to the
 * section's catalog list repository, so getOptionValues returns the same map object that was
 * passed on.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The values each filter option takes in a section's products, {"Color": ["Blue", "Red"], ...};
 * they are handed to the section's catalog list.
 */
public class OptionValuesAPIResponse extends CommerceAPIResponse<AbsCommerceBaseModel> {

    private final String sectionId;
    private final Map<String, List<String>> optionValues = new HashMap<>();

    public OptionValuesAPIResponse(String sectionId) {
        this.sectionId = sectionId;
    }

    public Map<String, List<String>> getOptionValues() {
        return optionValues;
    }

    @Override
    protected void readJSONData(JSONObject jsonObject, boolean isList, Class cls) {
        setJsonResponse(jsonObject);
        Iterator<String> names = jsonObject.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray values = jsonObject.optJSONArray(name);
            // Keys whose value is not an array, such as a number or an object, are skipped instead
            // of failing the whole parse.
            if (values == null) continue;
            List<String> list = new ArrayList<>();
            for (int i = 0; i < values.length(); i++) {
                // optString turns a non-string element into text, so a number 42 is kept as "42".
                list.add(values.optString(i));
            }
            optionValues.put(name, list);
        }
        // Runs on every parse, and uses the same lookup as CatalogViewModel.initialize, with the
        // section id and false.
        CommerceRepository.getInstance().getCatalogListRepositoryData(sectionId, false).postOptionValues(optionValues);
    }
}
