/*
 * Builds the commerce models directly from JSON objects and checks the fields and helpers derived
 * from them. It covers a variant with its nested product, a bag, an order with shipping and
 * payment data, and two small response objects. The VARIANT string is reused whole inside the bag
 * item, so both tests read the same stock and options.
 */
package com.obvizo.v2.core.data.commerce.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The shop's models read the JSON of /work/notes/json-models.md. */
@RunWith(RobolectricTestRunner.class)
public class CommerceModelsTest {

    /**
     * The variant has stock 2 and option values size M and colour Red. Its product's combinations
     * are S/Blue and M/Red, and the tests below rely on these values.
     */
    private static final String VARIANT = "{\"id\": 11, \"price\": 20.5, \"compare_at\": 25, \"stock\": 2,"
            + " \"media\": {\"id\": \"m1\", \"url\": \"https://media.example/p1.jpg\"},"
            + " \"option_values\": [{\"option\": {\"id\": \"size\", \"name\": \"Size\"}, \"label\": \"M\"},"
            + "                   {\"option\": {\"id\": \"color\", \"name\": \"Color\"}, \"label\": \"Red\"}],"
            + " \"product\": {\"id\": \"p1\", \"title\": \"Shirt\", \"summary\": \"Soft\", \"url\": \"https://shop.example/shirt\","
            + "   \"description\": \"<p>x</p><img src=\\\"https://media.example/d1.jpg\\\">\", \"collections\": [\"c1\"],"
            + "   \"slides\": [{\"id\": \"m1\", \"url\": \"https://media.example/p1.jpg\"}],"
            + "   \"options\": [{\"id\": \"size\", \"name\": \"Size\", \"values\": [\"S\", \"M\"]},"
            + "                 {\"id\": \"color\", \"name\": \"Color\", \"values\": [\"Red\", \"Blue\"]}],"
            + "   \"combinations\": [{\"size\": \"S\", \"color\": \"Blue\"}, {\"size\": \"M\", \"color\": \"Red\"}]}}";

    @Test
    public void variantAndProduct() throws Exception {
        GBVariant variant = new GBVariant(new JSONObject(VARIANT));
        // The numeric JSON id is exposed as the string "11".
        assertEquals("11", variant.id);
        assertEquals(20.5, variant.price, 0);
        assertEquals(25, variant.compareAt, 0);
        assertTrue(variant.hasStock());
        // Option labels are joined with " / " in option_values order, and the RTL text reverses
        // that order.
        assertEquals("M / Red", variant.optionsText);
        assertEquals("Red / M", variant.selectedOptionsTextInRTL);
        // The share URL is the product URL with the variant id added as a query parameter.
        assertEquals("https://shop.example/shirt?variant=11", variant.getVariantShareUrl("s1"));
        GBProduct product = variant.getProduct();
        assertEquals("p1", product.id);
        assertEquals("c1", product.getCollectionIdFromIndex(0));
        // Image sources are pulled out of the description HTML. JSONArray escapes slashes as \/,
        // which replace undoes before comparing.
        assertEquals("[\"https://media.example/d1.jpg\"]", new org.json.JSONArray(product.getDescriptionListImages()).toString().replace("\\/", "/"));
        assertEquals(2, product.mapOptions.get("color").getValues().size());
        // The two tags are replaced by the product title and summary.
        assertEquals("Shirt: Soft", product.replaceTagsInString("[PRODUCT_TITLE]: [PRODUCT_SHORTDESC]"));
        assertTrue(product.getMainThumbnail(com.obvizo.v2.data.SettingsConstants.ThumbFormat.SQUARE,
                com.obvizo.v2.CommonConstants.ImageSize.ORIGINAL).startsWith("https://media.example/p1.jpg?format=square"));
        Map<String, String> selection = new HashMap<>();
        selection.put("size", "S");
        // With only size S selected, the first matching combination is S/Blue, so its colour is
        // Blue.
        assertEquals("Blue", product.combinations.getFirstCombinationMatchOptionSelection(selection).getOptionidToValueMap().get("color"));
        // The first option value alone, size M, matches only the M/Red combination.
        assertEquals(1, product.combinations.getCombinationsForOptionsSelection(variant.option_values.subList(0, 1)).size());
    }

    @Test
    public void bagStock() throws Exception {
        GBBag bag = new GBBag(new JSONObject("{\"id\": \"b1\", \"subtotal\": 41, \"items\": [{\"id\": \"i1\", \"quantity\": 2,"
                + " \"total_price\": 41, \"variant\": " + VARIANT + "}]}"));
        assertEquals(41, bag.subtotalValue, 0);
        assertEquals(2, bag.items.get(0).getQuantity());
        // The bag already holds 2 of variant 11, which has stock 2, so no more can be added. A
        // variant id absent from the bag still reports room.
        assertFalse(bag.hasVariantMoreStock("11"));
        assertTrue(bag.hasVariantMoreStock("12"));
        assertEquals(2, bag.getJsonOrderItems().getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void orderShippingAndPayment() throws Exception {
        // The order selects s2, which is among its available methods, so the selection counts as
        // valid and its type PICKUP becomes the order's shipping type.
        GBOrder order = new GBOrder(new JSONObject("{\"id\": \"o1\", \"order_number\": \"1001\", \"status\": \"PAID\","
                + " \"subtotal\": 41, \"total\": 46, \"pricing_details\": {\"tax_amount\": 7, \"shipping\": {\"tax_amount\": 1}},"
                + " \"shipping_method\": {\"id\": \"s2\", \"shipping_type\": \"PICKUP\"},"
                + " \"available_shipping_methods\": [{\"id\": \"s1\", \"name\": \"Post\", \"price\": 5, \"shipping_type\": \"TRANSPORT\"},"
                + "   {\"id\": \"s2\", \"name\": \"Shop\", \"shipping_type\": \"PICKUP\", \"delivery_slots\": [{\"id\": \"d1\", \"date\": \"2026-12-20\", \"available\": true}]}],"
                + " \"available_shipping_types\": [\"TRANSPORT\", \"PICKUP\"],"
                + " \"available_payment_methods\": {\"services\": [\"stripe\", \"paypal\"]}}"));
        assertEquals(GBOrder.StatusType.PAID, order.getStatusType());
        assertTrue(order.isSelectedShippingMethodValid());
        assertEquals(GBShippingMethod.ShippingType.PICKUP, order.getShippingType());
        // Filtering by TRANSPORT keeps only s1, and only s2 carries delivery slots.
        assertEquals(1, order.getShippingMethodsWithShippingType(GBShippingMethod.ShippingType.TRANSPORT).size());
        assertEquals(1, order.getDeliverySlotsForShippingMethod("s2").size());
        // Service names map to PaymentType values in their JSON order, so index 1 is PAYPAL.
        assertEquals(GBPaymentServicesInfo.PaymentType.PAYPAL, order.availablePaymentMethods.getServices().get(1));
        // The tax amount comes from pricing_details itself (7), not from the nested shipping entry
        // (1).
        assertEquals(7, order.getPricingDetails().getTaxAmount(), 0);
        assertNull(order.shippingAddress);

        android.os.Parcel parcel = android.os.Parcel.obtain();
        order.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 after writing. Otherwise createFromParcel would
        // start reading at the end of the data.
        parcel.setDataPosition(0);
        assertEquals("1001", GBOrder.CREATOR.createFromParcel(parcel).getOrderNumber());

        GBPaymentResponse payment = new GBPaymentResponse(new JSONObject("{\"status\": \"success\", \"order_num\": \"1001\"}"));
        assertEquals(GBPaymentResponse.PaymentStatus.SUCCESS, payment.status);
        GBCommerceBaseInfos infos = new GBCommerceBaseInfos(new JSONObject("{\"currency\": \"EUR\", \"company_visibility\": \"mandatory\"}"));
        assertEquals(GBCommerceBaseInfos.FieldVisibility.MANDATORY, infos.company_visibility);
        // The date-time format object is present even though the JSON sets none.
        assertNotNull(infos.gbCommerceDateTimeFormat);
    }
}
