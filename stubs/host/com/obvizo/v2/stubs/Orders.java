package com.obvizo.v2.stubs;

import static com.obvizo.v2.stubs.Backend.error;
import static com.obvizo.v2.stubs.Backend.json;
import static com.obvizo.v2.stubs.Backend.list;
import static com.obvizo.v2.stubs.Backend.map;
import static com.obvizo.v2.stubs.Backend.money;
import static com.obvizo.v2.stubs.Backend.num;
import static com.obvizo.v2.stubs.Backend.str;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not app code): the backend's orders and payments. An order is made from a bag, takes
 * its addresses, shipping method, delivery slot, promo code and terms through PATCHes, and its
 * totals (shipping, discount, taxes) are computed here; it is paid with one of the shop's payment
 * services (Stripe's intents, PayPal's and MercadoPago's approval pages, sandbox, offline), and a
 * paid order takes the items out of the stock and empties its bag.
 */
final class Orders {
    private static final String API = "/commerceapi/v1\\.4/front";
    private final Backend b;

    Orders(Backend backend) { this.b = backend; }

    Map<String, Object> order(String id) { return b.orders.get(id); }

    List<Object> shippingMethods() { return list(b.seed.get("shipping_methods")); }

    Map<String, Object> shippingMethod(String id) {
        for (Object o : shippingMethods()) if (id != null && id.equals(str(map(o).get("id")))) return map(o);
        return null;
    }

    /** The delivery slots of a method: the next three days, at its slot hours. */
    List<Object> slots(Map<String, Object> method) {
        List<Object> out = new ArrayList<>();
        if (!Boolean.TRUE.equals(method.get("delivery_slots"))) return out;
        LocalDate day = LocalDate.now().plusDays(1);
        for (int d = 0; d < 3; d++, day = day.plusDays(1)) {
            for (Object h : list(method.get("slot_hours"))) {
                String[] hours = str(h).split("-");
                Map<String, Object> slot = new LinkedHashMap<>();
                slot.put("id", method.get("id") + "-" + day + "-" + hours[0]);
                slot.put("date", day.toString());
                slot.put("available", true);
                slot.put("info_start", hours[0]);
                slot.put("info_end", hours[1]);
                out.add(slot);
            }
        }
        return out;
    }

    Map<String, Object> methodJson(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[] {"id", "name", "price", "description", "delivery_time", "shipping_type"}) out.put(k, m.get(k));
        out.put("delivery_slots", slots(m));
        return out;
    }

    double subtotal(Map<String, Object> order) {
        double s = 0;
        for (Object o : list(order.get("lines"))) s += num(map(o).get("price")) * num(map(o).get("quantity"));
        return money(s);
    }

    /** A promo code of the shop ({"code", "percent"}), or a loyalty reward's ({"promo_code", "promo_type", "promo_value"}). */
    Map<String, Object> promo(String code) {
        if (code == null) return null;
        for (Object o : list(b.seed.get("promo_codes"))) if (code.equalsIgnoreCase(str(map(o).get("code")))) return map(o);
        for (Object o : list(b.loyalty().get("rewards"))) if (code.equalsIgnoreCase(str(map(o).get("promo_code")))) return map(o);
        return null;
    }

    double discount(Map<String, Object> promo, double subtotal) {
        if (promo == null) return 0;
        if (promo.containsKey("percent")) return money(subtotal * num(promo.get("percent")) / 100.0);
        double value = num(promo.get("promo_value"));
        return money("PERCENT".equals(promo.get("promo_type")) ? subtotal * value / 100.0 : Math.min(subtotal, value));
    }

    /** The order JSON of GBOrder, with its totals. */
    Map<String, Object> orderJson(Map<String, Object> o) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[] {"id", "order_number", "status", "user_id", "email", "first_name", "last_name", "phone", "company",
                "vat_number", "customer_note", "promo_code", "accept_terms", "shipping_address", "billing_address", "shipping_address_id", "created_at", "payment_method"}) {
            out.put(k, o.get(k));
        }
        out.put("currency", map(b.seed.get("shop")).get("currency"));
        List<Object> items = new ArrayList<>();
        for (Object l : list(o.get("lines"))) {
            Map<String, Object> line = map(l);
            Object[] pv = b.findVariant(str(line.get("variant_id")));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", line.get("variant_id"));
            item.put("quantity", line.get("quantity"));
            item.put("total_price", money(num(line.get("price")) * num(line.get("quantity"))));
            item.put("total_strike_price", money(num(line.get("compare_at")) * num(line.get("quantity"))));
            if (pv != null) {
                Map<String, Object> variant = b.variantJson(map(pv[0]), map(pv[1]));
                item.put("product", variant.get("product"));
                item.put("media", variant.get("media"));
                Map<String, Object> options = new LinkedHashMap<>();
                for (Object sel : list(variant.get("option_values"))) options.put(str(map(map(sel).get("option")).get("name")), map(sel).get("label"));
                item.put("options", options);
            }
            items.add(item);
        }
        out.put("items", items);
        double subtotal = subtotal(o);
        Map<String, Object> method = shippingMethod(str(o.get("shipping_method_id")));
        double shipping = method == null ? 0 : num(method.get("price"));
        double freeFrom = num(b.seed.getOrDefault("free_shipping_from", 0));
        if (freeFrom > 0 && subtotal >= freeFrom) shipping = 0;
        Map<String, Object> promo = promo(str(o.get("promo_code")));
        double discount = discount(promo, subtotal);
        double taxRate = num(b.seed.getOrDefault("tax_rate", 0));
        double total = money(subtotal - discount + shipping);
        double tax = money(total - total / (1 + taxRate));
        out.put("subtotal", subtotal);
        out.put("shipping_cost", money(shipping));
        out.put("discount", discount);
        out.put("total", total);
        out.put("pricing_details", Map.of("tax_amount", tax, "discount", discount, "shipping", Map.of("tax_amount", money(shipping - shipping / (1 + taxRate)))));
        List<Object> methods = new ArrayList<>();
        List<Object> types = new ArrayList<>();
        for (Object m : shippingMethods()) {
            // local delivery is offered only where it reaches the order's address
            if (!"ZIPCODE".equals(map(m).get("shipping_type")) || deliversTo(map(m), o)) methods.add(methodJson(map(m)));
            if (!types.contains(map(m).get("shipping_type"))) types.add(map(m).get("shipping_type"));
        }
        out.put("available_shipping_methods", methods);
        out.put("available_shipping_types", types);
        if (method != null) {
            Map<String, Object> chosen = methodJson(method);
            chosen.put("selected_delivery_subslot", o.get("selected_delivery_subslot"));
            out.put("shipping_method", chosen);
        }
        out.put("available_payment_methods", services());
        out.put("ready_to_pay", readyToPay(o));
        return out;
    }

    /** Ready to pay: an email, a shipping method (with a slot where it has slots), an address unless picked up, and the terms. */
    boolean readyToPay(Map<String, Object> o) {
        Map<String, Object> method = shippingMethod(str(o.get("shipping_method_id")));
        if (method == null || list(o.get("lines")).isEmpty() || !Boolean.TRUE.equals(o.get("accept_terms"))) return false;
        if (str(o.get("email")) == null || str(o.get("email")).isEmpty()) return false;
        if (Boolean.TRUE.equals(method.get("delivery_slots")) && o.get("selected_delivery_subslot") == null) return false;
        return "PICKUP".equals(method.get("shipping_type")) || o.get("shipping_address") != null;
    }

    Map<String, Object> services() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("services", b.seed.get("payment_services"));
        out.put("platform_public_key", b.seed.get("stripe_publishable_key"));
        out.put("stripe_account_id", b.seed.get("stripe_account_id"));
        return out;
    }

    /** A saved address of a user, by id, as the order keeps it. */
    Map<String, Object> userAddress(String userId, String addressId) {
        Map<String, Object> user = b.users == null ? null : b.users.byId(userId);
        if (user == null) return null;
        for (Object a : list(user.get("addresses"))) if (addressId.equals(str(map(a).get("id")))) return map(a);
        return null;
    }

    Backend.Response create(Backend.Request r) {
        Map<String, Object> bag = b.bags.get(str(r.body.get("bag_id")));
        if (bag == null || list(bag.get("items")).isEmpty()) return error(400, 3000, "shop_error_3000", "The bag is empty");
        // an open order of this bag is answered with its id, for the app to delete it first
        for (Map<String, Object> o : b.orders.values()) {
            if (str(bag.get("id")).equals(str(o.get("bag_id"))) && "ONGOING".equals(o.get("status"))) {
                Map<String, Object> e = map(Json.parse(error(409, 3004, "shop_error_3004", "This bag already has an order").body));
                e.put("order_id", o.get("id"));
                return json(409, e);
            }
        }
        List<String> gone = new ArrayList<>();
        List<Object> lines = new ArrayList<>();
        for (Object i : list(bag.get("items"))) {
            Map<String, Object> item = map(i);
            Object[] pv = b.findVariant(str(item.get("variant_id")));
            if (pv == null || Boolean.TRUE.equals(map(pv[0]).get("offline"))) { gone.add(str(item.get("variant_id"))); continue; }
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("variant_id", item.get("variant_id"));
            line.put("quantity", item.get("quantity"));
            line.put("price", map(pv[1]).get("price"));
            line.put("compare_at", map(pv[1]).getOrDefault("compare_at", 0));
            lines.add(line);
        }
        if (!gone.isEmpty()) return error(400, 3001, "shop_error_3001", "Some products are no longer sold", gone.toArray(new String[0]));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", b.newId("ord"));
        o.put("order_number", String.valueOf(b.orders.size() + 1001));
        o.put("status", "ONGOING");
        o.put("bag_id", bag.get("id"));
        o.put("lines", lines);
        o.put("created_at", java.time.Instant.now().toString());
        o.put("accept_terms", false);
        String userId = str(r.body.get("user_id"));
        if (userId != null) {
            o.put("user_id", userId);
            o.put("accept_terms", Boolean.TRUE.equals(r.body.get("accept_terms")));
            Map<String, Object> user = b.users == null ? null : b.users.byId(userId);
            if (user != null) {
                for (String k : new String[] {"email", "first_name", "last_name", "phone"}) o.put(k, user.get(k));
                String def = str(user.get("default_address_id"));
                Map<String, Object> a = def == null ? null : userAddress(userId, def);
                if (a != null) {
                    o.put("shipping_address", a);
                    o.put("shipping_address_id", def);
                    o.put("billing_address", a);
                }
            }
        }
        b.orders.put(str(o.get("id")), o);
        return json(orderJson(o));
    }

    Backend.Response patch(Backend.Request r) {
        Map<String, Object> o = order(r.group(2));
        if (o == null) return error(404, 3002, "shop_error_3002", "No such order");
        if (!"ONGOING".equals(o.get("status"))) return error(400, 3005, "shop_error_3005", "This order can no longer change");
        Map<String, Object> body = r.body;
        for (String k : new String[] {"email", "first_name", "last_name", "phone", "company", "vat_number", "customer_note", "user_id", "accept_terms", "shipping_differs_from_billing"}) {
            if (body.containsKey(k)) o.put(k, body.get(k));
        }
        if (body.containsKey("promo_code")) {
            String code = str(body.get("promo_code"));
            // an unknown code is not kept: the app compares what comes back with what it sent
            o.put("promo_code", code == null || code.isEmpty() || promo(code) == null ? null : code);
        }
        String userId = str(o.get("user_id"));
        if (body.containsKey("shipping_address_id")) {
            Map<String, Object> a = userAddress(userId, str(body.get("shipping_address_id")));
            if (a == null) return error(400, 3006, "shop_error_3006", "No such address");
            o.put("shipping_address", a);
            o.put("shipping_address_id", str(body.get("shipping_address_id")));
        } else if (body.get("shipping_address") instanceof Map && !map(body.get("shipping_address")).isEmpty()) {
            o.put("shipping_address", body.get("shipping_address"));
        }
        if (body.containsKey("billing_address_id")) {
            Map<String, Object> a = userAddress(userId, str(body.get("billing_address_id")));
            if (a == null) return error(400, 3006, "shop_error_3006", "No such address");
            o.put("billing_address", a);
        } else if (body.get("billing_address") instanceof Map && !map(body.get("billing_address")).isEmpty()) {
            o.put("billing_address", body.get("billing_address"));
        }
        if (body.containsKey("shipping_method")) {
            Object m = body.get("shipping_method");
            if (m == null) {
                o.remove("shipping_method_id");
                o.remove("selected_delivery_subslot");
            } else {
                Map<String, Object> method = shippingMethod(str(map(m).get("id")));
                if (method == null) return error(400, 3007, "shop_error_3007", "No such shipping method");
                if ("ZIPCODE".equals(method.get("shipping_type")) && !deliversTo(method, o)) {
                    return error(400, 3008, "shop_error_3008", "Local delivery does not reach this zip code");
                }
                o.put("shipping_method_id", method.get("id"));
                o.put("selected_delivery_subslot", map(m).get("selected_delivery_subslot"));
            }
        }
        return json(orderJson(o));
    }

    /** Local delivery reaches the zip codes of the method's zipcodes list (prefixes). */
    boolean deliversTo(Map<String, Object> method, Map<String, Object> o) {
        Object address = o.get("shipping_address");
        String zip = address instanceof Map ? str(map(address).get("zipcode")) : null;
        if (zip == null) return true; // no address yet: checked again when it comes
        for (Object prefix : list(method.get("zipcodes"))) if (zip.startsWith(str(prefix))) return true;
        return false;
    }

    /** Payment done: the order is paid, its items leave the stock, its bag is emptied. */
    void paid(Map<String, Object> o, String method, String status) {
        o.put("status", status);
        o.put("payment_method", method);
        for (Object l : list(o.get("lines"))) {
            Object[] pv = b.findVariant(str(map(l).get("variant_id")));
            if (pv != null) map(pv[1]).put("stock", Math.max(0, (long) num(map(pv[1]).get("stock")) - (long) num(map(l).get("quantity"))));
        }
        Map<String, Object> bag = b.bags.get(str(o.get("bag_id")));
        if (bag != null) list(bag.get("items")).clear();
    }

    Map<String, Object> paymentJson(Map<String, Object> o, String status, String redirect) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", o.get("id"));
        out.put("status", status);
        out.put("order_num", o.get("order_number"));
        out.put("email", o.get("email"));
        out.put("final_redirect_url", redirect);
        return out;
    }

    /** The order of a payment call, if it can be paid. */
    Object payable(Backend.Request r) {
        Map<String, Object> o = order(r.group(2));
        if (o == null) return error(404, 3002, "shop_error_3002", "No such order");
        if (!"ONGOING".equals(o.get("status")) && !"PENDING".equals(o.get("status"))) return error(400, 3009, "shop_error_3009", "This order is already paid");
        if (!readyToPay(o)) return error(400, 3010, "shop_error_3010", "The order is not ready to be paid");
        return o;
    }

    static String enc(String s) { return java.net.URLEncoder.encode(s == null ? "" : s, java.nio.charset.StandardCharsets.UTF_8); }

    String total(String paypalToken) {
        for (Map<String, Object> o : b.orders.values()) if (paypalToken != null && paypalToken.equals(o.get("paypal_token"))) return orderJson(o).get("total") + " EUR";
        return "";
    }

    static String link(String id, String text, String returnUrl, String params) {
        String url = returnUrl == null ? "" : returnUrl + (returnUrl.contains("?") ? "&" : "?") + params;
        return "<p><a id=\"" + id + "\" href=\"" + url.replace("&", "&amp;") + "\">" + text + "</a></p>";
    }

    /** A plain approval page: a title, a question and its links. */
    static Backend.Response page(String title, String question, String... links) {
        return new Backend.Response(200, "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + question + "</p>" + String.join("", links) + "</body></html>", "text/html");
    }

    void routes() {
        b.route("POST", API + "/checkout/([^/]+)/order/", this::create);
        b.route("PATCH", API + "/checkout/([^/]+)/order/([^/]+)/", this::patch);
        b.route("DELETE", API + "/checkout/([^/]+)/order/([^/]+)/", r -> {
            Map<String, Object> o = b.orders.get(r.group(2));
            if (o == null || !"ONGOING".equals(o.get("status"))) return error(404, 3002, "shop_error_3002", "No such open order");
            b.orders.remove(r.group(2));
            return json(orderJson(o));
        });
        b.route("GET", API + "/checkout/([^/]+)/orders/([^/]+)/", r -> {
            List<Object> mine = new ArrayList<>();
            List<Map<String, Object>> all = new ArrayList<>(b.orders.values());
            java.util.Collections.reverse(all);
            for (Map<String, Object> o : all) if (r.group(2).equals(str(o.get("user_id")))) mine.add(orderJson(o));
            return b.page(r, mine);
        });
        b.route("GET", API + "/checkout/([^/]+)/orders/([^/]+)/order/([^/]+)/", r -> {
            Map<String, Object> o = b.orders.get(r.group(3));
            if (o == null || !r.group(2).equals(str(o.get("user_id")))) return error(404, 3002, "shop_error_3002", "No such order");
            return json(orderJson(o));
        });
        b.route("GET", API + "/payment/([^/]+)/availableServices/", r -> json(services()));
        // Stripe: the backend makes a payment intent for the order; Stripe's API (below) confirms it;
        // the app then asks the backend for the order's payment status
        b.route("POST", API + "/payment/([^/]+)/order/([^/]+)/automatic/pay/", r -> {
            Object o = payable(r);
            if (o instanceof Backend.Response) return (Backend.Response) o;
            Map<String, Object> intent = b.stripe.newIntent("pi", Math.round(num(orderJson(map(o)).get("total")) * 100), str(map(o).get("id")));
            intent.put("customer", map(o).get("user_id"));
            return json(Map.of("id", intent.get("id"), "client_secret", intent.get("client_secret")));
        });
        b.route("GET", API + "/payment/([^/]+)/order/([^/]+)/cb/getPaymentStatus/", r -> {
            Map<String, Object> o = order(r.group(2));
            if (o == null) return error(404, 3002, "shop_error_3002", "No such order");
            if ("PAID".equals(o.get("status"))) return json(paymentJson(o, "SUCCESS", null));
            Map<String, Object> intent = b.stripe.intentOfOrder(str(o.get("id")));
            if (intent == null) return json(paymentJson(o, "PENDING", null));
            if ("succeeded".equals(intent.get("status"))) {
                paid(o, "stripe", "PAID");
                return json(paymentJson(o, "SUCCESS", null));
            }
            return json(paymentJson(o, intent.get("last_payment_error") != null ? "FAILED" : "PENDING", null));
        });
        // PayPal: a transaction whose approval page returns to the app's return URL with PayerID and token
        b.route("POST", API + "/payment/([^/]+)/order/([^/]+)/paypal/v2/transaction/", r -> {
            Object o = payable(r);
            if (o instanceof Backend.Response) return (Backend.Response) o;
            String token = b.newId("PAYTOKEN");
            map(o).put("paypal_token", token);
            String page = "https://www.paypal.example/checkoutnow?token=" + token + "&return_url=" + enc(str(r.body.get("return_url")));
            return json(paymentJson(map(o), "PENDING", page));
        });
        b.route("PATCH", API + "/payment/([^/]+)/order/([^/]+)/paypal/v2/transaction/([^/]+)/", r -> {
            Map<String, Object> o = order(r.group(2));
            if (o == null || !r.group(3).equals(str(o.get("paypal_token")))) return error(404, 3011, "shop_error_3011", "No such PayPal transaction");
            if (str(r.body.get("payer_id")) == null) return json(paymentJson(o, "CANCELED", null));
            paid(o, "paypal", "PAID");
            return json(paymentJson(o, "SUCCESS", null));
        });
        // This approval page offers only approve and cancel links, with a fixed payer id, unlike
        // PayPal's checkout, which has the buyer log in before approving.
        b.route("GET", "/checkoutnow", r -> page("PayPal (stand-in)", "Pay " + total(r.param("token")) + " with PayPal?",
                link("paypal_approve", "Approve", r.param("return_url"), "PayerID=STANDINPAYER&token=" + r.param("token")),
                link("paypal_cancel", "Cancel", r.param("return_url"), "token=" + r.param("token"))));
        // MercadoPago: a preference whose page returns with the collection's fields
        b.route("POST", API + "/payment/([^/]+)/order/([^/]+)/mercado/createPayment/", r -> {
            Object o = payable(r);
            if (o instanceof Backend.Response) return (Backend.Response) o;
            String preference = b.newId("pref");
            map(o).put("mercado_preference", preference);
            String page = "https://www.mercadopago.com.example/checkout?pref_id=" + preference + "&order=" + map(o).get("id")
                    + "&return_url=" + enc(str(r.body.get("return_url")));
            return json(paymentJson(map(o), "PENDING", page));
        });
        b.route("POST", API + "/payment/([^/]+)/order/([^/]+)/mercado/executePayment/", r -> {
            Map<String, Object> o = order(r.group(2));
            if (o == null || !str(o.get("mercado_preference")).equals(str(r.body.get("preference_id")))) return error(404, 3012, "shop_error_3012", "No such MercadoPago payment");
            String status = str(r.body.get("collection_status"));
            if ("approved".equals(status)) { paid(o, "mercadopago", "PAID"); return json(paymentJson(o, "SUCCESS", null)); }
            // a pending collection (a ticket paid in cash later) is the app's offline MercadoPago payment
            if ("pending".equals(status) || "in_process".equals(status)) { paid(o, "mercadopago", "PENDING"); return json(paymentJson(o, "OFFLINEPAYMENT", null)); }
            return json(paymentJson(o, "FAILED", null));
        });
        // This page asks for no card, and always answers with a credit_card payment type and a new
        // collection id, unlike MercadoPago's checkout, which takes the payer's payment details.
        b.route("GET", "/checkout", r -> {
            String back = r.param("return_url");
            String fields = "external_reference=" + r.param("order") + "&preference_id=" + r.param("pref_id") + "&collection_id=" + b.newId("col") + "&payment_type=credit_card";
            return page("MercadoPago (stand-in)", "Pay order " + r.param("order") + " with MercadoPago?",
                    link("mercadopago_approve", "Pay", back, fields + "&collection_status=approved"),
                    link("mercadopago_pending", "Pay later", back, fields + "&collection_status=pending"),
                    link("mercadopago_reject", "Reject", back, fields + "&collection_status=rejected"));
        });
        b.route("POST", API + "/payment/([^/]+)/order/([^/]+)/sandbox/pay/", r -> {
            Object o = payable(r);
            if (o instanceof Backend.Response) return (Backend.Response) o;
            paid(map(o), "sandbox", "PAID");
            return json(paymentJson(map(o), "SUCCESS", null));
        });
        b.route("POST", API + "/payment/([^/]+)/order/([^/]+)/offline/pay/", r -> {
            Object o = payable(r);
            if (o instanceof Backend.Response) return (Backend.Response) o;
            paid(map(o), "offline", "PENDING");
            // validated, paid later: the app shows its offline confirmation for a SUCCESS of OFFLINE
            return json(paymentJson(map(o), "SUCCESS", null));
        });
    }
}
