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
        router.add("GET", "/api/users", true, this::searchUsers);
        router.add("POST", "/api/users/upload-own-photo", true, this::uploadOwnPhoto);
        router.add("GET", "/api/users/{id}", true, this::showUser);
        router.add("PUT", "/api/users/{id}", true, this::updateUser);
        router.add("GET", "/api/users/{id}/posts", true, this::userPosts);
        router.add("GET", "/api/users/{id}/book-requests", true, this::userBookRequests);
        router.add("GET", "/api/users/{id}/book-issues", true, this::userBookIssues);
        router.add("GET", "/images/users/{id}/photo", false, this::userPhoto);
        router.add("GET", "/api/libraries/search", true, this::searchLibraries);
        router.add("GET", "/api/libraries/search-events", true, this::searchEvents);
        router.add("GET", "/api/books", true, this::searchBooks);
        router.add("POST", "/api/crypto/decrypt", true, this::decrypt);
        router.add("GET", "/api/libraries/{lib}/members/my-membership", true, this::myMembership);
        router.add("GET", "/api/libraries/{lib}/members/{id}", true, this::showMember);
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

    // ---- people and search ----------------------------------------------------------------------------------

    /** Profile fields beyond UserRec's (address, email, dob, blood_group, photo_url, ...), by user id. */
    private final Map<Long, Map<String, Object>> userMore = new HashMap<>();
    /** Uploaded photos by user id: content type and bytes. */
    private final Map<Long, Object[]> photos = new HashMap<>();
    /** Keys of the payloads this server encrypted for QR codes, by Crypto id. */
    private final Map<Long, javax.crypto.SecretKey> cryptoKeys = new HashMap<>();

    /** Encrypts the text with a new key, as the server does for a QR code; returns the scanned JSON {type:"Crypto",..}. */
    public synchronized String encryptForQr(String plainText) {
        try {
            javax.crypto.KeyGenerator gen = javax.crypto.KeyGenerator.getInstance("AES");
            gen.init(128);
            javax.crypto.SecretKey key = gen.generateKey();
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(128, iv));
            byte[] enc = c.doFinal(plainText.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(enc, 0, all, iv.length, enc.length);
            long id = nextId("crypto");
            cryptoKeys.put(id, key);
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", id);
            a.put("data", java.util.Base64.getEncoder().encodeToString(all));
            return Http.GSON.toJson(wrap("Crypto", a));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as GET users/{id} returns it (a test reads back what an edit stored). */
    public synchronized Map<String, Object> user(long id) {
        return userAttributes(userOrNotFound(id));
    }

    /** GET api/users?term= -> page of "User" wrappers whose name or mobile contains the term. */
    private synchronized Http.Reply searchUsers(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (UserRec u : users.values()) {
            if (matches(req.query("term"), u.firstName() + " " + u.surname(), u.mobile())) items.add(wrap("User", userAttributes(u)));
        }
        return Http.page(req, items);
    }

    /** GET api/users/{id} -> "User". */
    private synchronized Http.Reply showUser(Http.Req req) {
        return ok(200, null, wrap("User", userAttributes(userOrNotFound(req.pathId("id", "User")))));
    }

    /** PUT api/users/{id} {first_name, surname, nickname, address, mobile, email, dob, blood_group, last_blood_donated_at}. */
    private synchronized Http.Reply updateUser(Http.Req req) {
        UserRec u = userOrNotFound(req.pathId("id", "User"));
        if (u.id() != req.userId) throw Http.forbidden("You may only edit your own profile.");
        Http.require(req, "first_name", "mobile");
        for (UserRec o : users.values()) {
            if (o.id() != u.id() && o.mobile().equals(req.str("mobile"))) {
                throw new Http.Fail(422, "FAILED", "The given data was invalid.",
                        Map.of("mobile", List.of("The mobile has already been taken.")));
            }
        }
        users.put(u.id(), new UserRec(u.id(), req.str("mobile"), u.password(), req.str("first_name"), req.str("surname")));
        Map<String, Object> more = userMore.computeIfAbsent(u.id(), k -> new LinkedHashMap<>());
        for (String f : List.of("nickname", "address", "email", "dob", "blood_group", "last_blood_donated_at")) {
            more.put(f, req.str(f) == null || req.str(f).isEmpty() ? null : req.str(f));
        }
        return ok(200, "Profile updated.", wrap("User", userAttributes(users.get(u.id()))));
    }

    /** POST api/users/upload-own-photo multipart {user_id, photo} -> data = the photo's server path. */
    private synchronized Http.Reply uploadOwnPhoto(Http.Req req) throws IOException {
        String type = req.ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new Http.Fail(400, "FAILED", "Expected a multipart body.", null);
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        // ISO-8859-1 maps bytes 1:1 to chars, so the photo's bytes survive the split.
        String body = new String(req.ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        Map<String, String[]> parts = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher ct = java.util.regex.Pattern.compile("(?i)Content-Type: *(\\S+)").matcher(head);
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            if (name.find()) parts.put(name.group(1), new String[]{ct.find() ? ct.group(1) : null, value});
        }
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (!parts.containsKey("photo") || parts.get("photo")[1].isEmpty()) errors.put("photo", List.of("The photo field is required."));
        if (!errors.isEmpty()) throw new Http.Fail(422, "FAILED", "The given data was invalid.", errors);
        if (parts.containsKey("user_id") && !parts.get("user_id")[1].equals(String.valueOf(req.userId))) {
            throw Http.forbidden("You may only change your own photo.");
        }
        String[] photo = parts.get("photo");
        photos.put(req.userId, new Object[]{photo[0] == null || photo[0].endsWith("*") ? "image/jpeg" : photo[0],
                photo[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)});
        String path = "images/users/" + req.userId + "/photo";
        userMore.computeIfAbsent(req.userId, k -> new LinkedHashMap<>()).put("photo_url", path);
        return ok(200, "Photo uploaded.", path);
    }

    /** GET images/users/{id}/photo -> the uploaded photo's bytes. */
    private synchronized Http.Reply userPhoto(Http.Req req) {
        Object[] p = photos.get(req.pathId("id", "Photo"));
        if (p == null) throw notFound("No photo.");
        return new Http.Reply(200, (String) p[0], (byte[]) p[1]);
    }

    /** GET api/users/{id}/posts -> page of the user's "Post" wrappers, newest first. */
    private synchronized Http.Reply userPosts(Http.Req req) {
        String id = String.valueOf(userOrNotFound(req.pathId("id", "User")).id());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            if (id.equals(((Map<?, ?>) p.get("user")).get("id"))) items.add(wrap("Post", p));
        }
        return Http.page(req, items);
    }

    /** GET api/users/{id}/book-requests -> page of the "book-requests" rows of the user (user_id or library_member.user_id). */
    private synchronized Http.Reply userBookRequests(Http.Req req) {
        String id = String.valueOf(userOrNotFound(req.pathId("id", "User")).id());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault("book-requests", Map.of()).values()) {
            Object member = r.get("library_member");
            Object owner = r.get("user_id") != null ? r.get("user_id") : member instanceof Map<?, ?> m ? m.get("user_id") : null;
            if (id.equals(String.valueOf(owner))) items.add(wrap("LibraryBookRequest", r));
        }
        return Http.page(req, items);
    }

    /** GET api/users/{id}/book-issues?is_collected=true|false -> page of the user's "book-issues" rows, collected or not. */
    private synchronized Http.Reply userBookIssues(Http.Req req) {
        String id = String.valueOf(userOrNotFound(req.pathId("id", "User")).id());
        boolean collected = "true".equals(req.query("is_collected")) || "1".equals(req.query("is_collected"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault("book-issues", Map.of()).values()) {
            if (id.equals(String.valueOf(r.get("user_id"))) && (r.get("collected_at") != null) == collected) {
                items.add(wrap("LibraryBookIssue", r));
            }
        }
        return Http.page(req, items);
    }

    /** GET api/libraries/search?term&lat&lng&radius -> page of "Library": by name/address, or within radius km, nearest first. */
    private synchronized Http.Reply searchLibraries(Http.Req req) {
        Double lat = number(req.query("lat")), lng = number(req.query("lng")), radius = number(req.query("radius"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault("libraries", Map.of()).values()) {
            if (!matches(req.query("term"), r.get("name"), r.get("address"))) continue;
            if (lat != null && lng != null && radius != null) {
                Double rl = number(String.valueOf(r.get("lat"))), rg = number(String.valueOf(r.get("lng")));
                if (rl == null || rg == null || km(lat, lng, rl, rg) > radius) continue;
            }
            found.add(r);
        }
        if (lat != null && lng != null) {
            found.sort(java.util.Comparator.comparingDouble(r -> km(lat, lng,
                    number(String.valueOf(r.get("lat"))) == null ? 0 : number(String.valueOf(r.get("lat"))),
                    number(String.valueOf(r.get("lng"))) == null ? 0 : number(String.valueOf(r.get("lng"))))));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : found) items.add(wrap("Library", r));
        return Http.page(req, items);
    }

    /** GET api/libraries/search-events?term&library_id -> page of "Event" rows by name, description or address. */
    private synchronized Http.Reply searchEvents(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault("events", Map.of()).values()) {
            String lib = req.query("library_id");
            if (lib != null && !lib.isEmpty() && !lib.equals(String.valueOf(r.get("library_id")))) continue;
            if (matches(req.query("term"), r.get("name"), r.get("description"), r.get("address"))) items.add(wrap("Event", r));
        }
        return Http.page(req, items);
    }

    /** GET api/books?term&author_id&publisher_id -> page of "Book" rows by title/isbn, author (authors[].id) and publisher. */
    private synchronized Http.Reply searchBooks(Http.Req req) {
        String author = req.query("author_id"), publisher = req.query("publisher_id");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault("books", Map.of()).values()) {
            if (!matches(req.query("term"), r.get("title"), r.get("isbn_no"))) continue;
            if (author != null && !author.isEmpty() && !(r.get("authors") instanceof List<?> as
                    && as.stream().anyMatch(a -> a instanceof Map<?, ?> m && author.equals(String.valueOf(m.get("id")))))) continue;
            if (publisher != null && !publisher.isEmpty() && !(r.get("publisher") instanceof Map<?, ?> p
                    && publisher.equals(String.valueOf(p.get("id"))))) continue;
            items.add(wrap("Book", r));
        }
        return Http.page(req, items);
    }

    /** POST api/crypto/decrypt {id, data} -> data = the text this server encrypted under that id; 422 if it does not decrypt. */
    private synchronized Http.Reply decrypt(Http.Req req) {
        Http.require(req, "id", "data");
        javax.crypto.SecretKey key = cryptoKeys.get((long) Double.parseDouble(req.str("id")));
        try {
            if (key == null) throw new java.security.GeneralSecurityException("unknown key");
            byte[] all = java.util.Base64.getDecoder().decode(req.str("data"));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(128, all, 0, 12));
            String text = new String(c.doFinal(all, 12, all.length - 12), java.nio.charset.StandardCharsets.UTF_8);
            return ok(200, null, text);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            throw new Http.Fail(422, "FAILED", "The code could not be decrypted.", Map.of("data", List.of("The data is invalid.")));
        }
    }

    /** GET api/libraries/{lib}/members/my-membership -> the caller's "LibraryMember" row of the library (data null if none). */
    private synchronized Http.Reply myMembership(Http.Req req) {
        String lib = String.valueOf(req.pathId("lib", "Library"));
        for (Map<String, Object> r : tables.getOrDefault("members", Map.of()).values()) {
            if (lib.equals(String.valueOf(r.get("library_id"))) && String.valueOf(req.userId).equals(String.valueOf(r.get("user_id")))) {
                return ok(200, null, wrap("LibraryMember", r));
            }
        }
        return ok(200, "You are not a member of this library.", null);
    }

    /** GET api/libraries/{lib}/members/{id} -> "LibraryMember" (404 if it is not that library's). */
    private synchronized Http.Reply showMember(Http.Req req) {
        Map<String, Object> r = row("members", req.pathId("id", "Member"));
        if (!String.valueOf(req.pathId("lib", "Library")).equals(String.valueOf(r.get("library_id")))) throw notFound("No such member in this library.");
        return ok(200, null, wrap("LibraryMember", r));
    }

    /** A blank or missing term matches everything; otherwise any field containing it, ignoring case. */
    private static boolean matches(String term, Object... fields) {
        if (term == null || term.isBlank()) return true;
        for (Object f : fields) {
            if (f != null && String.valueOf(f).toLowerCase().contains(term.trim().toLowerCase())) return true;
        }
        return false;
    }

    private static Double number(String s) {
        try {
            return s == null || s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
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
    private Map<String, Object> userAttributes(UserRec u) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", String.valueOf(u.id()));
        a.put("username", u.mobile());
        a.put("first_name", u.firstName());
        a.put("surname", u.surname());
        a.put("mobile", u.mobile());
        a.putAll(userMore.getOrDefault(u.id(), Map.of()));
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
