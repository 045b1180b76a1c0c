package com.obvizo.v2.stubs;

import static com.obvizo.v2.stubs.Backend.list;
import static com.obvizo.v2.stubs.Backend.map;
import static com.obvizo.v2.stubs.Backend.str;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in (not app code): the user API's accounts, kept in memory from the seed's users: log in and
 * sign up with tokens, the account, its addresses and cards, password change and reset, log out and
 * deletion.
 */
final class Users {
    private final Backend b;
    final Map<String, Map<String, Object>> byId = new LinkedHashMap<>();

    Users(Backend backend) {
        this.b = backend;
        for (Object u : list(b.seed.get("users"))) byId.put(str(map(u).get("id")), map(u));
    }

    Map<String, Object> byId(String id) { return id == null ? null : byId.get(id); }

    /** A card confirmed through a setup intent (or saved with a payment) joins the user's cards. */
    void cardSaved(String userId, Map<String, Object> paymentMethod) {
        Map<String, Object> user = byId(userId);
        if (user == null) return;
        java.util.List<Object> cards = list(user.computeIfAbsent("cards", k -> new java.util.ArrayList<>()));
        if (!cards.contains(paymentMethod.get("id"))) cards.add(paymentMethod.get("id"));
        user.putIfAbsent("default_card_id", paymentMethod.get("id"));
    }

    void routes() {
    }
}
