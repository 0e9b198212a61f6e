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
        router.add("GET", "/api/authors", false, r -> listRows(r, "authors", "Author"));
        router.add("POST", "/api/authors", true, r -> saveRow(r, "authors", "Author", null));
        router.add("PUT", "/api/authors/{id}", true, r -> saveRow(r, "authors", "Author", r.pathId("id", "Author")));
        router.add("GET", "/api/publishers", false, r -> listRows(r, "publishers", "Publisher"));
        router.add("GET", "/api/publishers/{id}", false, r -> showRow(r, "publishers", "Publisher"));
        router.add("POST", "/api/publishers", true, r -> saveRow(r, "publishers", "Publisher", null));
        router.add("PUT", "/api/publishers/{id}", true, r -> saveRow(r, "publishers", "Publisher", r.pathId("id", "Publisher")));
        router.add("GET", "/api/tags", false, r -> listRows(r, "tags", "Tag"));
        router.add("POST", "/api/tags", true, r -> saveRow(r, "tags", "Tag", null));
        router.add("GET", "/api/genres", false, r -> listRows(r, "genres", "Genre"));
        router.add("GET", "/api/books/{id}", false, r -> showRow(r, "books", "Book"));
        router.add("POST", "/api/books", true, r -> saveBook(r, null));
        router.add("PUT", "/api/books/{id}", true, r -> saveBook(r, r.pathId("id", "Book")));
        router.add("POST", "/api/books/upload-book-cover", true, this::uploadCover);
        router.add("GET", "/images/covers/{id}", false, this::cover);
        router.add("GET", "/api/books/{id}/reviews", false, this::bookReviews);
        router.add("GET", "/api/books", false, r -> listRows(r, "books", "Book"));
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

    // ---- books, authors, publishers, tags, genres ----

    /** Book covers uploaded, by book id (PNG/JPEG bytes as posted). */
    private final Map<Long, byte[]> covers = new HashMap<>();

    /** GET {table}[?term=] -> page of wrappers whose name (or title) contains the term, ignoring case. */
    private synchronized Http.Reply listRows(Http.Req req, String table, String type) {
        String term = req.query("term");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault(table, Map.of()).values()) {
            String text = String.valueOf(r.containsKey("name") ? r.get("name") : r.get("title"));
            if (term == null || text.toLowerCase().contains(term.toLowerCase())) items.add(wrap(type, r));
        }
        return Http.page(req, items);
    }

    /** GET {table}/{id} -> the row as a wrapper. */
    private synchronized Http.Reply showRow(Http.Req req, String table, String type) {
        return ok(200, null, wrap(type, row(table, req.pathId("id", type))));
    }

    /** POST {table} (id null) or PUT {table}/{id}: "name" required; the body's fields are stored. */
    private synchronized Http.Reply saveRow(Http.Req req, String table, String type, Long id) {
        Http.require(req, "name");
        Map<String, Object> attrs = new LinkedHashMap<>();
        for (String k : req.body().keySet()) if (!k.equals("id")) attrs.put(k, req.str(k));
        Map<String, Object> r;
        if (id == null) {
            r = row(table, insert(table, attrs));
        } else {
            r = row(table, id);
            r.putAll(attrs);
        }
        return ok(id == null ? 201 : 200, type + (id == null ? " created." : " updated."), wrap(type, r));
    }

    /** POST books / PUT books/{id} with BookJsonModel: the *_ids become the rows they name. */
    private synchronized Http.Reply saveBook(Http.Req req, Long id) {
        Http.require(req, "title");
        Map<String, Object> b = id == null ? row("books", insert("books", Map.of())) : row("books", id);
        b.put("title", req.str("title"));
        for (String k : List.of("total_pages", "price")) {
            b.put(k, req.body().has(k) && !req.body().get(k).isJsonNull() ? req.body().get(k).getAsNumber() : null);
        }
        b.put("price_currency", req.str("price_currency"));
        String publisherId = req.str("publisher_id");
        b.put("publisher", publisherId == null ? null : row("publishers", Long.parseLong(publisherId)));
        String[][] lists = {{"author_ids", "authors", "authors"}, {"editor_ids", "editors", "authors"},
                {"translator_ids", "translators", "authors"}, {"tag_ids", "tags", "tags"}, {"genre_ids", "genres", "genres"}};
        for (String[] l : lists) {
            List<Map<String, Object>> refs = new ArrayList<>();
            if (req.body().has(l[0]) && req.body().get(l[0]).isJsonArray()) {
                for (var e : req.body().getAsJsonArray(l[0])) refs.add(row(l[2], Long.parseLong(e.getAsString())));
            }
            b.put(l[1], refs);
        }
        return ok(id == null ? 201 : 200, id == null ? "Book created." : "Book updated.", wrap("Book", b));
    }

    /** POST api/books/upload-book-cover (multipart: book_id, cover) -> the Book with its new cover_url. */
    private synchronized Http.Reply uploadCover(Http.Req req) throws IOException {
        String ct = req.ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = ct == null || !ct.contains("boundary=") ? null : ct.substring(ct.indexOf("boundary=") + 9);
        if (boundary == null) throw new Http.Fail(400, "FAILED", "Not a multipart body.", null);
        byte[] all = req.ex.getRequestBody().readAllBytes();
        String text = new String(all, java.nio.charset.StandardCharsets.ISO_8859_1);
        String bookId = null;
        byte[] cover = null;
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (headers.contains("name=\"book_id\"")) bookId = value.trim();
            if (headers.contains("name=\"cover\"")) cover = value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (bookId == null || bookId.isBlank()) errors.put("book_id", List.of("The book id field is required."));
        if (cover == null || cover.length == 0) errors.put("cover", List.of("The cover field is required."));
        if (!errors.isEmpty()) throw new Http.Fail(422, "FAILED", "The given data was invalid.", errors);
        long id = Long.parseLong(bookId);
        Map<String, Object> b = row("books", id);
        covers.put(id, cover);
        b.put("cover_url", req.baseUrl() + "/images/covers/" + id);
        return ok(200, "Cover uploaded.", wrap("Book", b));
    }

    /** GET images/covers/{id} -> the uploaded cover's bytes. */
    private synchronized Http.Reply cover(Http.Req req) {
        byte[] c = covers.get(req.pathId("id", "Cover"));
        if (c == null) throw notFound("No cover.");
        return new Http.Reply(200, "image/*", c);
    }

    /** GET api/books/{id}/reviews -> page of the book's "BookReview" wrappers (table "reviews", by book_id). */
    private synchronized Http.Reply bookReviews(Http.Req req) {
        String bookId = String.valueOf(row("books", req.pathId("id", "Book")).get("id"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : rows("reviews")) if (bookId.equals(String.valueOf(r.get("book_id")))) items.add(wrap("BookReview", r));
        return Http.page(req, items);
    }

    /** Bytes of the cover uploaded for a book (null if none). */
    public synchronized byte[] coverOf(long bookId) {
        return covers.get(bookId);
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
