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
        // ---- library books ----
        router.add("GET", "/api/libraries/{lib}/books/trashed-books", true, this::trashedLibraryBooks);
        router.add("GET", "/api/libraries/{lib}/books", true, this::libraryBooks);
        router.add("POST", "/api/libraries/{lib}/books", true, this::addLibraryBook);
        router.add("GET", "/api/libraries/{lib}/books/{code}/show", true, this::libraryBookByCode);
        router.add("GET", "/api/libraries/{lib}/books/{id}", true, this::libraryBook);
        router.add("PUT", "/api/libraries/{lib}/books/{id}", true, this::editLibraryBook);
        router.add("DELETE", "/api/libraries/{lib}/books/{id}", true, this::trashLibraryBook);
        router.add("DELETE", "/api/libraries/{lib}/books/{id}/restore", true, this::restoreLibraryBook);
        router.add("GET", "/api/libraries/{lib}/book-issues", true, this::bookIssues);
        router.add("POST", "/api/libraries/{lib}/book-issues", true, this::issueBook);
        router.add("POST", "/api/libraries/{lib}/book-issues/want-to-return-book", true, this::wantToReturnBook);
        router.add("POST", "/api/libraries/{lib}/book-issues/remind-to-return-book", true, this::remindToReturnBook);
        router.add("GET", "/api/libraries/{lib}/book-issues/{code}/by-book-code", true, this::openIssueByBookCode);
        router.add("GET", "/api/libraries/{lib}/book-issues/{id}/by-library-book-id", true, this::openIssueByBookId);
        router.add("GET", "/api/libraries/{lib}/book-issues/{id}", true, this::bookIssue);
        router.add("PUT", "/api/libraries/{lib}/book-collects/{id}", true, this::collectBook);
        router.add("GET", "/api/library-books/{id}/issued-histories", true, this::issuedHistories);
        router.add("GET", "/api/library-books/{id}/reading-requests", true, this::readingRequests);
        router.add("GET", "/api/library-books/{id}/reading-starts-at", true, this::readingStartsAt);
        router.add("GET", "/api/libraries/{lib}/book-requests", true, this::bookRequests);
        router.add("POST", "/api/libraries/{lib}/book-requests", true, this::requestBook);
        router.add("DELETE", "/api/libraries/{lib}/book-requests/{id}/reject", true, this::rejectBookRequest);
        router.add("GET", "/api/libraries/{lib}/book-requests/{id}/my-book-request-but-not-issued", true, this::myOpenBookRequest);
        router.add("GET", "/api/libraries/{lib}/members/my-membership", true, this::myMembership);
        router.add("GET", "/api/libraries/{lib}/members/my-roles", true, this::myLibraryRoles);
        router.add("GET", "/api/libraries/{lib}/members/{code}/show", true, this::memberByCode);
        router.add("GET", "/api/library-members/{id}/book-requests", true, this::memberBookRequests);
        router.add("GET", "/api/library-members/{id}/book-issues", true, this::memberBookIssues);
        router.add("GET", "/api/library-members/{id}/book-collects", true, this::memberBookCollects);
        router.add("GET", "/api/users/{id}", true, this::userById);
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

    // ---- library books ----
    // Tables: "library-books" {library_id, book_id, book_code, shelf_number, box_number, notes, trashed_at},
    // "book-issues" {library_id, library_book_id, library_member_id, user_id, issued_at, reading_starts_at,
    // reading_ends_at, collected_at, want_to_return_at, reading_finished_at, reminded_at, book_request_id},
    // "book-requests" {library_id, library_book_id, library_member_id, requested_at, reading_starts_at,
    // reading_ends_at, book_issue_id, rejected_at}; rows of "libraries", "books", "members" (member_code,
    // user_id, library_id, roles) are embedded where the app reads them.

    private static boolean same(Object a, Object b) { return a != null && b != null && a.toString().equals(b.toString()); }

    private static String today() { return java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString(); }

    private List<Map<String, Object>> tableRows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, Map.of()).values());
    }

    private Map<String, Object> rowOrNull(String table, Object id) {
        if (id == null) return null;
        try {
            return tables.getOrDefault(table, Map.of()).get(Long.parseLong(id.toString()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The library book of the path's library, not trashed, or 404. */
    private Map<String, Object> libraryBookRow(Http.Req req, String idParam) {
        Map<String, Object> b = row("library-books", req.pathId(idParam, "Book"));
        if (!same(b.get("library_id"), req.path("lib"))) throw notFound("Book not found in this library.");
        return b;
    }

    private Map<String, Object> openIssueOf(Object libraryBookId) {
        return tableRows("book-issues").stream().filter(i -> same(i.get("library_book_id"), libraryBookId)
                && i.get("collected_at") == null).findFirst().orElse(null);
    }

    private Map<String, Object> libraryBookOut(Map<String, Object> b) {
        Map<String, Object> a = new LinkedHashMap<>(b);
        Map<String, Object> issue = openIssueOf(b.get("id"));
        a.put("book_issue_id", issue == null ? null : issue.get("id"));
        a.put("library", rowOrNull("libraries", b.get("library_id")));
        a.put("book", rowOrNull("books", b.get("book_id")));
        a.put("total_book_requests", tableRows("book-requests").stream().filter(r -> same(r.get("library_book_id"), b.get("id"))
                && r.get("book_issue_id") == null && r.get("rejected_at") == null).count());
        return a;
    }

    private Map<String, Object> memberOut(Map<String, Object> m) {
        if (m == null) return null;
        Map<String, Object> a = new LinkedHashMap<>(m);
        a.put("library", rowOrNull("libraries", m.get("library_id")));
        UserRec u = m.get("user_id") == null ? null : users.get(Long.parseLong(m.get("user_id").toString()));
        a.put("user", u == null ? null : userAttributes(u));
        return a;
    }

    /** An issue or a request with its library book and member. */
    private Map<String, Object> loanOut(Map<String, Object> r) {
        Map<String, Object> a = new LinkedHashMap<>(r);
        Map<String, Object> b = rowOrNull("library-books", r.get("library_book_id"));
        a.put("library_book", b == null ? null : libraryBookOut(b));
        a.put("library_member", memberOut(rowOrNull("members", r.get("library_member_id"))));
        return a;
    }

    private Map<String, Object> membershipOf(long userId, Object libraryId) {
        return tableRows("members").stream().filter(m -> same(m.get("user_id"), userId) && same(m.get("library_id"), libraryId))
                .findFirst().orElse(null);
    }

    /** Whether the term (any case) is in the book code, title or the member's code or name. */
    private boolean matches(String term, Map<String, Object> out) {
        if (term == null || term.isBlank()) return true;
        String t = term.trim().toLowerCase(java.util.Locale.ROOT);
        StringBuilder hay = new StringBuilder();
        Object lb = out.containsKey("library_book") ? out.get("library_book") : out;
        if (lb instanceof Map<?, ?> m) {
            hay.append(m.get("book_code")).append(' ');
            if (m.get("book") instanceof Map<?, ?> bk) hay.append(bk.get("title")).append(' ').append(bk.get("authors_name")).append(' ');
        }
        if (out.get("library_member") instanceof Map<?, ?> mem) {
            hay.append(mem.get("member_code")).append(' ');
            if (mem.get("user") instanceof Map<?, ?> u) hay.append(u.get("first_name")).append(' ').append(u.get("surname"));
        }
        return hay.toString().toLowerCase(java.util.Locale.ROOT).contains(t);
    }

    private static long codeNumber(Object code) {
        try {
            return Long.parseLong(String.valueOf(code));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private static boolean inRange(Object date, String from, String to) {
        if (from == null && to == null) return true;
        if (date == null) return false;
        String d = date.toString().length() >= 10 ? date.toString().substring(0, 10) : date.toString();
        return (from == null || from.isEmpty() || d.compareTo(from) >= 0) && (to == null || to.isEmpty() || d.compareTo(to) <= 0);
    }

    private static List<Map<String, Object>> wrapAll(String type, List<Map<String, Object>> rows) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : rows) items.add(wrap(type, r));
        return items;
    }

    private static Http.Fail invalid(String field, String message) {
        return new Http.Fail(422, "FAILED", message, Map.of(field, List.of(message)));
    }

    /** GET libraries/{lib}/books?term&order_by=book_code&order_type -> page of "LibraryBook" (not trashed). */
    private synchronized Http.Reply libraryBooks(Http.Req req) {
        String lib = req.path("lib");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : tableRows("library-books")) {
            if (!same(b.get("library_id"), lib) || b.get("trashed_at") != null) continue;
            Map<String, Object> o = libraryBookOut(b);
            if (matches(req.query("term"), o)) out.add(o);
        }
        java.util.Comparator<Map<String, Object>> byCode = java.util.Comparator.comparingLong(o -> codeNumber(o.get("book_code")));
        out.sort("DESC".equals(req.query("order_type")) ? byCode.reversed() : byCode);
        return Http.page(req, wrapAll("LibraryBook", out));
    }

    /** GET libraries/{lib}/books/trashed-books -> page of trashed "LibraryBook". */
    private synchronized Http.Reply trashedLibraryBooks(Http.Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : tableRows("library-books")) {
            if (same(b.get("library_id"), req.path("lib")) && b.get("trashed_at") != null) out.add(libraryBookOut(b));
        }
        return Http.page(req, wrapAll("LibraryBook", out));
    }

    private void checkBookCode(String lib, String code, Object exceptId) {
        for (Map<String, Object> b : tableRows("library-books")) {
            if (same(b.get("library_id"), lib) && same(b.get("book_code"), code) && !same(b.get("id"), exceptId)) {
                throw invalid("book_code", "The book code " + code + " is already in use.");
            }
        }
    }

    private void copyBookFields(Http.Req req, Map<String, Object> b) {
        for (String f : List.of("book_id", "book_code", "notes", "enrolled_at", "donated_user_id", "donated_library_id")) {
            if (req.body().has(f)) b.put(f, req.str(f));
        }
        for (String f : List.of("shelf_number", "box_number")) {
            if (req.body().has(f)) b.put(f, req.str(f) == null ? null : Integer.valueOf(req.str(f)));
        }
    }

    /** POST libraries/{lib}/books {book_id, book_code, shelf_number, box_number, notes} -> "LibraryBook". */
    private synchronized Http.Reply addLibraryBook(Http.Req req) {
        Http.require(req, "book_id", "book_code");
        String lib = req.path("lib");
        row("libraries", req.pathId("lib", "Library"));
        checkBookCode(lib, req.str("book_code"), null);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("library_id", lib);
        copyBookFields(req, b);
        if (b.get("enrolled_at") == null) b.put("enrolled_at", today());
        long id = insert("library-books", b);
        return ok(201, "Book added to the library.", wrap("LibraryBook", libraryBookOut(row("library-books", id))));
    }

    /** PUT libraries/{lib}/books/{id} -> "LibraryBook". */
    private synchronized Http.Reply editLibraryBook(Http.Req req) {
        Map<String, Object> b = libraryBookRow(req, "id");
        Http.require(req, "book_code");
        checkBookCode(req.path("lib"), req.str("book_code"), b.get("id"));
        copyBookFields(req, b);
        return ok(200, "Book updated.", wrap("LibraryBook", libraryBookOut(b)));
    }

    /** GET libraries/{lib}/books/{code}/show -> "LibraryBook" of that code. */
    private synchronized Http.Reply libraryBookByCode(Http.Req req) {
        for (Map<String, Object> b : tableRows("library-books")) {
            if (same(b.get("library_id"), req.path("lib")) && same(b.get("book_code"), req.path("code")) && b.get("trashed_at") == null) {
                return ok(200, null, wrap("LibraryBook", libraryBookOut(b)));
            }
        }
        throw notFound("No book with code " + req.path("code") + " in this library.");
    }

    /** GET libraries/{lib}/books/{id} -> "LibraryBook". */
    private synchronized Http.Reply libraryBook(Http.Req req) {
        return ok(200, null, wrap("LibraryBook", libraryBookOut(libraryBookRow(req, "id"))));
    }

    /** DELETE libraries/{lib}/books/{id} -> moves the book to the trash (a book out on loan stays). */
    private synchronized Http.Reply trashLibraryBook(Http.Req req) {
        Map<String, Object> b = libraryBookRow(req, "id");
        if (openIssueOf(b.get("id")) != null) throw new Http.Fail(422, "FAILED", "The book is issued; collect it first.", null);
        b.put("trashed_at", java.time.Instant.now().toString());
        return ok(200, "Book moved to the trash.", b.get("id"));
    }

    /** DELETE libraries/{lib}/books/{id}/restore -> takes the book out of the trash. */
    private synchronized Http.Reply restoreLibraryBook(Http.Req req) {
        Map<String, Object> b = libraryBookRow(req, "id");
        b.put("trashed_at", null);
        return ok(200, "Book restored.", b.get("id"));
    }

    /** Issues filtered as LibraryBookIssueSearchParams say: is_reading / is_collected, dates, term, order. */
    private List<Map<String, Object>> filterIssues(Http.Req req, java.util.function.Predicate<Map<String, Object>> scope) {
        boolean collected = "true".equals(req.query("is_collected")), reading = "true".equals(req.query("is_reading"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : tableRows("book-issues")) {
            if (!scope.test(i)) continue;
            if (reading && !collected && i.get("collected_at") != null) continue;
            if (collected && !reading && i.get("collected_at") == null) continue;
            if (!inRange(collected && !reading ? i.get("collected_at") : i.get("issued_at"), req.query("from_date"), req.query("to_date"))) continue;
            Map<String, Object> o = loanOut(i);
            if (matches(req.query("term"), o)) out.add(o);
        }
        String by = req.query("order_by") == null || req.query("order_by").isEmpty() ? "issued_at" : req.query("order_by");
        java.util.Comparator<Map<String, Object>> c = java.util.Comparator.comparing(o -> String.valueOf(o.get(by)));
        out.sort("DESC".equals(req.query("order_type")) ? c.reversed() : c);
        return out;
    }

    /** GET libraries/{lib}/book-issues?... -> page of "LibraryBookIssue". */
    private synchronized Http.Reply bookIssues(Http.Req req) {
        return Http.page(req, wrapAll("LibraryBookIssue", filterIssues(req, i -> same(i.get("library_id"), req.path("lib")))));
    }

    /** GET library-books/{id}/issued-histories?... -> page of the book's "LibraryBookIssue". */
    private synchronized Http.Reply issuedHistories(Http.Req req) {
        return Http.page(req, wrapAll("LibraryBookIssue", filterIssues(req, i -> same(i.get("library_book_id"), req.path("id")))));
    }

    /**
     * POST libraries/{lib}/book-issues {library_book_id, library_member_id, reading_starts_at, reading_ends_at,
     * book_request_id?} -> "LibraryBookIssue". Refuses a book already out, a member of another library, a member
     * at the library's max_books_to_issue and an end before the start.
     */
    private synchronized Http.Reply issueBook(Http.Req req) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (req.str("library_book_id") == null) errors.put("book_code", List.of("Choose a book to issue."));
        if (req.str("library_member_id") == null) errors.put("member_code", List.of("Choose the member to issue to."));
        if (!errors.isEmpty()) throw new Http.Fail(422, "FAILED", "The given data was invalid.", errors);
        Http.require(req, "reading_starts_at", "reading_ends_at");
        String lib = req.path("lib");
        Map<String, Object> library = row("libraries", req.pathId("lib", "Library"));
        Map<String, Object> book = rowOrNull("library-books", req.str("library_book_id"));
        if (book == null || !same(book.get("library_id"), lib) || book.get("trashed_at") != null) throw invalid("book_code", "The book is not in this library.");
        Map<String, Object> member = rowOrNull("members", req.str("library_member_id"));
        if (member == null || !same(member.get("library_id"), lib)) throw invalid("member_code", "The member is not a member of this library.");
        if (openIssueOf(book.get("id")) != null) throw invalid("book_code", "The book " + book.get("book_code") + " is already issued.");
        Object max = library.get("max_books_to_issue");
        long reading = tableRows("book-issues").stream().filter(i -> same(i.get("library_member_id"), member.get("id")) && i.get("collected_at") == null).count();
        if (max != null && codeNumber(max) > 0 && reading >= codeNumber(max)) {
            throw invalid("member_code", "The member already reads " + reading + " books, the most this library issues.");
        }
        if (req.str("reading_ends_at").compareTo(req.str("reading_starts_at")) < 0) {
            throw invalid("reading_ends_at", "The reading period ends before it starts.");
        }
        Map<String, Object> issue = new LinkedHashMap<>();
        issue.put("library_id", lib);
        issue.put("library_book_id", book.get("id"));
        issue.put("library_member_id", member.get("id"));
        issue.put("user_id", member.get("user_id"));
        issue.put("issued_at", java.time.Instant.now().toString());
        issue.put("reading_starts_at", req.str("reading_starts_at"));
        issue.put("reading_ends_at", req.str("reading_ends_at"));
        issue.put("collected_at", null);
        issue.put("book_request_id", req.str("book_request_id"));
        long id = insert("book-issues", issue);
        Map<String, Object> request = rowOrNull("book-requests", req.str("book_request_id"));
        if (request != null) request.put("book_issue_id", String.valueOf(id));
        return ok(201, "The book is issued to " + member.get("member_code") + ".", wrap("LibraryBookIssue", loanOut(row("book-issues", id))));
    }

    private Map<String, Object> issueRow(Http.Req req, String idParam) {
        Map<String, Object> i = row("book-issues", req.pathId(idParam, "Issue"));
        if (!same(i.get("library_id"), req.path("lib"))) throw notFound("Issue not found in this library.");
        return i;
    }

    /** GET libraries/{lib}/book-issues/{id} -> "LibraryBookIssue". */
    private synchronized Http.Reply bookIssue(Http.Req req) {
        return ok(200, null, wrap("LibraryBookIssue", loanOut(issueRow(req, "id"))));
    }

    /** GET libraries/{lib}/book-issues/{code}/by-book-code -> the book's open "LibraryBookIssue", or data null. */
    private synchronized Http.Reply openIssueByBookCode(Http.Req req) {
        for (Map<String, Object> b : tableRows("library-books")) {
            if (same(b.get("library_id"), req.path("lib")) && same(b.get("book_code"), req.path("code"))) {
                Map<String, Object> i = openIssueOf(b.get("id"));
                if (i != null) return ok(200, null, wrap("LibraryBookIssue", loanOut(i)));
            }
        }
        return ok(200, "No open issue of book " + req.path("code") + ".", null);
    }

    /** GET libraries/{lib}/book-issues/{id}/by-library-book-id -> the book's open "LibraryBookIssue", or data null. */
    private synchronized Http.Reply openIssueByBookId(Http.Req req) {
        Map<String, Object> i = openIssueOf(libraryBookRow(req, "id").get("id"));
        return ok(200, i == null ? "The book is not issued." : null, i == null ? null : wrap("LibraryBookIssue", loanOut(i)));
    }

    /** PUT libraries/{lib}/book-collects/{id} {collected_at} -> the collected "LibraryBookIssue". */
    private synchronized Http.Reply collectBook(Http.Req req) {
        Map<String, Object> i = issueRow(req, "id");
        Http.require(req, "collected_at");
        if (i.get("collected_at") != null) throw invalid("collected_at", "The book was already collected on " + i.get("collected_at") + ".");
        if (req.str("collected_at").compareTo(String.valueOf(i.get("reading_starts_at"))) < 0) {
            throw invalid("collected_at", "The book cannot be collected before it was issued.");
        }
        i.put("collected_at", req.str("collected_at"));
        return ok(200, "The book is collected.", wrap("LibraryBookIssue", loanOut(i)));
    }

    /** POST libraries/{lib}/book-issues/want-to-return-book {id, reading_finished_at, want_to_return_at}: the borrower only. */
    private synchronized Http.Reply wantToReturnBook(Http.Req req) {
        Http.require(req, "id");
        Map<String, Object> i = rowOrNull("book-issues", req.str("id"));
        if (i == null || !same(i.get("library_id"), req.path("lib"))) throw notFound("Issue not found in this library.");
        if (!same(i.get("user_id"), req.userId)) throw Http.forbidden("Only the reader of this book can return it.");
        if (i.get("collected_at") != null) throw invalid("want_to_return_at", "The book was already collected.");
        i.put("want_to_return_at", req.str("want_to_return_at") != null ? req.str("want_to_return_at") : today());
        i.put("reading_finished_at", req.str("reading_finished_at"));
        return ok(200, "The library is told that you want to return the book.", i.get("id"));
    }

    /** POST libraries/{lib}/book-issues/remind-to-return-book {id}: counts a reminder sent to the borrower. */
    private synchronized Http.Reply remindToReturnBook(Http.Req req) {
        Http.require(req, "id");
        Map<String, Object> i = rowOrNull("book-issues", req.str("id"));
        if (i == null || !same(i.get("library_id"), req.path("lib"))) throw notFound("Issue not found in this library.");
        if (i.get("collected_at") != null) throw invalid("id", "The book was already collected.");
        i.put("reminded_at", java.time.Instant.now().toString());
        i.put("reminders", codeNumber(i.getOrDefault("reminders", "0")) + 1);
        return ok(200, "A reminder to return the book was sent.", i.get("id"));
    }

    private boolean openRequest(Map<String, Object> r) { return r.get("book_issue_id") == null && r.get("rejected_at") == null; }

    /** GET libraries/{lib}/book-requests?term&from_date&to_date&order_type -> page of open "LibraryBookRequest". */
    private synchronized Http.Reply bookRequests(Http.Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : tableRows("book-requests")) {
            if (!same(r.get("library_id"), req.path("lib")) || !openRequest(r)) continue;
            if (!inRange(r.get("requested_at"), req.query("from_date"), req.query("to_date"))) continue;
            Map<String, Object> o = loanOut(r);
            if (matches(req.query("term"), o)) out.add(o);
        }
        if ("DESC".equals(req.query("order_type"))) java.util.Collections.reverse(out);
        return Http.page(req, wrapAll("LibraryBookRequest", out));
    }

    /** GET library-books/{id}/reading-requests -> page of the book's open "LibraryBookRequest". */
    private synchronized Http.Reply readingRequests(Http.Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : tableRows("book-requests")) {
            if (same(r.get("library_book_id"), req.path("id")) && openRequest(r)) out.add(loanOut(r));
        }
        return Http.page(req, wrapAll("LibraryBookRequest", out));
    }

    /** GET library-books/{id}/reading-starts-at -> the first free day: after the open issue and the open requests. */
    private synchronized Http.Reply readingStartsAt(Http.Req req) {
        Map<String, Object> b = row("library-books", req.pathId("id", "Book"));
        String free = today();
        List<Object> ends = new ArrayList<>();
        Map<String, Object> issue = openIssueOf(b.get("id"));
        if (issue != null) ends.add(issue.get("reading_ends_at"));
        for (Map<String, Object> r : tableRows("book-requests")) {
            if (same(r.get("library_book_id"), b.get("id")) && openRequest(r)) ends.add(r.get("reading_ends_at"));
        }
        for (Object end : ends) {
            String next = java.time.LocalDate.parse(end.toString().substring(0, 10)).plusDays(1).toString();
            if (next.compareTo(free) > 0) free = next;
        }
        return ok(200, null, free);
    }

    /**
     * POST libraries/{lib}/book-requests {library_book_id, reading_starts_at, reading_ends_at, library_member_id?}
     * -> "LibraryBookRequest" for the given member or the caller's membership; one open request per member and book.
     */
    private synchronized Http.Reply requestBook(Http.Req req) {
        Http.require(req, "library_book_id", "reading_starts_at", "reading_ends_at");
        String lib = req.path("lib");
        Map<String, Object> member = req.str("library_member_id") != null ? rowOrNull("members", req.str("library_member_id"))
                : membershipOf(req.userId, lib);
        if (member == null || !same(member.get("library_id"), lib)) throw Http.forbidden("Only members of this library can request its books.");
        Map<String, Object> book = rowOrNull("library-books", req.str("library_book_id"));
        if (book == null || !same(book.get("library_id"), lib)) throw invalid("library_book_id", "The book is not in this library.");
        for (Map<String, Object> r : tableRows("book-requests")) {
            if (same(r.get("library_book_id"), book.get("id")) && same(r.get("library_member_id"), member.get("id")) && openRequest(r)) {
                throw invalid("library_book_id", "You have already requested this book.");
            }
        }
        if (req.str("reading_ends_at").compareTo(req.str("reading_starts_at")) < 0) {
            throw invalid("reading_ends_at", "The reading period ends before it starts.");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("library_id", lib);
        r.put("library_book_id", book.get("id"));
        r.put("library_member_id", member.get("id"));
        r.put("requested_at", java.time.Instant.now().toString());
        r.put("reading_starts_at", req.str("reading_starts_at").substring(0, 10));
        r.put("reading_ends_at", req.str("reading_ends_at").substring(0, 10));
        long id = insert("book-requests", r);
        return ok(201, "The book is requested.", wrap("LibraryBookRequest", loanOut(row("book-requests", id))));
    }

    /** DELETE libraries/{lib}/book-requests/{id}/reject -> the rejected "LibraryBookRequest". */
    private synchronized Http.Reply rejectBookRequest(Http.Req req) {
        Map<String, Object> r = row("book-requests", req.pathId("id", "Request"));
        if (!same(r.get("library_id"), req.path("lib"))) throw notFound("Request not found in this library.");
        if (!openRequest(r)) throw new Http.Fail(422, "FAILED", "The request was already issued or rejected.", null);
        r.put("rejected_at", java.time.Instant.now().toString());
        return ok(200, "The request is rejected.", wrap("LibraryBookRequest", loanOut(r)));
    }

    /** GET libraries/{lib}/book-requests/{bookId}/my-book-request-but-not-issued -> the caller's open request or 404. */
    private synchronized Http.Reply myOpenBookRequest(Http.Req req) {
        Map<String, Object> member = membershipOf(req.userId, req.path("lib"));
        for (Map<String, Object> r : tableRows("book-requests")) {
            if (member != null && same(r.get("library_book_id"), req.path("id")) && same(r.get("library_member_id"), member.get("id")) && openRequest(r)) {
                return ok(200, null, wrap("LibraryBookRequest", loanOut(r)));
            }
        }
        throw notFound("You have no open request for this book.");
    }

    /** GET libraries/{lib}/members/my-membership -> the caller's "LibraryMember" of the library, or 404. */
    private synchronized Http.Reply myMembership(Http.Req req) {
        Map<String, Object> m = membershipOf(req.userId, req.path("lib"));
        if (m == null) throw notFound("You are not a member of this library.");
        return ok(200, null, wrap("LibraryMember", memberOut(m)));
    }

    /** GET libraries/{lib}/members/my-roles -> page of the caller's library "Role"s (the member row's roles). */
    @SuppressWarnings("unchecked")
    private synchronized Http.Reply myLibraryRoles(Http.Req req) {
        Map<String, Object> m = membershipOf(req.userId, req.path("lib"));
        List<Map<String, Object>> items = new ArrayList<>();
        if (m != null && m.get("roles") instanceof List<?> rs) for (Object r : rs) items.add(wrap("Role", r));
        return Http.page(req, items);
    }

    /** GET libraries/{lib}/members/{code}/show -> the "LibraryMember" with that member code. */
    private synchronized Http.Reply memberByCode(Http.Req req) {
        for (Map<String, Object> m : tableRows("members")) {
            if (same(m.get("library_id"), req.path("lib")) && same(m.get("member_code"), req.path("code"))) {
                return ok(200, null, wrap("LibraryMember", memberOut(m)));
            }
        }
        throw notFound("No member with code " + req.path("code") + " in this library.");
    }

    /** GET library-members/{id}/book-requests -> page of the member's open "LibraryBookRequest". */
    private synchronized Http.Reply memberBookRequests(Http.Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : tableRows("book-requests")) {
            if (same(r.get("library_member_id"), req.path("id")) && openRequest(r)) out.add(loanOut(r));
        }
        return Http.page(req, wrapAll("LibraryBookRequest", out));
    }

    private Http.Reply memberIssues(Http.Req req, boolean collected) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : tableRows("book-issues")) {
            if (same(i.get("library_member_id"), req.path("id")) && (i.get("collected_at") != null) == collected) out.add(loanOut(i));
        }
        return Http.page(req, wrapAll("LibraryBookIssue", out));
    }

    /** GET library-members/{id}/book-issues -> page of the member's open "LibraryBookIssue". */
    private synchronized Http.Reply memberBookIssues(Http.Req req) { return memberIssues(req, false); }

    /** GET users/{id} -> the user as a "User" wrapper (a book's donor). */
    private synchronized Http.Reply userById(Http.Req req) {
        return ok(200, null, wrap("User", userAttributes(userOrNotFound(req.pathId("id", "User")))));
    }

    /** GET library-members/{id}/book-collects -> page of the member's collected "LibraryBookIssue". */
    private synchronized Http.Reply memberBookCollects(Http.Req req) { return memberIssues(req, true); }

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
