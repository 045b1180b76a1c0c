package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONObject;

/**
 * A saved payment method of the customer: JSON {"id" (the payment method id), "card"}.
 */
public class GBCustomerSource extends AbsCommerceBaseModel {

    private GBCustomerCard card;

    public GBCustomerSource(JSONObject json) {
        super(json);
        // A null json, or one without a "card" object, leaves card null, which makes isSourceValid
        // false.
        JSONObject jsonCard = json != null ? json.optJSONObject("card") : null;
        if (jsonCard != null) card = new GBCustomerCard(jsonCard);
    }

    public GBCustomerCard getCard() {
        return card;
    }

    /**
     * @return true when the source can be paid with: it has an id and a card
     */
    public boolean isSourceValid() {
        // Both an id and a card are needed: an id alone is not enough to pay with.
        return id != null && !id.isEmpty() && card != null;
    }
}
