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
        router.add("GET", "/api/roles/library-roles", true, this::libraryRoles);
        router.add("GET", "/api/libraries/{lib}/members/trashed-members", true, this::trashedMembers);
        router.add("GET", "/api/libraries/{lib}/members/missing-member-codes", true, this::missingMemberCodes);
        router.add("GET", "/api/libraries/{lib}/members/my-membership", true, this::myMembership);
        router.add("GET", "/api/libraries/{lib}/members/my-roles", true, this::myLibraryRoles);
        router.add("DELETE", "/api/libraries/{lib}/members/{id}/restore", true, this::restoreMember);
        router.add("GET", "/api/libraries/{lib}/members/{code}/show", true, this::memberByCode);
        router.add("GET", "/api/libraries/{lib}/members/{id}", true, this::member);
        router.add("GET", "/api/libraries/{lib}/members", true, this::members);
        router.add("POST", "/api/libraries/{lib}/members", true, this::saveMember);
        router.add("PUT", "/api/libraries/{lib}/members/{id}", true, this::saveMember);
        router.add("GET", "/api/libraries/{lib}/member-types/{id}", true, this::memberType);
        router.add("GET", "/api/libraries/{lib}/member-types", true, this::memberTypes);
        router.add("POST", "/api/libraries/{lib}/member-types", true, this::saveMemberType);
        router.add("PUT", "/api/libraries/{lib}/member-types/{id}", true, this::saveMemberType);
        router.add("GET", "/api/libraries/{lib}/member-requests/my-request", true, this::myMemberRequest);
        router.add("GET", "/api/libraries/{lib}/member-requests", true, this::memberRequests);
        router.add("POST", "/api/libraries/{lib}/member-requests", true, this::createMemberRequest);
        router.add("DELETE", "/api/libraries/{lib}/member-requests/{id}", true, this::rejectMemberRequest);
        router.add("GET", "/api/library-members/{id}/book-requests", true, this::memberBookRequests);
        router.add("GET", "/api/library-members/{id}/book-issues", true, this::memberBookIssues);
        router.add("GET", "/api/library-members/{id}/book-collects", true, this::memberBookCollects);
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

    // ---- members and member types ----

    /** GET api/roles/library-roles -> DataResponse with the list of "Role" wrappers of the "library_roles" table. */
    private synchronized Http.Reply libraryRoles(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault("library_roles", Map.of()).values()) items.add(wrap("Role", r));
        return ok(200, null, items);
    }

    /** A member row as the app reads it: the stored attributes with its user, member type, library and roles. */
    private Map<String, Object> memberAttributes(Map<String, Object> m) {
        Map<String, Object> a = new LinkedHashMap<>(m);
        if (m.get("user_id") != null) a.put("user", userAttributes(userOrNotFound(Long.parseLong(m.get("user_id").toString()))));
        Map<String, Object> type = tableRow("member_types", m.get("member_type_id"));
        if (type != null) a.put("member_type", type);
        Map<String, Object> lib = tableRow("libraries", m.get("library_id"));
        if (lib != null) a.put("library", lib);
        List<Map<String, Object>> roleList = new ArrayList<>();
        for (Object id : m.get("role_ids") instanceof List<?> l ? l : List.of()) {
            Map<String, Object> r = tableRow("library_roles", id);
            if (r != null) roleList.add(r);
        }
        a.put("roles", roleList);
        return a;
    }

    /** The row of a table whose id is the given value (a string or number), or null. */
    private Map<String, Object> tableRow(String table, Object id) {
        if (id == null) return null;
        try {
            return tables.getOrDefault(table, Map.of()).get(Long.parseLong(id.toString()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The library's members (trashed or not) whose code, name or mobile contains ?term. */
    private List<Map<String, Object>> memberRows(Http.Req req, boolean trashed) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        String term = req.query("term") == null ? "" : req.query("term").trim().toLowerCase();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> m : tables.getOrDefault("members", Map.of()).values()) {
            if (!lib.equals(String.valueOf(m.get("library_id"))) || (m.get("deleted_at") != null) != trashed) continue;
            Map<String, Object> a = memberAttributes(m);
            Map<?, ?> u = (Map<?, ?>) a.get("user");
            String text = (m.get("member_code") + " " + (u == null ? "" : u.get("first_name") + " " + u.get("surname") + " " + u.get("mobile"))).toLowerCase();
            if (text.contains(term)) items.add(wrap("LibraryMember", a));
        }
        return items;
    }

    /** GET api/libraries/{lib}/members?term= -> page of "LibraryMember" wrappers that are not trashed. */
    private synchronized Http.Reply members(Http.Req req) {
        return Http.page(req, memberRows(req, false));
    }

    /** GET api/libraries/{lib}/members/trashed-members -> page of the trashed members. */
    private synchronized Http.Reply trashedMembers(Http.Req req) {
        return Http.page(req, memberRows(req, true));
    }

    /** DELETE api/libraries/{lib}/members/{id}/restore -> the restored member's id. */
    private synchronized Http.Reply restoreMember(Http.Req req) {
        long id = req.pathId("id", "Member");
        Map<String, Object> m = libraryMember(req, id);
        if (m.get("deleted_at") == null) throw new Http.Fail(422, "FAILED", "The member is not trashed.", null);
        m.remove("deleted_at");
        return ok(200, "Member restored.", id);
    }

    /** The stored member row of the path's library, or 404. */
    private Map<String, Object> libraryMember(Http.Req req, long id) {
        Map<String, Object> m = row("members", id);
        if (!String.valueOf(req.pathId("lib", "Library")).equals(String.valueOf(m.get("library_id")))) throw notFound("Member " + id + " not found.");
        return m;
    }

    /** GET api/libraries/{lib}/members/{id} -> "LibraryMember". */
    private synchronized Http.Reply member(Http.Req req) {
        return ok(200, null, wrap("LibraryMember", memberAttributes(libraryMember(req, req.pathId("id", "Member")))));
    }

    /** GET api/libraries/{lib}/members/{code}/show -> the member with that code. */
    private synchronized Http.Reply memberByCode(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        for (Map<String, Object> m : tables.getOrDefault("members", Map.of()).values()) {
            if (lib.equals(String.valueOf(m.get("library_id"))) && req.path("code").equals(m.get("member_code")) && m.get("deleted_at") == null) {
                return ok(200, null, wrap("LibraryMember", memberAttributes(m)));
            }
        }
        throw notFound("No member with code " + req.path("code") + ".");
    }

    /** The caller's (not trashed) membership of the path's library, or null. */
    private Map<String, Object> callersMembership(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        for (Map<String, Object> m : tables.getOrDefault("members", Map.of()).values()) {
            if (lib.equals(String.valueOf(m.get("library_id"))) && String.valueOf(req.userId).equals(String.valueOf(m.get("user_id")))
                    && m.get("deleted_at") == null) return m;
        }
        return null;
    }

    /** GET api/libraries/{lib}/members/my-membership -> the caller's "LibraryMember", or 404. */
    private synchronized Http.Reply myMembership(Http.Req req) {
        Map<String, Object> m = callersMembership(req);
        if (m == null) throw notFound("You are not a member of this library.");
        return ok(200, null, wrap("LibraryMember", memberAttributes(m)));
    }

    /** GET api/libraries/{lib}/members/my-roles -> page of the caller's "Role" wrappers in that library. */
    private synchronized Http.Reply myLibraryRoles(Http.Req req) {
        Map<String, Object> m = callersMembership(req);
        List<Map<String, Object>> items = new ArrayList<>();
        if (m != null) for (Object r : (List<?>) memberAttributes(m).get("roles")) items.add(wrap("Role", r));
        return Http.page(req, items);
    }

    /** GET .../members/missing-member-codes -> page of the free numeric codes up to the highest used, then the next one. */
    private synchronized Http.Reply missingMemberCodes(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        java.util.Set<Integer> used = new java.util.HashSet<>();
        for (Map<String, Object> m : tables.getOrDefault("members", Map.of()).values()) {
            if (!lib.equals(String.valueOf(m.get("library_id")))) continue;
            try {
                used.add(Integer.parseInt(String.valueOf(m.get("member_code"))));
            } catch (NumberFormatException ignored) {
                // a code that is not a number leaves no gap
            }
        }
        int max = used.stream().max(Integer::compare).orElse(0);
        List<String> codes = new ArrayList<>();
        for (int c = 1; c <= max + 1; c++) if (!used.contains(c)) codes.add(String.valueOf(c));
        return Http.page(req, codes);
    }

    /**
     * POST api/libraries/{lib}/members and PUT .../members/{id} (LibraryMemberCreateEditModel): checks the user, the
     * code (unique in the library), the dates and the roles; a new member from a request takes the request off.
     */
    private synchronized Http.Reply saveMember(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        Map<String, Object> existing = !hasId(req) ? null : libraryMember(req, req.pathId("id", "Member"));
        Map<String, List<String>> errors = new LinkedHashMap<>();
        for (String f : new String[]{"user_id", "member_code", "member_from", "member_to"}) {
            String v = req.str(f);
            if (v == null || v.isBlank() || v.equals("null")) errors.put(f, List.of("The " + f.replace('_', ' ') + " field is required."));
        }
        List<String> roleIds = new ArrayList<>();
        if (req.body().get("role_ids") != null && req.body().get("role_ids").isJsonArray()) {
            req.body().getAsJsonArray("role_ids").forEach(e -> roleIds.add(e.getAsString()));
        }
        if (roleIds.isEmpty()) errors.put("role_ids", List.of("The role ids field is required."));
        for (Map<String, Object> m : tables.getOrDefault("members", Map.of()).values()) {
            if (m == existing || !lib.equals(String.valueOf(m.get("library_id")))) continue;
            if (String.valueOf(m.get("member_code")).equals(req.str("member_code"))) errors.put("member_code", List.of("The member code has already been taken."));
            if (existing == null && String.valueOf(m.get("user_id")).equals(req.str("user_id"))) errors.put("user_id", List.of("The user is already a member."));
        }
        String from = req.str("member_from"), to = req.str("member_to");
        if (!errors.containsKey("member_from") && !errors.containsKey("member_to") && to.compareTo(from) < 0) {
            errors.put("member_to", List.of("The member to must be a date after member from."));
        }
        if (!errors.isEmpty()) throw new Http.Fail(422, "FAILED", "The given data was invalid.", errors);
        Map<String, Object> m = existing;
        if (m == null) {
            m = row("members", insert("members", Map.of("library_id", lib, "user_id", req.str("user_id"))));
        }
        for (String f : new String[]{"member_type_id", "member_code", "member_from", "member_to", "remarks"}) m.put(f, req.str(f));
        m.put("role_ids", roleIds);
        Map<String, Object> request = tableRow("member_requests", req.str("member_request_id"));
        if (existing == null && request != null) tables.get("member_requests").remove(Long.parseLong(req.str("member_request_id")));
        return ok(existing == null ? 201 : 200, existing == null ? "Member added." : "Member updated.", wrap("LibraryMember", memberAttributes(m)));
    }

    /** Whether the route has an {id} segment (PUT) or not (POST). */
    private static boolean hasId(Http.Req req) {
        return req.m.pattern().pattern().contains("<id>");
    }

    /** GET api/libraries/{lib}/member-types -> page of "LibraryMemberType" wrappers of that library. */
    private synchronized Http.Reply memberTypes(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> t : tables.getOrDefault("member_types", Map.of()).values()) {
            if (lib.equals(String.valueOf(t.get("library_id")))) items.add(wrap("LibraryMemberType", t));
        }
        return Http.page(req, items);
    }

    /** GET api/libraries/{lib}/member-types/{id} -> "LibraryMemberType". */
    private synchronized Http.Reply memberType(Http.Req req) {
        Map<String, Object> t = row("member_types", req.pathId("id", "Member type"));
        if (!String.valueOf(req.pathId("lib", "Library")).equals(String.valueOf(t.get("library_id")))) throw notFound("Member type not found.");
        return ok(200, null, wrap("LibraryMemberType", t));
    }

    /** POST api/libraries/{lib}/member-types, PUT .../member-types/{id}: the LibraryMemberType fields; name required. */
    private synchronized Http.Reply saveMemberType(Http.Req req) {
        Http.require(req, "name");
        String lib = String.valueOf(req.pathId("lib", "Library"));
        Map<String, Object> t = !hasId(req) ? null : row("member_types", req.pathId("id", "Member type"));
        if (t == null) t = row("member_types", insert("member_types", Map.of("library_id", lib)));
        for (Map.Entry<String, com.google.gson.JsonElement> e : req.body().entrySet()) {
            if (e.getKey().equals("id") || e.getKey().equals("library_id")) continue;
            t.put(e.getKey(), e.getValue().isJsonNull() ? null : Http.GSON.fromJson(e.getValue(), Object.class));
        }
        return ok(!hasId(req) ? 201 : 200, "Member type saved.", wrap("LibraryMemberType", t));
    }

    /** GET api/libraries/{lib}/member-requests?term= -> page of the pending "LibraryMemberRequest" wrappers. */
    private synchronized Http.Reply memberRequests(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        String term = req.query("term") == null ? "" : req.query("term").toLowerCase();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault("member_requests", Map.of()).values()) {
            if (!lib.equals(String.valueOf(r.get("library_id")))) continue;
            Map<String, Object> a = new LinkedHashMap<>(r);
            Map<String, Object> user = userAttributes(userOrNotFound(Long.parseLong(r.get("user_id").toString())));
            a.put("user", user);
            Map<String, Object> type = tableRow("member_types", r.get("member_type_id"));
            if (type != null) a.put("member_type", type);
            if ((user.get("first_name") + " " + user.get("surname")).toLowerCase().contains(term)) items.add(wrap("LibraryMemberRequest", a));
        }
        return Http.page(req, items);
    }

    /** DELETE api/libraries/{lib}/member-requests/{id} -> the request is rejected (removed). */
    private synchronized Http.Reply rejectMemberRequest(Http.Req req) {
        long id = req.pathId("id", "Member request");
        Map<String, Object> r = row("member_requests", id);
        if (!String.valueOf(req.pathId("lib", "Library")).equals(String.valueOf(r.get("library_id")))) throw notFound("Member request not found.");
        tables.get("member_requests").remove(id);
        return ok(200, "Membership request rejected.", String.valueOf(id));
    }

    /** The caller's pending request to join the path's library, or null. */
    private Map<String, Object> callersRequest(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        for (Map<String, Object> r : tables.getOrDefault("member_requests", Map.of()).values()) {
            if (lib.equals(String.valueOf(r.get("library_id"))) && String.valueOf(req.userId).equals(String.valueOf(r.get("user_id")))) return r;
        }
        return null;
    }

    /** GET api/libraries/{lib}/member-requests/my-request -> the caller's pending "LibraryMemberRequest", or 404. */
    private synchronized Http.Reply myMemberRequest(Http.Req req) {
        Map<String, Object> r = callersRequest(req);
        if (r == null) throw notFound("You have not asked to join this library.");
        return ok(200, null, wrap("LibraryMemberRequest", r));
    }

    /** POST api/libraries/{lib}/member-requests {library_id, member_type_id?}: the caller asks to join (once; not a member). */
    private synchronized Http.Reply createMemberRequest(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        row("libraries", Long.parseLong(lib));
        if (callersMembership(req) != null) throw new Http.Fail(422, "FAILED", "You are already a member of this library.", null);
        if (callersRequest(req) != null) throw new Http.Fail(422, "FAILED", "You have already asked to join this library.", null);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("library_id", lib);
        r.put("user_id", String.valueOf(req.userId));
        if (req.str("member_type_id") != null) r.put("member_type_id", req.str("member_type_id"));
        r.put("requested_at", java.time.Instant.now().toString());
        Map<String, Object> stored = row("member_requests", insert("member_requests", r));
        return ok(201, "Your membership request has been sent.", wrap("LibraryMemberRequest", stored));
    }

    /** Rows of a table for one library member, each with its library_book from "books"; wrapped as the type. */
    private List<Map<String, Object>> memberBookRows(Http.Req req, String table, String type, java.util.function.Predicate<Map<String, Object>> keep) {
        String member = String.valueOf(req.pathId("id", "Member"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault(table, Map.of()).values()) {
            if (!member.equals(String.valueOf(r.get("library_member_id"))) || !keep.test(r)) continue;
            Map<String, Object> a = new LinkedHashMap<>(r);
            Map<String, Object> book = tableRow("books", r.get("library_book_id"));
            if (book != null) a.put("library_book", book);
            items.add(wrap(type, a));
        }
        return items;
    }

    /** GET api/library-members/{id}/book-requests -> page of the member's "LibraryBookRequest" wrappers. */
    private synchronized Http.Reply memberBookRequests(Http.Req req) {
        return Http.page(req, memberBookRows(req, "book_requests", "LibraryBookRequest", r -> true));
    }

    /** GET api/library-members/{id}/book-issues -> page of the member's issues not yet collected. */
    private synchronized Http.Reply memberBookIssues(Http.Req req) {
        return Http.page(req, memberBookRows(req, "book_issues", "LibraryBookIssue", r -> r.get("collected_at") == null));
    }

    /** GET api/library-members/{id}/book-collects -> page of the member's collected (returned) issues. */
    private synchronized Http.Reply memberBookCollects(Http.Req req) {
        return Http.page(req, memberBookRows(req, "book_issues", "LibraryBookIssue", r -> r.get("collected_at") != null));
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
