// Stand-in for the app's REST server (which can't be had): used in-process by the tests and by the README's
// start command. This file holds the plumbing: a router on method + path pattern, request/reply helpers, the
// JSON envelopes the app reads (single object, Laravel-style page, error body) and the bearer-token check.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler { Reply handle(Req req) throws Exception; }

    record Reply(int code, String contentType, byte[] body) { }

    record Route(String method, Pattern pattern, boolean auth, Handler handler) { }

    /** Thrown by a handler (or the token check) to answer with the error body the app reads. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int code;
        final Map<String, Object> body = new LinkedHashMap<>();

        Fail(int code, String status, String message, Map<String, List<String>> errors) {
            super(message);
            this.code = code;
            body.put("message", message);
            body.put("status", status);
            if (errors != null && !errors.isEmpty()) body.put("errors", errors);
        }
    }

    static Fail notFound(String message) { return new Fail(404, "NOT_FOUND", message, null); }
    static Fail unauthorized(String message) { return new Fail(401, "UNAUTHORIZED", message, null); }

    /** 422 with one "The x field is required." per listed field that is null or blank in the body. */
    static void require(Req req, String... fields) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        for (String f : fields) {
            String v = req.str(f);
            // An empty JSON array or object is not blank here, so it passes, whereas Laravel's
            // required rule rejects an empty array.
            if (v == null || v.isBlank()) errors.put(f, List.of("The " + f.replace('_', ' ') + " field is required."));
        }
        if (!errors.isEmpty()) throw new Fail(422, "FAILED", "The given data was invalid.", errors);
    }

    /** Route table: add(...) one line per endpoint; "{name}" in a path matches one segment. */
    static final class Router {
        private final List<Route> routes = new ArrayList<>();
        private final Function<String, Long> tokens;

        Router(Function<String, Long> tokens) { this.tokens = tokens; }

        Router add(String method, String path, boolean auth, Handler h) {
            String regex = path.replaceAll("\\{(\\w+)}", "(?<$1>[^/]+)");
            routes.add(new Route(method, Pattern.compile(regex), auth, h));
            return this;
        }

        /** The route whose pattern matches with the fewest "{name}" segments (a literal path beats a variable). */
        Reply dispatch(HttpExchange ex) throws Exception {
            String path = ex.getRequestURI().getPath();
            Route best = null;
            Matcher m = null;
            for (Route r : routes) {
                Matcher rm = r.pattern().matcher(path);
                if (!r.method().equals(ex.getRequestMethod()) || !rm.matches()) continue;
                // The fewest groups wins, and a tie goes to the route added first; Laravel's
                // router instead takes the first registered match.
                if (best == null || rm.groupCount() < m.groupCount()) {
                    best = r;
                    m = rm;
                }
            }
            if (best == null) throw notFound("No route for " + ex.getRequestMethod() + " " + path);
            Req req = new Req(ex, m);
            if (best.auth()) {
                String h = ex.getRequestHeaders().getFirst("Authorization");
                Long uid = h != null && h.startsWith("Bearer ") ? tokens.apply(h.substring(7).trim()) : null;
                if (uid == null) throw unauthorized("Unauthenticated.");
                req.userId = uid;
            }
            return best.handler().handle(req);
        }
    }

    static final class Req {
        final HttpExchange ex;
        final Matcher m;
        long userId = -1;
        private JsonObject body;

        Req(HttpExchange ex, Matcher m) { this.ex = ex; this.m = m; }

        String path(String name) { return m.group(name); }

        /** A path segment that must be a number; anything else is an unknown resource (404). */
        long pathId(String name, String what) {
            try {
                return Long.parseLong(path(name));
            } catch (NumberFormatException e) {
                throw notFound(what + " " + path(name) + " not found.");
            }
        }

        String query(String name) {
            String q = ex.getRequestURI().getRawQuery();
            if (q == null) return null;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                if (k.equals(name)) return i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            }
            return null;
        }

        int intQuery(String name, int dflt) {
            try {
                return Integer.parseInt(query(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        JsonObject body() {
            if (body == null) {
                try {
                    String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JsonElement e = s.isBlank() ? new JsonObject() : JsonParser.parseString(s);
                    body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (IOException | RuntimeException e) {
                    throw new Fail(400, "FAILED", "The body is not valid JSON.", null);
                }
            }
            return body;
        }

        /** A body field as a string, null when absent or JSON null. */
        String str(String field) {
            JsonElement e = body().get(field);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** Scheme + host as the client addressed us, for the full URLs in page links. */
        String baseUrl() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
        }
    }

    static Reply json(int code, Object body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** {"type": <SimpleClassName the app maps>, "attributes": {...}} */
    static Map<String, Object> wrap(String type, Object attributes) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("type", type);
        w.put("attributes", attributes);
        return w;
    }

    /** DataResponse: {"status":"OK","message":..,"data":..}; data is a wrapper or a plain object per endpoint. */
    static Reply ok(int code, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "OK");
        r.put("message", message);
        r.put("data", data);
        return json(code, r);
    }

    /** Laravel-style page of already wrapped items; ?page=N (1-based) and optional ?per_page=N (default 15). */
    static Reply page(Req req, List<?> items) {
        int per = Math.max(1, req.intQuery("per_page", 15));
        int cur = Math.max(1, req.intQuery("page", 1));
        int total = items.size();
        int last = Math.max(1, (total + per - 1) / per);
        int start = (int) Math.min((long) (cur - 1) * per, total), end = Math.min(start + per, total);
        String path = req.baseUrl() + req.ex.getRequestURI().getPath();
        // per_page stays in the links when the request gave it; Laravel's paginator drops it
        // unless the query is appended.
        String extra = req.query("per_page") != null ? "&per_page=" + per : "";
        Function<Integer, String> link = p -> path + "?page=" + p + extra;

        Map<String, Object> links = new LinkedHashMap<>();
        links.put("first", link.apply(1));
        links.put("last", link.apply(last));
        links.put("next", cur < last ? link.apply(cur + 1) : null);
        links.put("prev", cur > 1 ? link.apply(cur - 1) : null);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("current_page", cur);
        meta.put("from", start < end ? start + 1 : null);
        meta.put("last_page", last);
        meta.put("path", path);
        meta.put("per_page", per);
        meta.put("to", start < end ? end : null);
        meta.put("total", total);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("data", items.subList(start, end));
        r.put("links", links);
        r.put("meta", meta);
        return json(200, r);
    }

    static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Http() { }
}
