package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONObject;

/**
 * A page of a product list, with the total number of products of the list ("count").
 */
public class CatalogListProductsAPIResponse<T extends AbsCommerceBaseModel> extends CommerceAPIResponse<T> {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    protected void readJSONData(JSONObject jsonObject, boolean isList, Class cls) {
        // The parent is read first, since the fallback count below is the size of the list it
        // fills. For example, 20 products without "count" give a count of 20.
        super.readJSONData(jsonObject, isList, cls);
        // Without "count" the page itself is all that is known.
        setCount(jsonObject.optInt("count", getListDataResponse().size()));
    }
}
