package com.obvizo.v2.stubs;

import com.sun.net.httpserver.Headers;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in (not app code): the work of the app's backends, in memory, from one seed file
 * (stubs/host/seed.json): the catalog (items with options, variants, stock and prices,
 * collections, search), the bag with its totals and stock limits, orders made from the bag with
 * shipping and discount, their payment, the geography of addresses, loyalty and pushes, and the
 * pictures (a small PNG of one colour made from the media id). Routes
 * are matched on the path, whatever the host. The JSON it speaks is the one the app's models parse
 * (their class comments give it).
 */
public final class Backend {

    /** A reply: status, body (text, or the bytes of a picture), content type. */
    public static final class Response {
        final int status;
        final String body;
        final byte[] bytes;
        final String contentType;

        Response(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.bytes = body.getBytes(StandardCharsets.UTF_8);
            this.contentType = contentType;
        }

        Response(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.body = "";
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** What a route gets: the path's groups, the query, the headers and the JSON body. */
    static final class Request {
        String method;
        String host;
        String path;
        Matcher match;
        Map<String, List<String>> query = new LinkedHashMap<>();
        Headers headers;
        String rawBody;
        Map<String, Object> body;

        String group(int i) { return match.group(i); }

        String param(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int intParam(String name, int def) {
            String v = param(name);
            try { return v == null ? def : Integer.parseInt(v); } catch (NumberFormatException e) { return def; }
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Function<Request, Response> handler;

        Route(String method, String regex, Function<Request, Response> handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private static final String API = "/commerceapi/v1\\.4/front";
    private final List<Route> routes = new ArrayList<>();
    private final String seedFile;
    Map<String, Object> seed;
    /** the bags by id, and the bag id of each device and of each user */
    final Map<String, Map<String, Object>> bags = new LinkedHashMap<>();
    final Map<String, String> bagOfDevice = new LinkedHashMap<>();
    final Map<String, String> bagOfUser = new LinkedHashMap<>();
    /** the orders by id */
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** the accounts of the user API */
    final Users users;
    /** Stripe's API: payment and setup intents, payment methods */
    final StripeApi stripe;
    private int nextId = 1000;

    Backend(String seedFile) throws Exception {
        this.seedFile = seedFile;
        seed = Json.object(Files.readString(Path.of(seedFile)));
        users = new Users(this);
        users.routes();
        stripe = new StripeApi(this);
        stripe.routes();
        catalogRoutes();
        bagRoutes();
        orderRoutes();
        geoRoutes();
        loyaltyRoutes();
    }

    /** Back to the seed: a test starts from the same shop, with no bag, order or new account. */
    public synchronized void reset() throws Exception {
        seed = Json.object(Files.readString(Path.of(seedFile)));
        bags.clear();
        bagOfDevice.clear();
        bagOfUser.clear();
        orders.clear();
        users.reset();
        stripe.intents.clear();
        stripe.methods.clear();
    }

    /** The bags, orders (as the app sees them), accounts and password reset tokens, as JSON text. */
    public synchronized String state() {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> bagList = new ArrayList<>();
        for (Map<String, Object> bag : bags.values()) bagList.add(bagJson(bag));
        out.put("bags", bagList);
        List<Object> orderList = new ArrayList<>();
        for (Map<String, Object> o : orders.values()) orderList.add(orderRoutes.orderJson(o));
        out.put("orders", orderList);
        out.put("users", new ArrayList<>(users.byId.values()));
        // reset token of a forgotten password -> user id (the mail the user would get)
        out.put("reset_tokens", new LinkedHashMap<>(users.resetTokens));
        return Json.write(out);
    }

    synchronized Response handle(String method, String host, String path, String rawQuery, Headers headers, String body) {
        Request r = new Request();
        // the app's HttpURLConnection cannot send PATCH: it sends POST with this header
        String override = headers == null ? null : headers.getFirst("X-HTTP-Method-Override");
        if ("POST".equals(method) && override != null) method = override.toUpperCase(Locale.ROOT);
        r.method = method;
        r.host = host;
        r.path = path;
        r.headers = headers;
        r.rawBody = body;
        // a form body (the app's token refresh posts one) is read like a query
        String contentType = headers == null ? null : headers.getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded") && body != null && !body.isBlank()) {
            rawQuery = rawQuery == null || rawQuery.isEmpty() ? body.trim() : rawQuery + "&" + body.trim();
        }
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        try {
            r.body = body == null || body.isBlank() || !body.trim().startsWith("{") ? new LinkedHashMap<>() : Json.object(body);
        } catch (IllegalArgumentException e) {
            r.body = new LinkedHashMap<>();
        }
        for (Route route : routes) {
            if (!route.method.equals(method)) continue;
            Matcher m = route.pattern.matcher(path);
            if (m.matches()) {
                r.match = m;
                Response out = route.handler.apply(r);
                System.out.printf("standin: %s %s%s%s -> %d%n", method, host, path, rawQuery == null ? "" : "?" + rawQuery, out.status);
                return out;
            }
        }
        System.out.printf("standin: %s %s%s -> 404 (no route)%n", method, host, path);
        return error(404, 404, "not_found", "No such resource");
    }

    void route(String method, String regex, Function<Request, Response> handler) {
        routes.add(new Route(method, regex, handler));
    }

    // ---------------------------------------------------------------- replies

    static Response json(Object body) { return json(200, body); }

    static Response json(int status, Object body) { return new Response(status, Json.write(body), "application/json"); }

    /** The error JSON the app's ErrorAPIResponse reads. */
    static Response error(int status, int code, String languageVar, String description, String... ids) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("error_code", String.valueOf(code));
        e.put("error_language_var", languageVar);
        e.put("error_description", description);
        e.put("error_ids", List.of(ids));
        return json(status, e);
    }

    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    synchronized String newId(String prefix) { return prefix + (nextId++); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    static String str(Object o) { return o == null ? null : String.valueOf(o); }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return o == null ? 0 : Double.parseDouble(String.valueOf(o)); } catch (NumberFormatException e) { return 0; }
    }

    static double money(double v) { return Math.round(v * 100) / 100.0; }

    // ---------------------------------------------------------------- catalog

    List<Object> products() { return list(seed.get("products")); }

    Map<String, Object> product(String id) {
        for (Object p : products()) {
            Map<String, Object> product = map(p);
            if (id.equals(str(product.get("id"))) || id.equals(str(product.get("slug")))) return product;
        }
        return null;
    }

    /** The product of a variant id, with that variant: [product, variant], or null. */
    Object[] findVariant(String variantId) {
        for (Object p : products()) {
            for (Object v : list(map(p).get("variants"))) {
                if (variantId.equals(str(map(v).get("id")))) return new Object[] {p, v};
            }
        }
        return null;
    }

    String mediaUrl(String mediaId) { return "https://app.example/media/" + mediaId + ".png"; }

    /** The product JSON of GBProduct (without its variants). */
    Map<String, Object> productJson(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[] {"id", "title", "summary", "highlight", "description", "pdf", "pdf_name", "collections", "show_similar_products"}) {
            if (p.containsKey(k)) out.put(k, p.get(k));
        }
        out.put("url", "obvizo://open?product=" + p.get("slug"));
        List<Object> slides = new ArrayList<>();
        for (Object m : list(p.get("slides"))) slides.add(Map.of("id", str(m), "url", mediaUrl(str(m))));
        out.put("slides", slides);
        List<Object> options = new ArrayList<>();
        for (Object o : list(p.get("options"))) options.add(o);
        out.put("options", options);
        List<Object> combinations = new ArrayList<>();
        for (Object v : list(p.get("variants"))) combinations.add(map(v).getOrDefault("options", Map.of()));
        out.put("combinations", combinations);
        List<Object> similar = new ArrayList<>();
        for (Object sid : list(p.get("similar"))) {
            Map<String, Object> s = product(str(sid));
            if (s == null) continue;
            Map<String, Object> v = map(list(s.get("variants")).get(0));
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("id", s.get("id"));
            j.put("variant_id", v.get("id"));
            j.put("title", s.get("title"));
            j.put("price", v.get("price"));
            j.put("compare_at", v.getOrDefault("compare_at", 0));
            j.put("stock", v.get("stock"));
            j.put("thumbnail", mediaUrl(str(list(s.get("slides")).get(0))));
            similar.add(j);
        }
        out.put("similar_products", similar);
        return out;
    }

    /** The variant JSON of GBVariant. */
    Map<String, Object> variantJson(Map<String, Object> p, Map<String, Object> v) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", v.get("id"));
        out.put("price", v.get("price"));
        out.put("compare_at", v.getOrDefault("compare_at", 0));
        out.put("stock", v.get("stock"));
        String media = str(v.getOrDefault("media", list(p.get("slides")).get(0)));
        out.put("media", Map.of("id", media, "url", mediaUrl(media)));
        List<Object> values = new ArrayList<>();
        Map<String, Object> chosen = map(v.getOrDefault("options", Map.of()));
        int position = 0;
        for (Object o : list(p.get("options"))) {
            Map<String, Object> option = map(o);
            Object value = chosen.get(str(option.get("id")));
            if (value == null) continue;
            Map<String, Object> opt = new LinkedHashMap<>();
            opt.put("id", option.get("id"));
            opt.put("name", option.get("name"));
            opt.put("position", position++);
            values.add(Map.of("option", opt, "label", value));
        }
        out.put("option_values", values);
        out.put("product", productJson(p));
        return out;
    }

    /** The first variant with stock, else the first. */
    static Map<String, Object> defaultVariant(Map<String, Object> p) {
        for (Object v : list(p.get("variants"))) if (num(map(v).get("stock")) > 0) return map(v);
        return map(list(p.get("variants")).get(0));
    }

    /** A page of a list in the {"results", "next", "count"} form, next being the URL of the next page, if any. */
    Response page(Request r, List<Object> all) {
        int page = Math.max(1, r.intParam("page", 1));
        // a keyword search with no page size gets the search server's own (the seed's search_page_size)
        int perPage = Math.max(1, r.intParam("per_page", r.param("keyword") != null ? (int) num(seed.getOrDefault("search_page_size", 10)) : 10));
        int from = Math.min(all.size(), (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("count", all.size());
        String next = null;
        if (to < all.size()) {
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, List<String>> e : r.query.entrySet()) {
                if (e.getKey().equals("page")) continue;
                for (String v : e.getValue()) q.append(q.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(java.net.URLEncoder.encode(v, StandardCharsets.UTF_8));
            }
            next = "https://" + r.host + r.path + "?" + q + (q.length() == 0 ? "" : "&") + "page=" + (page + 1);
        }
        // no "next" key on the last page, as the app's parsers expect
        if (next != null) out.put("next", next);
        out.put("results", new ArrayList<>(all.subList(from, to)));
        return json(out);
    }

    /** The variants of the catalog that a query asks for: collection, keyword, options. */
    List<Object> items(Request r) {
        List<String> collections = new ArrayList<>();
        for (String c : r.query.getOrDefault("collection", List.of())) for (String part : c.split(",")) if (!part.isEmpty()) collections.add(part);
        List<String> words = new ArrayList<>();
        String keyword = r.param("keyword");
        if (keyword != null) for (String w : keyword.split("[,\\s]+")) if (!w.isEmpty()) words.add(w.toLowerCase(Locale.ROOT));
        List<Object> out = new ArrayList<>();
        for (Object o : products()) {
            Map<String, Object> p = map(o);
            if (!collections.isEmpty()) {
                boolean in = false;
                for (Object c : list(p.get("collections"))) in |= collections.contains(str(c));
                if (!in) continue;
            }
            if (!words.isEmpty()) {
                String text = (str(p.get("title")) + " " + str(p.get("summary"))).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) all &= text.contains(w);
                if (!all) continue;
            }
            out.add(variantJson(p, defaultVariant(p)));
        }
        String sort = r.param("sort");
        if (sort != null && sort.contains("price")) {
            out.sort((a, b) -> Double.compare(num(map(a).get("price")), num(map(b).get("price"))) * (sort.startsWith("-") ? -1 : 1));
        }
        return out;
    }

    private void catalogRoutes() {
        route("GET", API + "/front_url/([^/]+)/?", r -> json(seed.get("shop")));
        route("GET", API + "/([^/]+)/items/", r -> page(r, items(r)));
        route("GET", API + "/([^/]+)/items/([^/]+)/", r -> {
            Map<String, Object> p = product(r.group(2));
            if (p == null) return error(404, 2001, "shop_error_2001", "No such product");
            List<String> options = r.query.getOrDefault("option", List.of());
            if (options.isEmpty()) return json(variantJson(p, defaultVariant(p)));
            for (Object o : list(p.get("variants"))) {
                Map<String, Object> v = map(o);
                Map<String, Object> chosen = map(v.getOrDefault("options", Map.of()));
                boolean all = true;
                for (String option : options) {
                    int colon = option.indexOf(':');
                    all &= colon > 0 && option.substring(colon + 1).equals(str(chosen.get(option.substring(0, colon))));
                }
                if (all) return json(variantJson(p, v));
            }
            return error(404, 2002, "shop_error_2002", "No variant with these options");
        });
        route("GET", API + "/([^/]+)/items/([^/]+)/variant/([^/]+)/?", r -> {
            Object[] pv = findVariant(r.group(3));
            if (pv == null || !str(map(pv[0]).get("id")).equals(r.group(2))) return error(404, 2002, "shop_error_2002", "No such variant");
            return json(variantJson(map(pv[0]), map(pv[1])));
        });
        route("GET", API + "/([^/]+)/item_by_slug/([^/]+)/(?:variant/([^/]+)/?)?", r -> {
            Map<String, Object> p = product(r.group(2));
            if (p == null) return error(404, 2001, "shop_error_2001", "No such product");
            if (r.group(3) == null) return json(variantJson(p, defaultVariant(p)));
            for (Object v : list(p.get("variants"))) {
                if (r.group(3).equals(str(map(v).get("id"))) || r.group(3).equals(str(map(v).get("slug")))) return json(variantJson(p, map(v)));
            }
            return error(404, 2002, "shop_error_2002", "No such variant");
        });
        route("GET", API + "/([^/]+)/options/", r -> {
            // every value of each option the catalog has, by option name
            Map<String, Object> out = new LinkedHashMap<>();
            for (Object o : products()) {
                for (Object opt : list(map(o).get("options"))) {
                    List<Object> values = list(out.computeIfAbsent(str(map(opt).get("name")), k -> new ArrayList<>()));
                    for (Object v : list(map(opt).get("values"))) if (!values.contains(v)) values.add(v);
                }
            }
            return json(out);
        });
        route("POST", API + "/([^/]+)/aggregate/", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : r.body.entrySet()) {
                Request sub = new Request();
                String url = str(e.getValue());
                int q = url.indexOf('?');
                if (q >= 0) {
                    for (String pair : url.substring(q + 1).split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) sub.query.computeIfAbsent(decode(pair.substring(0, eq)), x -> new ArrayList<>()).add(decode(pair.substring(eq + 1)));
                    }
                }
                List<Object> all = items(sub);
                int perPage = sub.intParam("per_page", all.size());
                out.put(e.getKey(), new ArrayList<>(all.subList(0, Math.min(perPage, all.size()))));
            }
            return json(out);
        });
        // the product images: a small PNG of one colour made from the media id, or its size when asked with json=1
        route("GET", "/media/([^/]+)\\.png", r -> {
            if ("1".equals(r.param("json"))) return json(Map.of("stat", "ok", "pict", Map.of("input_size", "800x800")));
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = (r.group(1).hashCode() * 0x9E3779B9) >>> 8;
            for (int i = 0; i < 16 * 16; i++) image.setRGB(i % 16, i / 16, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new Response(200, png.toByteArray(), "image/png");
        });
    }

    // ---------------------------------------------------------------- bag

    Map<String, Object> newBag() {
        Map<String, Object> bag = new LinkedHashMap<>();
        bag.put("id", newId("bag"));
        bag.put("items", new ArrayList<>());
        bags.put(str(bag.get("id")), bag);
        return bag;
    }

    /** The bag of a device, or of a user when one is given (the device's bag joins the user's). */
    Map<String, Object> bagFor(String device, String user) {
        String id = user != null ? bagOfUser.get(user) : bagOfDevice.get(device);
        Map<String, Object> bag = id == null ? null : bags.get(id);
        if (bag == null) {
            String deviceBag = bagOfDevice.get(device);
            bag = user != null && deviceBag != null && bags.containsKey(deviceBag) ? bags.get(deviceBag) : newBag();
        }
        bagOfDevice.put(device, str(bag.get("id")));
        if (user != null) bagOfUser.put(user, str(bag.get("id")));
        return bag;
    }

    /** The bag JSON of GBBag, its items and totals computed from the catalog. */
    Map<String, Object> bagJson(Map<String, Object> bag) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", bag.get("id"));
        List<Object> items = new ArrayList<>();
        double subtotal = 0;
        for (Object o : list(bag.get("items"))) {
            Map<String, Object> item = itemJson(map(o));
            items.add(item);
            if (!Boolean.TRUE.equals(item.get("is_offline"))) subtotal += num(item.get("total_price"));
        }
        out.put("items", items);
        out.put("subtotal", money(subtotal));
        return out;
    }

    /** An item of the bag as GBBagVariant reads it. */
    Map<String, Object> itemJson(Map<String, Object> item) {
        Object[] pv = findVariant(str(item.get("variant_id")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", item.get("id"));
        int quantity = (int) num(item.get("quantity"));
        out.put("quantity", quantity);
        out.put("created_at", item.get("created_at"));
        if (pv == null) {
            out.put("is_offline", true);
            out.put("total_price", 0);
            return out;
        }
        Map<String, Object> v = map(pv[1]);
        out.put("variant", variantJson(map(pv[0]), v));
        out.put("total_price", money(num(v.get("price")) * quantity));
        out.put("total_strike_price", money(num(v.getOrDefault("compare_at", 0)) * quantity));
        out.put("is_offline", Boolean.TRUE.equals(map(pv[0]).get("offline")));
        return out;
    }

    Map<String, Object> bagItem(Map<String, Object> bag, String variantId) {
        for (Object o : list(bag.get("items"))) if (variantId.equals(str(map(o).get("variant_id")))) return map(o);
        return null;
    }

    /** Sets (or adds to) the quantity of a variant in a bag, within its stock; 0 removes it. */
    Response putInBag(Map<String, Object> bag, String variantId, int quantity, boolean add) {
        Object[] pv = findVariant(variantId);
        Map<String, Object> item = bagItem(bag, variantId);
        if (pv == null && item != null && quantity <= 0) { // an item gone from the catalog can still be taken out
            list(bag.get("items")).remove(item);
            return json(itemJson(item));
        }
        if (pv == null) return error(404, 2019, "shop_error_2019", "This product is no longer sold", variantId);
        int wanted = add && item != null ? (int) num(item.get("quantity")) + quantity : quantity;
        int stock = (int) num(map(pv[1]).get("stock"));
        if (wanted > 0 && stock <= 0) return error(400, 2021, "shop_error_2021", "This product is out of stock", variantId);
        if (wanted > stock) return error(400, 2020, "shop_error_2020", "Only " + stock + " left in stock", variantId);
        if (item == null) {
            item = new LinkedHashMap<>();
            item.put("id", newId("item"));
            item.put("variant_id", variantId);
            item.put("created_at", java.time.Instant.now().toString());
            list(bag.get("items")).add(item);
        }
        item.put("quantity", wanted);
        Map<String, Object> out = itemJson(item);
        if (wanted <= 0) list(bag.get("items")).remove(item);
        return json(out);
    }

    private void bagRoutes() {
        route("GET", API + "/bag/([^/]+)/bag/([^/]+)/(?:([^/]+)/)?", r -> json(bagJson(bagFor(r.group(2), r.group(3)))));
        Function<Request, Response> setItem = r -> {
            Map<String, Object> bag = bags.get(r.group(2));
            if (bag == null) {
                bag = newBag();
                String device = r.param("uuid");
                if (device != null) bagOfDevice.put(device, str(bag.get("id")));
            }
            int quantity = (int) num(r.body.get("quantity"));
            return putInBag(bag, r.group(3), quantity, r.method.equals("PUT"));
        };
        route("PUT", API + "/bag/([^/]+)/item/([^/]+)/([^/]+)/", setItem);
        route("PATCH", API + "/bag/([^/]+)/item/([^/]+)/([^/]+)/", setItem);
        route("POST", API + "/bag/([^/]+)/repeat/([^/]+)/", r -> {
            Map<String, Object> order = orders.get(r.group(2));
            if (order == null) return error(404, 3002, "shop_error_3002", "No such order");
            Map<String, Object> bag = bagFor(str(r.body.get("uuid")), str(order.get("user_id")));
            for (Object o : list(order.get("lines"))) {
                Map<String, Object> line = map(o);
                Object[] pv = findVariant(str(line.get("variant_id")));
                if (pv == null || num(map(pv[1]).get("stock")) <= 0) continue;
                Map<String, Object> item = bagItem(bag, str(line.get("variant_id")));
                int have = item == null ? 0 : (int) num(item.get("quantity"));
                int quantity = (int) Math.min(num(map(pv[1]).get("stock")), have + num(line.get("quantity")));
                putInBag(bag, str(line.get("variant_id")), quantity, false);
            }
            return json(bagJson(bag));
        });
        route("POST", API + "/bag/([^/]+)/recover/([^/]+)/", r -> {
            String id = r.group(2);
            Map<String, Object> order = orders.get(id);
            Map<String, Object> bag = order != null ? bags.get(str(order.get("bag_id"))) : bags.get(id);
            if (bag == null) return error(404, 3003, "shop_error_3003", "No bag to recover");
            String device = str(r.body.get("uuid"));
            if (device != null) bagOfDevice.put(device, str(bag.get("id")));
            return json(bagJson(bag));
        });
    }

    // ---------------------------------------------------------------- orders and payments
    // (order routes: see Orders, which keeps them apart from the catalog)

    private Orders orderRoutes;

    private void orderRoutes() {
        orderRoutes = new Orders(this);
        orderRoutes.routes();
    }

    // ---------------------------------------------------------------- geography

    private void geoRoutes() {
        route("GET", API + "/shipping/countries/([^/]+)/", r -> json(Map.of("results", list(seed.get("countries")))));
        route("GET", API + "/geo/regions/([^/]+)/", r -> json(Map.of("results", list(map(seed.getOrDefault("regions", Map.of())).get(r.group(1))))));
        route("GET", API + "/geo/regions/([^/]+)/([^/]+)/", r -> {
            // the region of a zip code: the longest prefix of the seed's zip_prefixes
            Map<String, Object> prefixes = map(map(seed.getOrDefault("zip_prefixes", Map.of())).getOrDefault(r.group(1), Map.of()));
            String best = null;
            for (String prefix : prefixes.keySet()) {
                if (r.group(2).startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            if (best == null) return error(404, 4001, "shop_error_4001", "Unknown zip code");
            for (Object region : list(map(seed.getOrDefault("regions", Map.of())).get(r.group(1)))) {
                if (str(prefixes.get(best)).equals(str(map(region).get("region_code")))) return json(region);
            }
            return error(404, 4001, "shop_error_4001", "Unknown zip code");
        });
    }

    // ---------------------------------------------------------------- loyalty and pushes

    Map<String, Object> loyalty() { return map(seed.getOrDefault("loyalty", Map.of())); }

    private void loyaltyRoutes() {
        route("GET", "/userapi/v2/front/loyalty/([^/]+)/user/([^/]+)/", r -> {
            Map<String, Object> user = users.byId(r.group(2));
            return user == null ? error(404, 404, "not_found", "No such user") : json(Map.of("points_count", user.getOrDefault("loyalty_points", 0)));
        });
        route("GET", API + "/loyalty/([^/]+)/program/", r -> json(Map.of("points_label", loyalty().get("points_label"), "required_loyalty_points", loyalty().get("required_loyalty_points"))));
        route("GET", API + "/loyalty/([^/]+)/user/([^/]+)/rewards/", r -> {
            List<Object> mine = new ArrayList<>();
            for (Object o : list(loyalty().get("rewards"))) if (r.group(2).equals(str(map(o).get("user_id")))) mine.add(o);
            return page(r, mine);
        });
        route("GET", API + "/loyalty/([^/]+)/user/([^/]+)/rewards/([^/]+)/", r -> {
            for (Object o : list(loyalty().get("rewards"))) {
                if (r.group(2).equals(str(map(o).get("user_id"))) && r.group(3).equals(str(map(o).get("id")))) return json(o);
            }
            return error(404, 404, "not_found", "No such reward");
        });
        route("GET", "/pushapi/pushSettings/", r -> {
            // the device's own choices, once it has subscribed, else the defaults
            Map<String, Object> subs = map(map(seed.getOrDefault("push_subscriptions", Map.of())).getOrDefault(str(r.param("token")), Map.of()));
            List<Object> out = new ArrayList<>();
            for (Object o : list(seed.get("push_settings"))) {
                Map<String, Object> setting = new LinkedHashMap<>(map(o));
                String id = "\"" + setting.get("id") + "\"";
                if (str(subs.get("subscribe_ids")) != null && str(subs.get("subscribe_ids")).contains(id)) setting.put("enabled", true);
                if (str(subs.get("unsubscribe_ids")) != null && str(subs.get("unsubscribe_ids")).contains(id)) setting.put("enabled", false);
                out.add(setting);
            }
            return json(Map.of("results", out));
        });
        route("GET", "/pushapi/history/", r -> {
            List<Object> all = new ArrayList<>();
            for (Object o : list(seed.get("pushes"))) {
                if (r.param("type") == null || r.param("type").equals(str(map(o).get("type")))) {
                    all.add(o);
                }
            }
            int page = Math.max(1, r.intParam("page", 1));
            int from = Math.min(all.size(), (page - 1) * 20);
            int to = Math.min(all.size(), from + 20);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("results", new ArrayList<>(all.subList(from, to)));
            out.put("next_page", to < all.size() ? page + 1 : -1);
            return json(out);
        });
        // push subscriptions: the subscribed and unsubscribed ids of a device are kept
        route("GET", "/pushapi/subscribeAutoPush/", r -> {
            if (r.param("token") == null || r.param("token").isEmpty()) return error(400, 400, "bad_request", "No device token");
            Map<String, Object> subs = map(seed.computeIfAbsent("push_subscriptions", k -> new LinkedHashMap<>()));
            subs.put(r.param("token"), Map.of("subscribe_ids", str(r.param("subscribe_ids")), "unsubscribe_ids", str(r.param("unsubscribe_ids"))));
            return json(Map.of("stat", "ok"));
        });
        // the content sections' feeds (articles, events, places, sounds), by page
        route("GET", "/api/v1/([^/]+)/content/([^/]+)/", r -> {
            List<Object> all = list(map(seed.getOrDefault("content", Map.of())).get(r.group(2)));
            int page = Math.max(1, r.intParam("page", 1));
            int perPage = Math.max(1, r.intParam("per_page", 20));
            int from = Math.min(all.size(), (page - 1) * perPage);
            int to = Math.min(all.size(), from + perPage);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("items", new ArrayList<>(all.subList(from, to)));
            out.put("next_page", to < all.size() ? page + 1 : -1);
            return json(out);
        });
    }

    static String uuid() { return UUID.randomUUID().toString(); }
}
