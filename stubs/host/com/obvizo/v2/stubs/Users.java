package com.obvizo.v2.stubs;

import static com.obvizo.v2.stubs.Backend.error;
import static com.obvizo.v2.stubs.Backend.json;
import static com.obvizo.v2.stubs.Backend.list;
import static com.obvizo.v2.stubs.Backend.map;
import static com.obvizo.v2.stubs.Backend.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not app code): the user API's accounts, kept in memory from the seed's users. Log in
 * and sign up give a token (the app sends it back in the "JWT" header); the account, its addresses
 * and cards, password change, forgotten password with a reset token, log out and deletion.
 */
final class Users {
    private static final String BASE = "/userapi/v2/front/user/([^/]+)/";
    private final Backend b;
    final Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
    /** token -> user id ("" for an anonymous token) */
    final Map<String, String> tokens = new LinkedHashMap<>();
    /** reset token of a forgotten password -> user id */
    final Map<String, String> resetTokens = new LinkedHashMap<>();

    Users(Backend backend) {
        this.b = backend;
        reset();
    }

    void reset() {
        byId.clear();
        tokens.clear();
        resetTokens.clear();
        for (Object u : list(b.seed.get("users"))) byId.put(str(map(u).get("id")), map(u));
    }

    Map<String, Object> byId(String id) { return id == null ? null : byId.get(id); }

    Map<String, Object> byEmail(String email) {
        for (Map<String, Object> u : byId.values()) if (email != null && email.equalsIgnoreCase(str(u.get("email")))) return u;
        return null;
    }

    String newToken(String userId) {
        String token = "jwt-" + Backend.uuid();
        tokens.put(token, userId == null ? "" : userId);
        return token;
    }

    /** The user of the request's token, or null. */
    Map<String, Object> me(Backend.Request r) {
        String token = r.headers.getFirst("JWT");
        return token == null ? null : byId(tokens.get(token));
    }

    /** The account JSON that the app's user models read, with a fresh token. */
    Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[] {"id", "email", "first_name", "last_name", "phone", "birthday"}) out.put(k, u.get(k));
        out.put("default_address", u.get("default_address_id"));
        out.put("addresses", list(u.get("addresses")));
        out.put("token", newToken(str(u.get("id"))));
        return out;
    }

    Map<String, Object> cardsJson(Map<String, Object> u) {
        List<Object> sources = new ArrayList<>();
        for (Object pm : b.stripe.cardsOf(list(u.get("cards")))) sources.add(Map.of("id", map(pm).get("id"), "card", map(pm).get("card")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sources", sources);
        data.put("default_source", u.get("default_card_id"));
        return Map.of("data", data);
    }

    static Backend.Response unauthorized() { return error(401, 1000, "user_error_not_logged", "You must log in"); }

    /** A card confirmed through a setup intent (or saved with a payment) joins the user's cards. */
    void cardSaved(String userId, Map<String, Object> paymentMethod) {
        Map<String, Object> user = byId(userId);
        if (user == null) return;
        List<Object> cards = list(user.computeIfAbsent("cards", k -> new ArrayList<>()));
        if (!cards.contains(paymentMethod.get("id"))) cards.add(paymentMethod.get("id"));
        user.putIfAbsent("default_card_id", paymentMethod.get("id"));
    }

    Map<String, Object> address(Map<String, Object> body) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", b.newId("a"));
        for (String k : new String[] {"first_name", "last_name", "company", "vat_number", "street", "extra", "zipcode", "city", "country", "state", "email"}) {
            a.put(k, body.get(k) == null ? "" : body.get(k));
        }
        return a;
    }

    void routes() {
        // the app asks for its anonymous token with a GET (GBApiCommerceUserManager.doRefreshAnonymJWToken)
        b.route("GET", BASE + "token/anonymous/", r -> json(Map.of("token", newToken(null))));
        b.route("POST", BASE + "token/anonymous/", r -> json(Map.of("token", newToken(null))));
        b.route("POST", BASE + "token/refresh/", r -> {
            String old = r.param("token") != null ? r.param("token") : str(r.body.get("token"));
            String user = old == null ? null : tokens.get(old);
            return user == null ? unauthorized() : json(Map.of("token", newToken(user.isEmpty() ? null : user)));
        });
        b.route("POST", BASE + "login/", r -> {
            Map<String, Object> u = byEmail(str(r.body.get("email")));
            if (u == null || !str(u.get("password")).equals(str(r.body.get("password")))) {
                return error(401, 1001, "user_error_wrong_credentials", "Wrong email or password");
            }
            return json(userJson(u));
        });
        b.route("POST", BASE + "register/", r -> {
            String email = str(r.body.get("email"));
            String password = str(r.body.get("password"));
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(400, 1002, "user_error_invalid_email", "This email is not valid");
            if (password == null || password.length() < 6) return error(400, 1003, "user_error_password_too_short", "The password is too short");
            if (byEmail(email) != null) return error(409, 1004, "user_error_email_taken", "An account already exists with this email");
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("id", b.newId("u"));
            u.put("email", email);
            u.put("password", password);
            for (String k : new String[] {"first_name", "last_name", "phone"}) u.put(k, r.body.get(k));
            List<Object> addresses = new ArrayList<>();
            if (r.body.get("shipping_address") instanceof Map) addresses.add(address(map(r.body.get("shipping_address"))));
            if (r.body.get("billing_address") instanceof Map) addresses.add(address(map(r.body.get("billing_address"))));
            u.put("addresses", addresses);
            if (!addresses.isEmpty()) u.put("default_address_id", map(addresses.get(0)).get("id"));
            u.put("cards", new ArrayList<>());
            u.put("loyalty_points", 0);
            byId.put(str(u.get("id")), u);
            return json(201, userJson(u));
        });
        b.route("POST", BASE + "logout/", r -> {
            tokens.remove(str(r.body.get("token")));
            return json(Map.of("stat", "ok"));
        });
        b.route("POST", BASE + "password/forgot/", r -> {
            Map<String, Object> u = byEmail(str(r.body.get("email")));
            if (u == null) return error(404, 1005, "user_error_unknown_email", "No account with this email");
            String token = "reset-" + Backend.uuid();
            resetTokens.put(token, str(u.get("id")));
            System.out.println("standin: password reset token for " + u.get("email") + ": " + token + " (user " + u.get("id") + ")");
            return json(Map.of("stat", "ok"));
        });
        b.route("POST", BASE + "user/([^/]+)/password/reset/", r -> {
            String token = r.headers.getFirst("JWT");
            String userId = token == null ? null : resetTokens.get(token);
            if (userId == null || !userId.equals(r.group(2))) return error(401, 1006, "user_error_reset_token", "This reset link is not valid");
            String password = str(r.body.get("newpwd"));
            if (password == null || password.length() < 6) return error(400, 1003, "user_error_password_too_short", "The password is too short");
            resetTokens.remove(token);
            byId(userId).put("password", password);
            return json(Map.of("stat", "ok"));
        });
        b.route("GET", BASE + "me/", r -> {
            Map<String, Object> u = me(r);
            return u == null ? unauthorized() : json(userJson(u));
        });
        b.route("PATCH", BASE + "me/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            String email = str(r.body.get("email"));
            if (email != null && byEmail(email) != null && byEmail(email) != u) return error(409, 1004, "user_error_email_taken", "An account already exists with this email");
            for (String k : new String[] {"first_name", "last_name", "email", "phone", "birthday"}) if (r.body.containsKey(k)) u.put(k, r.body.get(k));
            return json(userJson(u));
        });
        b.route("DELETE", BASE + "me/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            byId.remove(str(u.get("id")));
            tokens.values().removeIf(id -> id.equals(str(u.get("id"))));
            return json(Map.of("stat", "ok"));
        });
        b.route("PATCH", BASE + "me/customer/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            Object id = r.body.containsKey("default_address") ? r.body.get("default_address") : r.body.get("default_billing_address");
            boolean known = false;
            for (Object a : list(u.get("addresses"))) known |= str(map(a).get("id")).equals(str(id));
            if (!known) return error(404, 1007, "user_error_unknown_address", "No such address");
            u.put("default_address_id", id);
            return json(userJson(u));
        });
        b.route("POST", BASE + "me/password/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            if (!str(u.get("password")).equals(str(r.body.get("old_password")))) return error(400, 1008, "user_error_wrong_password", "The current password is wrong");
            String password = str(r.body.get("new_password"));
            if (password == null || password.length() < 6) return error(400, 1003, "user_error_password_too_short", "The password is too short");
            u.put("password", password);
            return json(Map.of("token", newToken(str(u.get("id")))));
        });
        b.route("POST", BASE + "me/push_token/", r -> me(r) == null ? unauthorized() : json(Map.of("stat", "ok")));
        b.route("DELETE", BASE + "me/push_token/", r -> json(Map.of("stat", "ok")));
        b.route("POST", BASE + "me/addresses/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            for (String k : new String[] {"first_name", "last_name", "street", "zipcode", "city", "country"}) {
                if (str(r.body.get(k)) == null || str(r.body.get(k)).isEmpty()) return error(400, 1009, "user_error_address_" + k, "The address needs its " + k.replace('_', ' '));
            }
            Map<String, Object> a = address(r.body);
            list(u.computeIfAbsent("addresses", k -> new ArrayList<>())).add(a);
            u.putIfAbsent("default_address_id", a.get("id"));
            return json(201, a);
        });
        b.route("DELETE", BASE + "me/addresses/([^/]+)/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            boolean removed = list(u.get("addresses")).removeIf(a -> str(map(a).get("id")).equals(r.group(2)));
            if (!removed) return error(404, 1007, "user_error_unknown_address", "No such address");
            if (r.group(2).equals(str(u.get("default_address_id")))) {
                List<Object> left = list(u.get("addresses"));
                u.put("default_address_id", left.isEmpty() ? null : map(left.get(0)).get("id"));
            }
            return json(Map.of("stat", "ok"));
        });
        b.route("GET", BASE + "me/cards/", r -> {
            Map<String, Object> u = me(r);
            return u == null ? unauthorized() : json(cardsJson(u));
        });
        b.route("POST", BASE + "me/cards/default/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            String id = str(r.body.get("source_id"));
            if (!list(u.get("cards")).contains(id)) return error(404, 1010, "user_error_unknown_card", "No such card");
            u.put("default_card_id", id);
            return json(Map.of("id", id, "card", map(b.stripe.cardsOf(List.of(id)).get(0)).get("card")));
        });
        b.route("DELETE", BASE + "me/cards/([^/]+)/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            if (!list(u.get("cards")).remove(r.group(2))) return error(404, 1010, "user_error_unknown_card", "No such card");
            if (r.group(2).equals(str(u.get("default_card_id")))) {
                List<Object> left = list(u.get("cards"));
                u.put("default_card_id", left.isEmpty() ? null : left.get(0));
            }
            return json(cardsJson(u));
        });
        b.route("POST", BASE + "me/cards/network/", r -> {
            Map<String, Object> u = me(r);
            return u == null ? unauthorized() : json(cardsJson(u));
        });
        b.route("POST", BASE + "me/cards/setup_intent/", r -> {
            Map<String, Object> u = me(r);
            if (u == null) return unauthorized();
            return json(Map.of("client_secret", b.stripe.newIntent("seti", 0, str(u.get("id"))).get("client_secret")));
        });
    }
}
