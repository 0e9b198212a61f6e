// Stand-in for the app's REST server (which can't be had): used in-process by the tests and by the README's
// start command. Data lives in memory; every answer is computed from earlier requests or from the seeding API
// below. To add an endpoint: one router.add(...) line in the constructor plus a handler method.
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import static standin.Http.notFound;
import static standin.Http.ok;
import static standin.Http.wrap;

public final class StandInServer {
    private record UserRec(long id, String mobile, String password, String firstName, String surname) { }

    private final Map<Long, UserRec> users = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> roles = new HashMap<>();
    private final Map<String, Long> roleIds = new HashMap<>(), permissionIds = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> devices = new HashMap<>();
    private final Map<String, Map<String, Object>> apps = new HashMap<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> lastIds = new HashMap<>();
    /** The other resources' rows by table ("libraries", "books", ...); attributes named as the app's models name them. */
    private final Map<String, Map<Long, Map<String, Object>>> tables = new HashMap<>();
    private volatile boolean log;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StandInServer(int port) throws IOException {
        Http.Router router = new Http.Router(tokens::get);
        router.add("POST", "/api/auth/login", false, this::login);
        router.add("GET", "/api/auth/me", true, this::me);
        router.add("GET", "/api/users/my-roles", true, this::myRoles);
        router.add("POST", "/api/users/{id}/devices", true, this::addDevice);
        router.add("GET", "/api/v0/app/info/{pkg}", true, this::appInfo);
        router.add("GET", "/images/{id}/user_qr", false, this::userQr);
        router.add("GET", "/api/posts", true, this::posts);
        router.add("GET", "/api/libraries/search-events", true, this::searchEvents);
        router.add("GET", "/api/stalls", true, this::searchStalls);
        router.add("GET", "/api/events/{id}/stalls", true, this::eventStalls);
        router.add("GET", "/api/stalls/{username}", true, this::stallByUsername);
        router.add("PUT", "/api/stalls/{id}", true, this::updateStallPosition);
        router.add("GET", "/api/books", true, this::searchBooksOfPublisher);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            Http.Reply reply;
            try {
                reply = router.dispatch(ex);
            } catch (Http.Fail f) {
                reply = Http.json(f.code, f.body);
            } catch (Exception e) {
                reply = Http.json(500, new Http.Fail(500, "ERROR", String.valueOf(e), null).body);
            }
            if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.code());
            Http.send(ex, reply);
        });
        server.start();
    }

    // ---- lifecycle -------------------------------------------------------------------------------------------

    /** Starts on the given port (0 = any free port) on the loopback address. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- seeding and read-back for tests (not HTTP endpoints) -------------------------------------------------

    /** Stores a user who can log in with mobile + password; returns its id. */
    public synchronized long addUser(String mobile, String password, String firstName, String surname) {
        long id = nextId("users");
        users.put(id, new UserRec(id, mobile, password, firstName, surname));
        return id;
    }

    /** Gives the user a role (re-granting a name replaces it); one id per role name and per permission name. */
    public synchronized void grantRole(long userId, String name, String displayName, List<String> permissions) {
        List<Map<String, Object>> perms = new ArrayList<>();
        for (String p : permissions) {
            Map<String, Object> perm = new LinkedHashMap<>();
            perm.put("id", String.valueOf(permissionIds.computeIfAbsent(p, k -> nextId("permissions"))));
            perm.put("name", p);
            perm.put("display_name", p);
            perms.add(perm);
        }
        Map<String, Object> role = new LinkedHashMap<>();
        role.put("id", String.valueOf(roleIds.computeIfAbsent(name, k -> nextId("roles"))));
        role.put("name", name);
        role.put("display_name", displayName);
        role.put("permissions", perms);
        List<Map<String, Object>> granted = roles.computeIfAbsent(userId, k -> new ArrayList<>());
        granted.removeIf(r -> r.get("name").equals(name));
        granted.add(role);
    }

    /** Records the latest published version of an app package (what the update check reads). */
    public synchronized void publishApp(String packageName, String versionName, int versionCode, Boolean forceUpdate) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("android_version_name", versionName);
        info.put("android_version_code", versionCode);
        info.put("android_force_update", forceUpdate);
        apps.put(packageName, info);
    }

    /** Stores a post by the user (newest first in the feed); returns its id. */
    public synchronized long addPost(long userId, String title, String body) {
        long id = nextId("posts");
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("id", String.valueOf(id));
        post.put("title", title);
        post.put("body", body);
        post.put("created_at", java.time.Instant.now().toString());
        post.put("user", userAttributes(userOrNotFound(userId)));
        posts.add(0, post);
        return id;
    }

    /** Issues a bearer token for the user, as a successful login does (lets a test start already logged in). */
    public String issueToken(long userId) {
        byte[] b = new byte[20];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, userId);
        return token;
    }

    /** Copies of the devices posted to users/{userId}/devices, in posting order. */
    public synchronized List<Map<String, Object>> devicesOf(long userId) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> d : devices.getOrDefault(userId, List.of())) copy.add(new LinkedHashMap<>(d));
        return copy;
    }

    /** Stores a copy of the attributes as a new row of the table, with its "id" (a string, as the models read it). */
    public synchronized long insert(String table, Map<String, ?> attributes) {
        long id = nextId(table);
        Map<String, Object> row = new LinkedHashMap<>(attributes);
        row.put("id", String.valueOf(id));
        tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(id, row);
        return id;
    }

    /** Copies of a table's rows, in insertion order. */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault(table, Map.of()).values()) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    // ---- endpoints --------------------------------------------------------------------------------------------

    /** POST api/auth/login {username,password} -> DataResponse<UserPrefs> (data = {token, user}, not wrapped). */
    private synchronized Http.Reply login(Http.Req req) {
        Http.require(req, "username", "password");
        String username = req.str("username").trim();
        UserRec user = users.values().stream().filter(u -> u.mobile().equals(username)).findFirst().orElse(null);
        if (user == null || !user.password().equals(req.str("password"))) {
            // 422 with a message: the app shows a 4xx body's message (a 401 gets its own text instead).
            throw new Http.Fail(422, "FAILED", "These credentials do not match our records.", null);
        }
        Map<String, Object> prefs = new LinkedHashMap<>();
        prefs.put("token", issueToken(user.id()));
        prefs.put("user", userAttributes(user));
        return ok(200, "Logged in successfully.", prefs);
    }

    /** GET api/auth/me -> the caller as a "User" wrapper. */
    private synchronized Http.Reply me(Http.Req req) {
        return ok(200, null, wrap("User", userAttributes(userOrNotFound(req.userId))));
    }

    /** GET api/users/my-roles -> page of the caller's "Role" wrappers. */
    private synchronized Http.Reply myRoles(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : roles.getOrDefault(req.userId, List.of())) items.add(wrap("Role", r));
        return Http.page(req, items);
    }

    /** POST api/users/{id}/devices {device_os, fcm_token, device_name?} -> "UserDevice"; same fcm_token updates. */
    private synchronized Http.Reply addDevice(Http.Req req) {
        UserRec user = userOrNotFound(req.pathId("id", "User"));
        if (user.id() != req.userId) throw Http.forbidden("You may only register devices for yourself.");
        Http.require(req, "device_os", "fcm_token");
        List<Map<String, Object>> list = devices.computeIfAbsent(user.id(), k -> new ArrayList<>());
        Map<String, Object> device = list.stream()
                .filter(d -> d.get("fcm_token").equals(req.str("fcm_token"))).findFirst().orElse(null);
        boolean created = device == null;
        if (created) {
            device = new LinkedHashMap<>();
            device.put("id", String.valueOf(nextId("devices")));
            device.put("user_id", String.valueOf(user.id()));
            list.add(device);
        }
        device.put("device_name", req.str("device_name"));
        device.put("device_os", req.str("device_os"));
        device.put("fcm_token", req.str("fcm_token"));
        device.put("is_active", true);
        return ok(created ? 201 : 200, created ? "Device registered." : "Device updated.", wrap("UserDevice", device));
    }

    /** GET api/v0/app/info/{pkg} -> DataResponse<AppInfo> (data not wrapped: UpdateChecker parses it as AppInfo). */
    private synchronized Http.Reply appInfo(Http.Req req) {
        Map<String, Object> info = apps.get(req.path("pkg"));
        if (info == null) throw notFound("No app published as " + req.path("pkg") + ".");
        return ok(200, null, info);
    }

    /** GET api/posts -> page of "Post" wrappers, newest first. */
    private synchronized Http.Reply posts(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> p : posts) items.add(wrap("Post", p));
        return Http.page(req, items);
    }

    /** GET images/{id}/user_qr -> PNG QR code of the user as the app's scanner reads it: {"type":"User",...}. */
    private Http.Reply userQr(Http.Req req) throws Exception {
        String text;
        synchronized (this) {
            text = Http.GSON.toJson(wrap("User", userAttributes(userOrNotFound(req.pathId("id", "User")))));
        }
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 2));
        BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) img.setRGB(x, y, bits.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Http.Reply(200, "image/png", png.toByteArray());
    }

    // ---- events ----

    /** GET api/libraries/search-events?term= -> page of "Event" wrappers whose name or address holds the term. */
    private synchronized Http.Reply searchEvents(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> e : rows("events")) {
            if (holdsTerm(req.query("term"), e.get("name"), e.get("address"))) items.add(wrap("Event", e));
        }
        return pageKeepingQuery(req, items);
    }

    /** GET api/stalls?event_id=&term= -> page of the event's "Stall" wrappers matching the term (names, numbers). */
    private synchronized Http.Reply searchStalls(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> s : rows("stalls")) {
            if (req.query("event_id") != null && !req.query("event_id").equals(String.valueOf(s.get("event_id")))) continue;
            if (holdsTerm(req.query("term"), s.get("name"), s.get("stall_numbers"), nameOf(s.get("publisher")), nameOf(s.get("exhibitor")))) {
                items.add(wrap("Stall", s));
            }
        }
        return pageKeepingQuery(req, items);
    }

    /** GET api/events/{id}/stalls -> every "Stall" of the event on one page (the map shows them all). */
    private synchronized Http.Reply eventStalls(Http.Req req) {
        String eventId = String.valueOf(row("events", req.pathId("id", "Event")).get("id"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> s : rows("stalls")) {
            if (eventId.equals(String.valueOf(s.get("event_id")))) items.add(wrap("Stall", s));
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("data", items);
        return Http.json(200, all);
    }

    /** GET api/stalls/{username} -> the "Stall" of that username (a deep link names a stall so), or 404. */
    private synchronized Http.Reply stallByUsername(Http.Req req) {
        for (Map<String, Object> s : rows("stalls")) {
            if (req.path("username").equals(s.get("username"))) return ok(200, null, wrap("Stall", s));
        }
        throw notFound("No stall " + req.path("username") + ".");
    }

    /** PUT api/stalls/{id} {lat, lng} -> message; only a holder of stall_location_update may move a stall. */
    private synchronized Http.Reply updateStallPosition(Http.Req req) {
        Map<String, Object> stall = row("stalls", req.pathId("id", "Stall"));
        boolean allowed = roles.getOrDefault(req.userId, List.of()).stream()
                .flatMap(r -> ((List<?>) r.get("permissions")).stream())
                .anyMatch(p -> "stall_location_update".equals(((Map<?, ?>) p).get("name")));
        if (!allowed) throw Http.forbidden("You may not set the position of stalls.");
        Http.require(req, "lat", "lng");
        stall.put("lat", Double.valueOf(req.str("lat")));
        stall.put("lng", Double.valueOf(req.str("lng")));
        return ok(200, "The stall's position is saved.", wrap("Stall", stall));
    }

    /** GET api/books?publisher_id=&term= -> page of "Book" wrappers of that publisher (a stall's books tab). */
    private synchronized Http.Reply searchBooksOfPublisher(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> b : rows("books")) {
            Object publisher = b.get("publisher");
            Object publisherId = publisher instanceof Map<?, ?> m ? m.get("id") : null;
            if (req.query("publisher_id") != null && !req.query("publisher_id").equals(String.valueOf(publisherId))) continue;
            if (holdsTerm(req.query("term"), b.get("title"))) items.add(wrap("Book", b));
        }
        return pageKeepingQuery(req, items);
    }

    private static boolean holdsTerm(String term, Object... fields) {
        if (term == null || term.isBlank()) return true;
        for (Object f : fields) {
            if (f != null && f.toString().toLowerCase().contains(term.trim().toLowerCase())) return true;
        }
        return false;
    }

    private static Object nameOf(Object nested) {
        return nested instanceof Map<?, ?> m ? m.get("name") : null;
    }

    /** Http.page whose links keep the request's other query parameters (Laravel's withQueryString). */
    private static Http.Reply pageKeepingQuery(Http.Req req, List<?> items) {
        Http.Reply reply = Http.page(req, items);
        String query = req.ex.getRequestURI().getRawQuery();
        if (query == null) return reply;
        StringBuilder keep = new StringBuilder();
        for (String kv : query.split("&")) {
            if (!kv.startsWith("page=") && !kv.startsWith("per_page=")) keep.append('&').append(kv);
        }
        com.google.gson.JsonObject page = com.google.gson.JsonParser
                .parseString(new String(reply.body(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        com.google.gson.JsonObject links = page.getAsJsonObject("links");
        for (String k : List.of("first", "last", "next", "prev")) {
            if (!links.get(k).isJsonNull()) links.addProperty(k, links.get(k).getAsString() + keep);
        }
        return Http.json(reply.code(), page);
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    /** Next id of a table, counting from 1 per table like an auto-increment column. */
    private long nextId(String table) {
        return lastIds.merge(table, 1L, Long::sum);
    }

    /** The stored row itself (handlers may change it), or 404. */
    private Map<String, Object> row(String table, long id) {
        Map<String, Object> r = tables.getOrDefault(table, Map.of()).get(id);
        if (r == null) throw notFound("No " + table + " row " + id + ".");
        return r;
    }

    private UserRec userOrNotFound(long id) {
        UserRec u = users.get(id);
        if (u == null) throw notFound("User " + id + " not found.");
        return u;
    }

    /** The User model's fields this server knows (ids are strings, as the app's models declare them). */
    private static Map<String, Object> userAttributes(UserRec u) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", String.valueOf(u.id()));
        a.put("username", u.mobile());
        a.put("first_name", u.firstName());
        a.put("surname", u.surname());
        a.put("mobile", u.mobile());
        return a;
    }

    /** args: [port (default 8080)] [--user mobile:password:First:Last]... [--app package:versionName:versionCode[:force]]... */
    public static void main(String[] args) throws InterruptedException {
        int port = 8080;
        List<String[]> seedUsers = new ArrayList<>(), seedApps = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--user" -> seedUsers.add(args[++i].split(":", 4));
                case "--app" -> seedApps.add(args[++i].split(":", 4));
                default -> port = Integer.parseInt(args[i]);
            }
        }
        StandInServer s = start(port);
        s.log = true;
        for (String[] u : seedUsers) {
            long id = s.addUser(u[0], u[1], u.length > 2 ? u[2] : null, u.length > 3 ? u[3] : null);
            System.out.println("user " + id + ": " + u[0]);
        }
        for (String[] a : seedApps) {
            s.publishApp(a[0], a[1], Integer.parseInt(a[2]), a.length > 3 ? Boolean.valueOf(a[3]) : null);
            System.out.println("app " + a[0] + ": " + a[1] + " (" + a[2] + ")");
        }
        System.out.println("StandInServer listening on port " + s.port());
        System.out.flush();
        Thread.currentThread().join();
    }
}
