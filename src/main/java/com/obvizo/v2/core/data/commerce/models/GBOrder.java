/*
 * Builds an order from backend JSON in one constructor pass: scalars, pricing details, line items,
 * addresses, the chosen and offered shipping methods, shipping types and payment methods. Derived
 * fields are filled during that same pass, and the query methods answer from them:
 * shippingMethodId, shippingType, listShippingMethodIDS and listShippingTypes. Parcelling writes
 * only the raw JSON text kept by the base class and rebuilds the order by running the constructor
 * again. Fields changed after construction, such as toUpdateOnServer, are not carried across.
 */
package com.obvizo.v2.core.data.commerce.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.core.users.data.GBCustomerAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An order: JSON {"id", "order_number", "currency" (ISO code), "status" ("ONGOING", "PENDING", "PAID", "SHIPPED",
 * "DELIVERED", "CANCELED"), "user_id", "email", "first_name", "last_name", "phone", "company",
 * "vat_number", "customer_note", "promo_code", "ready_to_pay", "accept_terms", "subtotal",
 * "shipping_cost", "discount", "total", "pricing_details": {"tax_amount", "discount",
 * "shipping": {"tax_amount"}}, "items": [GBVariantOrder], "shipping_address",
 * "billing_address" (GBCustomerAddress), "shipping_address_id", "shipping_method":
 * GBShippingMethod, "available_shipping_methods": [GBShippingMethod], "available_shipping_types":
 * [type names], "available_payment_methods": GBPaymentServicesInfo, "created_at" (ISO date-time),
 * "payment_method" (the service name it was paid with)}.
 * Parcelled as its JSON.
 */
public class GBOrder extends AbsCommerceBaseModel implements Parcelable {

    /**
     * getStatusType maps the status text onto these values; any other text gives UNKNOWN.
     */
    public enum StatusType {
        ONGOING, PENDING, PAID, SHIPPED, DELIVERED, CANCELED, UNKNOWN
    }

    public static class PricingDetails implements Serializable {
        /**
         * -1 marks a tax amount the JSON did not give, telling it apart from a real zero.
         */
        public double taxAmount = -1;
        public double discount;
        /**
         * Created up front, so shipping.tax_amount reads 0 when pricing_details has no shipping
         * object.
         */
        public ShippingPricing shipping = new ShippingPricing();

        public double getTaxAmount() {
            return taxAmount;
        }
    }

    public static class ShippingPricing implements Serializable {
        public double tax_amount;
    }

    public String orderNumber;
    public String currency;
    public String status;
    public String userId;
    public String email;
    public String firstName;
    public String lastName;
    public String phone;
    public String company;
    public String vatNumber;
    public String customerNote;
    public String promoCode;
    public boolean readyToPay;
    public boolean acceptTerms;
    /**
     * -1 marks a missing subtotal, as opposed to a zero one; the constructor applies the same
     * fallback.
     */
    public double subtotal = -1;
    public double shippingCost;
    public double discount;
    public double total;
    public PricingDetails pricingDetails;
    public List<GBVariantOrder> items = new ArrayList<>();
    public GBCustomerAddress shippingAddress;
    public GBCustomerAddress billingAddress;
    public String shippingAddressId;
    public GBShippingMethod shippingMethod;
    public String shippingMethodId;
    /**
     * Stays UNKNOWN unless a shipping_method object is parsed.
     */
    public GBShippingMethod.ShippingType shippingType = GBShippingMethod.ShippingType.UNKNOWN;
    public List<GBShippingMethod> availableShippingMethods = new ArrayList<>();
    /**
     * Ids of availableShippingMethods in the same order; isSelectedShippingMethodValid looks ids
     * up here.
     */
    public List<String> listShippingMethodIDS = new ArrayList<>();
    public List<String> availableShippingTypes;
    /**
     * One entry per string of availableShippingTypes, mapped through ShippingType.getType.
     */
    public List<GBShippingMethod.ShippingType> listShippingTypes = new ArrayList<>();
    public GBPaymentServicesInfo availablePaymentMethods;
    public String createdAt;
    /** UNKNOWN while it is not paid */
    public GBPaymentServicesInfo.PaymentType paymentMethod;
    /** local: the user changed fields that are not sent yet */
    public boolean toUpdateOnServer;

    /**
     * json must be non-null: the base constructor tolerates null, but the direct calls on json
     * below do not.
     */
    public GBOrder(JSONObject json) {
        super(json);
        orderNumber = optString(json, "order_number");
        currency = optString(json, "currency");
        status = optString(json, "status");
        userId = optString(json, "user_id");
        email = optString(json, "email");
        firstName = optString(json, "first_name");
        lastName = optString(json, "last_name");
        phone = optString(json, "phone");
        company = optString(json, "company");
        vatNumber = optString(json, "vat_number");
        customerNote = optString(json, "customer_note");
        promoCode = optString(json, "promo_code");
        readyToPay = json.optBoolean("ready_to_pay");
        acceptTerms = json.optBoolean("accept_terms");
        subtotal = json.optDouble("subtotal", -1);
        shippingCost = json.optDouble("shipping_cost", 0);
        discount = json.optDouble("discount", 0);
        total = json.optDouble("total", 0);
        JSONObject jsonPricing = json.optJSONObject("pricing_details");
        if (jsonPricing != null) {
            pricingDetails = new PricingDetails();
            pricingDetails.taxAmount = jsonPricing.optDouble("tax_amount", -1);
            pricingDetails.discount = jsonPricing.optDouble("discount", 0);
            JSONObject jsonShipping = jsonPricing.optJSONObject("shipping");
            if (jsonShipping != null) pricingDetails.shipping.tax_amount = jsonShipping.optDouble("tax_amount", 0);
        }
        JSONArray jsonItems = json.optJSONArray("items");
        if (jsonItems != null) {
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.optJSONObject(i);
                if (jsonItem != null) items.add(new GBVariantOrder(jsonItem));
            }
        }
        JSONObject jsonShippingAddress = json.optJSONObject("shipping_address");
        // An empty object counts as no address, so the field stays null rather than holding a
        // blank GBCustomerAddress.
        if (jsonShippingAddress != null && jsonShippingAddress.length() > 0) shippingAddress = new GBCustomerAddress(jsonShippingAddress);
        JSONObject jsonBillingAddress = json.optJSONObject("billing_address");
        if (jsonBillingAddress != null && jsonBillingAddress.length() > 0) billingAddress = new GBCustomerAddress(jsonBillingAddress);
        shippingAddressId = optString(json, "shipping_address_id");
        JSONObject jsonMethod = json.optJSONObject("shipping_method");
        if (jsonMethod != null) {
            // Each shipping method is parsed with the order's currency, which is why currency is
            // read near the top.
            shippingMethod = new GBShippingMethod(jsonMethod, currency);
            // Without a shipping_method object, the selection id stays null and the type stays
            // UNKNOWN.
            shippingMethodId = shippingMethod.id;
            shippingType = shippingMethod.shippingType;
        }
        JSONArray jsonMethods = json.optJSONArray("available_shipping_methods");
        if (jsonMethods != null) {
            for (int i = 0; i < jsonMethods.length(); i++) {
                JSONObject jsonAvailable = jsonMethods.optJSONObject(i);
                // Entries that are not objects are skipped in both lists, so listShippingMethodIDS
                // matches availableShippingMethods index for index.
                if (jsonAvailable == null) continue;
                GBShippingMethod method = new GBShippingMethod(jsonAvailable, currency);
                availableShippingMethods.add(method);
                listShippingMethodIDS.add(method.id);
            }
        }
        // optStringList returns an empty list, never null, so the loop below needs no null check.
        availableShippingTypes = optStringList(json, "available_shipping_types");
        for (String type : availableShippingTypes) listShippingTypes.add(GBShippingMethod.ShippingType.getType(type));
        JSONObject jsonPayment = json.optJSONObject("available_payment_methods");
        // An empty JSON object is parsed when the key is missing, so availablePaymentMethods is
        // set even then.
        availablePaymentMethods = new GBPaymentServicesInfo(jsonPayment != null ? jsonPayment : new JSONObject());
        createdAt = optString(json, "created_at");
        // A missing or JSON-null payment_method passes null to getTypeByName.
        paymentMethod = GBPaymentServicesInfo.PaymentType.getTypeByName(optString(json, "payment_method"));
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public StatusType getStatusType() {
        // Matching ignores case, so "paid" gives PAID. A null status gives UNKNOWN, since
        // equalsIgnoreCase(null) is false.
        for (StatusType type : StatusType.values()) {
            if (type.name().equalsIgnoreCase(status)) return type;
        }
        return StatusType.UNKNOWN;
    }

    public List<GBVariantOrder> getItems() {
        return items;
    }

    public PricingDetails getPricingDetails() {
        return pricingDetails;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public double getTotal() {
        return total;
    }

    public String getShippingMethodId() {
        return shippingMethodId;
    }

    public GBShippingMethod.ShippingType getShippingType() {
        return shippingType;
    }

    public boolean hasShippingMethods() {
        return !availableShippingMethods.isEmpty();
    }

    public boolean hasShippingMethodSelected() {
        return shippingMethodId != null && !shippingMethodId.isEmpty();
    }

    /** true when the selected shipping method is one the order offers. */
    public boolean isSelectedShippingMethodValid() {
        // Example: shippingMethodId "a" with offered ids ["b", "c"] gives false, even though a
        // method is selected.
        return hasShippingMethodSelected() && listShippingMethodIDS.contains(shippingMethodId);
    }

    public boolean hasShippingTypes() {
        return !listShippingTypes.isEmpty();
    }

    public List<GBShippingMethod> getShippingMethodsWithShippingType(GBShippingMethod.ShippingType type) {
        List<GBShippingMethod> methods = new ArrayList<>();
        for (GBShippingMethod method : availableShippingMethods) {
            // Enum values are compared by identity; each method whose type matches is kept, in
            // offered order.
            if (method.shippingType == type) methods.add(method);
        }
        return methods;
    }

    public boolean hasShippingMethodsWithShippingType(GBShippingMethod.ShippingType type) {
        return !getShippingMethodsWithShippingType(type).isEmpty();
    }

    /** The delivery slots of the offered shipping method with that id, or null. */
    public List<GBDeliverySlots> getDeliverySlotsForShippingMethod(String shippingMethodId) {
        for (GBShippingMethod method : availableShippingMethods) {
            // The first matching method wins. No match or a null id returns null, not an empty
            // list.
            if (method.id != null && method.id.equals(shippingMethodId)) return method.deliverySlots;
        }
        return null;
    }

    public boolean hasPaymentMethods() {
        // An empty services list counts as no payment methods.
        return availablePaymentMethods != null && !availablePaymentMethods.getServices().isEmpty();
    }

    /*************************************************************************/
    // Parcelable
    /*************************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw JSON text is written, or "{}" when there is none, so createFromParcel
        // always has text to parse.
        dest.writeString(itemJsonString != null ? itemJsonString : "{}");
    }

    public static final Creator<GBOrder> CREATOR = new Creator<GBOrder>() {
        @Override
        public GBOrder createFromParcel(Parcel source) {
            try {
                // Runs the constructor again on the stored text, so every derived field is
                // recomputed from the JSON.
                return new GBOrder(new JSONObject(source.readString()));
            } catch (JSONException e) {
                // Unparsable text gives an order built from an empty object: null strings,
                // subtotal -1, empty lists and UNKNOWN shipping type.
                return new GBOrder(new JSONObject());
            }
        }

        @Override
        public GBOrder[] newArray(int size) {
            return new GBOrder[size];
        }
    };
}
