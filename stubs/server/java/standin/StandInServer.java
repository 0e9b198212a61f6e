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
        router.add("POST", "/api/auth/register", false, this::register);
        router.add("POST", "/api/auth/login-with-otc", false, this::loginWithOtc);
        router.add("POST", "/api/auth/reset-password", true, this::resetPassword);
        router.add("POST", "/api/auth/logout", true, this::logout);
        router.add("GET", "/api/posts/{id}/comments", true, r -> listRows(r, "comments", "Comment", "post_id"));
        router.add("POST", "/api/posts/{id}/comments", true, this::addPostComment);
        router.add("DELETE", "/api/posts/{id}/comments/{cid}", true, this::deletePostComment);
        router.add("GET", "/api/posts/{id}/likes/my-like", true, req -> myLike(req, "Post"));
        router.add("GET", "/api/posts/{id}/likes", true, req -> likes(req, "Post"));
        router.add("POST", "/api/posts/{id}/likes", true, req -> addLike(req, "Post"));
        router.add("DELETE", "/api/posts/{id}/likes/{lid}", true, r -> deleteRow(r, "likes", "Like removed."));
        router.add("GET", "/api/comments/{id}/likes/my-like", true, req -> myLike(req, "Comment"));
        router.add("GET", "/api/comments/{id}/likes", true, req -> likes(req, "Comment"));
        router.add("POST", "/api/comments/{id}/likes", true, req -> addLike(req, "Comment"));
        router.add("DELETE", "/api/comments/{id}/likes/{lid}", true, r -> deleteRow(r, "likes", "Like removed."));
        router.add("POST", "/api/users/{id}/posts", true, this::savePost);
        router.add("POST", "/api/users/{id}/posts/{pid}", true, this::savePost);
        router.add("DELETE", "/api/users/{id}/posts/{pid}", true, this::deletePost);
        router.add("GET", "/images/posts/{id}", false, this::postImage);
        router.add("GET", "/api/libraries/suggested-libraries-to-join", true, this::searchLibraries);
        router.add("GET", "/api/users/{id}/posts", true, this::userPosts);
        router.add("GET", "/api/users/{id}/libraries", true, this::userLibraries);
        router.add("POST", "/api/libraries", true, this::createLibrary);
        router.add("POST", "/api/libraries/xt/upload-logo", true, this::uploadLibraryLogo);
        router.add("GET", "/api/libraries/search-events", true, this::searchEvents);
        router.add("GET", "/api/libraries/suggested-books-to-read", true, this::suggestedBooksToRead);
        router.add("GET", "/api/libraries/{id}", true, this::getLibrary);
        router.add("PUT", "/api/libraries/{id}", true, this::updateLibrary);
        router.add("GET", "/api/libraries/{id}/events", true, this::libraryEvents);
        router.add("GET", "/api/libraries/{id}/{from}/{to}/{type}/statistics-between-dates", true, this::libraryStatistics);
        router.add("GET", "/library-logos/{name}", false, this::libraryLogo);
        router.add("GET", "/api/users", true, this::searchUsers);
        router.add("POST", "/api/users/upload-own-photo", true, this::uploadOwnPhoto);
        router.add("GET", "/api/users/{id}", true, this::showUser);
        router.add("PUT", "/api/users/{id}", true, this::updateUser);
        router.add("GET", "/api/users/{id}/book-requests", true, this::userBookRequests);
        router.add("GET", "/api/users/{id}/book-issues", true, this::userBookIssues);
        router.add("GET", "/images/users/{id}/photo", false, this::userPhoto);
        router.add("GET", "/api/libraries/search", true, this::searchLibraries);
        router.add("GET", "/api/books", true, this::searchBooks);
        router.add("POST", "/api/crypto/decrypt", true, this::decrypt);
        router.add("GET", "/api/stalls", true, this::searchStalls);
        router.add("GET", "/api/events/{id}/stalls", true, this::eventStalls);
        router.add("GET", "/api/stalls/{username}", true, this::stallByUsername);
        router.add("PUT", "/api/stalls/{id}", true, this::updateStallPosition);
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
        router.add("GET", "/api/libraries/{lib}/member-types/{id}", true, r -> showRow(r, "member_types", "LibraryMemberType"));
        router.add("GET", "/api/libraries/{lib}/member-types", true, r -> listRows(r, "member_types", "LibraryMemberType", "library_id"));
        router.add("POST", "/api/libraries/{lib}/member-types", true, r -> saveRow(r, "member_types", "LibraryMemberType", "library_id", null));
        router.add("PUT", "/api/libraries/{lib}/member-types/{id}", true,
                r -> saveRow(r, "member_types", "LibraryMemberType", "library_id", r.pathId("id", "Member type")));
        router.add("GET", "/api/libraries/{lib}/member-requests/my-request", true, this::myMemberRequest);
        router.add("GET", "/api/libraries/{lib}/member-requests", true, this::memberRequests);
        router.add("POST", "/api/libraries/{lib}/member-requests", true, this::createMemberRequest);
        router.add("DELETE", "/api/libraries/{lib}/member-requests/{id}", true, r -> deleteRow(r, "member-requests", "Membership request rejected."));
        router.add("GET", "/api/library-members/{id}/book-requests", true, this::memberBookRequests);
        router.add("GET", "/api/library-members/{id}/book-issues", true, this::memberBookIssues);
        router.add("GET", "/api/library-members/{id}/book-collects", true, this::memberBookCollects);
        router.add("GET", "/api/authors", false, r -> listRows(r, "authors", "Author", null));
        router.add("POST", "/api/authors", true, r -> saveRow(r, "authors", "Author", null, null));
        router.add("PUT", "/api/authors/{id}", true, r -> saveRow(r, "authors", "Author", null, r.pathId("id", "Author")));
        router.add("GET", "/api/publishers", false, r -> listRows(r, "publishers", "Publisher", null));
        router.add("GET", "/api/publishers/{id}", false, r -> showRow(r, "publishers", "Publisher"));
        router.add("POST", "/api/publishers", true, r -> saveRow(r, "publishers", "Publisher", null, null));
        router.add("PUT", "/api/publishers/{id}", true, r -> saveRow(r, "publishers", "Publisher", null, r.pathId("id", "Publisher")));
        router.add("GET", "/api/tags", false, r -> listRows(r, "tags", "Tag", null));
        router.add("POST", "/api/tags", true, r -> saveRow(r, "tags", "Tag", null, null));
        router.add("GET", "/api/genres", false, r -> listRows(r, "genres", "Genre", null));
        router.add("GET", "/api/books/{id}", false, r -> ok(200, null, wrap("Book", bookAttributes(row("books", r.pathId("id", "Book"))))));
        router.add("POST", "/api/books", true, r -> saveBook(r, null));
        router.add("PUT", "/api/books/{id}", true, r -> saveBook(r, r.pathId("id", "Book")));
        router.add("POST", "/api/books/upload-book-cover", true, this::uploadCover);
        router.add("GET", "/images/covers/{id}", false, this::cover);
        router.add("GET", "/api/books/{id}/reviews", false, r -> listRows(r, "reviews", "BookReview", "book_id"));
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

    // ---- news feed (seeding) ----

    /** A like by the user on a post ("Post") or a comment ("Comment"); returns the like's id. */
    public synchronized long addLike(String likeableType, long likeableId, long userId) {
        Map<String, Object> like = new LinkedHashMap<>();
        like.put("emoji_html_code", "&#x1F44D;");
        like.put("user", userAttributes(userOrNotFound(userId)));
        like.put("likeable_type", likeableType);
        like.put("likeable_id", String.valueOf(likeableId));
        return insert("likes", like);
    }

    /** A comment by the user on the post; returns its id. */
    public synchronized long addComment(long postId, long userId, String body) {
        postOrNotFound(postId);
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("body", body);
        comment.put("created_at", java.time.Instant.now().toString());
        comment.put("user", userAttributes(userOrNotFound(userId)));
        comment.put("post_id", String.valueOf(postId));
        return insert("comments", comment);
    }

    /** Gives the post an image, served at images/posts/{id}; image_url is that path (the app puts the server before it). */
    public synchronized void setPostImage(long postId, byte[] image) {
        postImages.put(postId, image);
        postOrNotFound(postId).put("image_url", "/images/posts/" + postId);
    }

    /** Copies of the stored posts, newest first. */
    public synchronized List<Map<String, Object>> postRows() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> p : posts) copy.add(new LinkedHashMap<>(p));
        return copy;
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

    // ---- auth: one-time codes as an SMS gateway would carry them ----

    /** A code sent for a purpose ("REGISTER", "RESET_PASSWORD") to a mobile, with when it was sent and expires. */
    private record Otc(String code, java.time.Instant sentAt, java.time.Instant expiresAt) { }

    private final Map<String, Otc> otcs = new HashMap<>();
    private final Map<String, String> smsOutbox = new HashMap<>();
    /** How long a one-time code lasts, in seconds. */
    private volatile int otcSeconds = 120;

    /** The last one-time code sent by SMS to the mobile (what the user reads on the phone), or null. */
    public synchronized String sentCode(String mobile) {
        return smsOutbox.get(mobile);
    }

    // ---- endpoints --------------------------------------------------------------------------------------------

    /** POST api/auth/login {username,password} -> DataResponse<UserPrefs> (data = {token, user}, not wrapped). */
    private synchronized Http.Reply login(Http.Req req) {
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

    // ---- auth ----

    /**
     * POST api/auth/register {first_name, surname, mobile, password, dob, gender, email?, address?}; header ot-code.
     * Without a code a new one is sent by SMS (OTC_GENERATED); a wrong or expired code gives OTC_REJECTED; the right
     * one creates the user (OK), who then logs in with mobile + password.
     */
    private synchronized Http.Reply register(Http.Req req) {
        Http.require(req, "first_name", "mobile", "password", "gender", "dob");
        String mobile = req.str("mobile").trim();
        if (users.values().stream().anyMatch(u -> u.mobile().equals(mobile))) {
            throw new Http.Fail(422, "FAILED", "The given data was invalid.",
                    Map.of("mobile", List.of("The mobile has already been taken.")));
        }
        Http.Reply otc = checkOtc(req, "REGISTER", mobile);
        if (otc != null) return otc;
        addUser(mobile, req.str("password"), req.str("first_name"), req.str("surname"));
        return ok(201, "Your account has been created.", null);
    }

    /**
     * POST api/auth/login-with-otc {username, otc_type_name}; header ot-code. The user is found by mobile; the right
     * code logs in as POST auth/login does (data = {token, user}).
     */
    private synchronized Http.Reply loginWithOtc(Http.Req req) {
        Http.require(req, "username", "otc_type_name");
        String username = req.str("username").trim();
        UserRec user = users.values().stream().filter(u -> u.mobile().equals(username)).findFirst().orElse(null);
        if (user == null) {
            throw new Http.Fail(422, "FAILED", "No account has this mobile number.",
                    Map.of("username", List.of("No account has this mobile number.")));
        }
        Http.Reply otc = checkOtc(req, req.str("otc_type_name"), user.mobile());
        if (otc != null) return otc;
        Map<String, Object> prefs = new LinkedHashMap<>();
        prefs.put("token", issueToken(user.id()));
        prefs.put("user", userAttributes(user));
        return ok(200, "Logged in with the code.", prefs);
    }

    /** POST api/auth/reset-password {username, new_password, confirm_new_password}: the caller's new password. */
    private synchronized Http.Reply resetPassword(Http.Req req) {
        UserRec u = userOrNotFound(req.userId);
        users.put(u.id(), new UserRec(u.id(), u.mobile(), req.str("new_password"), u.firstName(), u.surname()));
        return ok(200, "Your password has been reset.", "Password reset.");
    }

    /** POST api/auth/logout {device_os, fcm_token}: the bearer token stops working; the device stops getting pushes. */
    private synchronized Http.Reply logout(Http.Req req) {
        String auth = req.ex.getRequestHeaders().getFirst("Authorization");
        tokens.remove(auth.substring(7).trim());
        for (Map<String, Object> d : devices.getOrDefault(req.userId, List.of())) {
            if (d.get("fcm_token").equals(req.str("fcm_token"))) d.put("is_active", false);
        }
        return ok(200, "Logged out.", null);
    }

    /**
     * null when the request's ot-code header is the live code for (purpose, mobile), which is then used up;
     * otherwise the reply that sends a new code (none given) or rejects the given one.
     */
    private Http.Reply checkOtc(Http.Req req, String purpose, String mobile) {
        String given = req.ex.getRequestHeaders().getFirst("ot-code");
        String key = purpose + ":" + mobile;
        Otc otc = otcs.get(key);
        java.time.Instant now = java.time.Instant.now();
        if (given == null || given.isBlank()) {
            otc = new Otc(String.format("%06d", random.nextInt(1_000_000)), now.truncatedTo(java.time.temporal.ChronoUnit.SECONDS), now.plusSeconds(otcSeconds));
            otcs.put(key, otc);
            smsOutbox.put(mobile, otc.code());
            return otcReply("OTC_GENERATED", "A code has been sent to " + mobile + ".", otc, now);
        }
        if (otc == null || now.isAfter(otc.expiresAt())) {
            return otcReply("OTC_REJECTED", "The code has expired. Ask for a new one.", otc, now);
        }
        if (!otc.code().equals(given.trim())) return otcReply("OTC_REJECTED", "The code is wrong.", otc, now);
        otcs.remove(key);
        return null;
    }

    /** 200 {status, message, data: {otc_expired_after_in_seconds (left), sms_sent_at}}. */
    private static Http.Reply otcReply(String status, String message, Otc otc, java.time.Instant now) {
        Map<String, Object> data = new LinkedHashMap<>();
        long left = otc == null ? 0 : Math.max(0, java.time.Duration.between(now, otc.expiresAt()).getSeconds());
        data.put("otc_expired_after_in_seconds", left);
        data.put("sms_sent_at", otc == null ? null : otc.sentAt().toString());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        r.put("data", data);
        return Http.json(200, r);
    }

    // ---- news feed ----

    private final Map<Long, byte[]> postImages = new HashMap<>();

    private Map<String, Object> postOrNotFound(long id) {
        for (Map<String, Object> p : posts) if (p.get("id").equals(String.valueOf(id))) return p;
        throw notFound("Post " + id + " not found.");
    }

    /** POST api/posts/{id}/comments {body} -> 201 "Comment" by the caller; a blank body is a 422. */
    private synchronized Http.Reply addPostComment(Http.Req req) {
        long postId = req.pathId("id", "Post");
        postOrNotFound(postId);
        Http.require(req, "body");
        long id = addComment(postId, req.userId, req.str("body"));
        return ok(201, "Comment added.", wrap("Comment", row("comments", id)));
    }

    /** DELETE api/posts/{id}/comments/{cid}: the comment and its likes go. */
    private synchronized Http.Reply deletePostComment(Http.Req req) {
        long cid = req.pathId("cid", "Comment");
        row("comments", cid);
        tables.get("comments").remove(cid);
        tables.getOrDefault("likes", new HashMap<>()).values()
                .removeIf(l -> "Comment".equals(l.get("likeable_type")) && String.valueOf(cid).equals(l.get("likeable_id")));
        return ok(200, "Comment deleted.", null);
    }

    /** The liked post or comment of the path (404 when absent), as "type:id". */
    private String likeable(Http.Req req, String type) {
        long id = req.pathId("id", type);
        if (type.equals("Post")) postOrNotFound(id); else row("comments", id);
        return type + ":" + id;
    }

    private List<Map<String, Object>> likesOf(String likeable) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> l : rows("likes")) {
            if (likeable.equals(l.get("likeable_type") + ":" + l.get("likeable_id"))) list.add(l);
        }
        return list;
    }

    private Map<String, Object> likeBy(String likeable, long userId) {
        for (Map<String, Object> l : likesOf(likeable)) {
            if (String.valueOf(userId).equals(((Map<?, ?>) l.get("user")).get("id"))) return l;
        }
        return null;
    }

    /** GET .../likes -> page of "Like" wrappers. */
    private synchronized Http.Reply likes(Http.Req req, String type) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> l : likesOf(likeable(req, type))) items.add(wrap("Like", l));
        return Http.page(req, items);
    }

    /** GET .../likes/my-like -> the caller's "Like", or data null when the caller has not liked it. */
    private synchronized Http.Reply myLike(Http.Req req, String type) {
        Map<String, Object> l = likeBy(likeable(req, type), req.userId);
        return ok(200, null, l == null ? null : wrap("Like", l));
    }

    /** POST .../likes {emoji_html_code} -> 201 "Like". */
    private synchronized Http.Reply addLike(Http.Req req, String type) {
        likeable(req, type);
        long id = addLike(type, req.pathId("id", type), req.userId);
        row("likes", id).put("emoji_html_code", req.str("emoji_html_code"));
        return ok(201, "Liked.", wrap("Like", row("likes", id)));
    }

    /**
     * POST api/users/{id}/posts (multipart title, body, image) -> 201 "Post"; with {pid} (and ?_method=PUT) it
     * updates the post (an image part replaces the image).
     */
    private synchronized Http.Reply savePost(Http.Req req) throws IOException {
        UserRec user = userOrNotFound(req.pathId("id", "User"));
        boolean update = req.m.pattern().pattern().contains("pid");
        Map<String, Part> parts = multipart(req);
        Map<String, Object> post = postOrNotFound(update ? req.pathId("pid", "Post") : addPost(user.id(), null, null));
        post.put("title", parts.containsKey("title") ? parts.get("title").text() : null);
        post.put("body", parts.containsKey("body") ? parts.get("body").text() : null);
        if (parts.containsKey("image")) {
            postImages.put(Long.parseLong((String) post.get("id")), parts.get("image").bytes());
            post.put("image_url", "/images/posts/" + post.get("id"));
        }
        return ok(update ? 200 : 201, update ? "Post updated." : "Post created.", wrap("Post", post));
    }

    /** DELETE api/users/{id}/posts/{pid}: the post and its comments and likes go. */
    private synchronized Http.Reply deletePost(Http.Req req) {
        long pid = req.pathId("pid", "Post");
        posts.remove(postOrNotFound(pid));
        postImages.remove(pid);
        tables.getOrDefault("comments", new HashMap<>()).values().removeIf(c -> String.valueOf(pid).equals(c.get("post_id")));
        tables.getOrDefault("likes", new HashMap<>()).values()
                .removeIf(l -> "Post".equals(l.get("likeable_type")) && String.valueOf(pid).equals(l.get("likeable_id")));
        return ok(200, "Post deleted.", null);
    }

    /** GET api/users/{id}/posts -> page of the user's "Post" wrappers, newest first (the profile's timeline). */
    private synchronized Http.Reply userPosts(Http.Req req) {
        String uid = String.valueOf(userOrNotFound(req.pathId("id", "User")).id());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> p : posts) if (uid.equals(((Map<?, ?>) p.get("user")).get("id"))) items.add(wrap("Post", p));
        return Http.page(req, items);
    }

    /** GET images/posts/{id} -> the image uploaded with the post, as sent. */
    private synchronized Http.Reply postImage(Http.Req req) {
        byte[] image = postImages.get(req.pathId("id", "Post"));
        if (image == null) throw notFound("Post " + req.path("id") + " has no image.");
        String type = image.length > 3 && image[1] == 'P' && image[2] == 'N' ? "image/png" : "image/jpeg";
        return new Http.Reply(200, type, image);
    }

    /** A part of a multipart/form-data body: its file name and content type (null for a plain field) and its bytes as sent. */
    private record Part(String fileName, String type, byte[] bytes) {
        String text() { return new String(bytes, java.nio.charset.StandardCharsets.UTF_8); }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, Part> multipart(Http.Req req) throws IOException {
        String type = req.ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        // ISO-8859-1 maps bytes 1:1 to chars, so a file's bytes survive the split.
        String all = new String(req.ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher ct = java.util.regex.Pattern.compile("(?i)Content-Type: *(\\S+)").matcher(head);
            if (!name.find()) continue;
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, ct.find() ? ct.group(1) : null,
                    content.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    // ---- libraries ----

    /** Library permissions a library's founder gets (the app's AccessPermission names). */
    private static final List<String> FOUNDER_PERMISSIONS = List.of("library_edit", "library_inside_view",
            "library_book_add", "library_book_edit", "library_book_trash", "library_book_restore",
            "library_book_issue_create", "library_book_collect", "library_book_request_view",
            "library_member_add", "library_member_edit", "library_member_trash", "library_member_restore",
            "library_member_request_view", "library_member_type_add", "library_member_type_edit");
    private final Map<String, byte[]> libraryLogos = new ConcurrentHashMap<>();

    /** Makes the user a member of the library with a role of these permissions; returns the member id. */
    public synchronized long addLibraryMember(long libraryId, long userId, String roleName, List<String> permissions) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("library_id", String.valueOf(libraryId));
        m.put("user_id", String.valueOf(userId));
        m.put("member_code", String.format("%04d", count("members", libraryId, r -> true) + 1));
        m.put("member_from", java.time.LocalDate.now().toString());
        m.put("member_to", java.time.LocalDate.now().plusYears(1).toString());
        List<Map<String, Object>> perms = new ArrayList<>();
        for (String p : permissions) {
            perms.add(new LinkedHashMap<>(Map.of("id", String.valueOf(permissionIds.computeIfAbsent(p, k -> nextId("permissions"))),
                    "name", p, "display_name", p)));
        }
        Map<String, Object> role = new LinkedHashMap<>();
        role.put("id", String.valueOf(roleIds.computeIfAbsent(roleName, k -> nextId("roles"))));
        role.put("name", roleName);
        role.put("display_name", roleName);
        role.put("permissions", perms);
        m.put("roles", new ArrayList<>(List.of(role)));
        return insert("members", m);
    }

    /** Sets attributes of a stored row (a test's seeding). */
    public synchronized void updateRow(String table, long id, Map<String, ?> attributes) {
        row(table, id).putAll(attributes);
    }

    /** The user's membership of the library (not trashed), or null. */
    private Map<String, Object> membershipOf(Object libraryId, long userId) {
        return rows("members").stream().filter(m -> same(m.get("library_id"), libraryId) && same(m.get("user_id"), userId)
                && m.get("deleted_at") == null).findFirst().orElse(null);
    }

    /** How many rows of the table the library has that pass the test. */
    private long count(String table, Object libraryId, java.util.function.Predicate<Map<String, Object>> test) {
        return rows(table).stream().filter(r -> same(r.get("library_id"), libraryId) && test.test(r)).count();
    }

    /**
     * The stored library with its counts computed from its rows: members and trashed members, requests to join;
     * books (trashed ones too), the ones out (issued, not collected), collected and trashed; open book requests.
     */
    private Map<String, Object> libraryAttributes(long id) {
        Map<String, Object> a = new LinkedHashMap<>(row("libraries", id));
        a.put("total_members", count("members", id, m -> m.get("deleted_at") == null));
        a.put("total_trashed_members", count("members", id, m -> m.get("deleted_at") != null));
        a.put("total_member_requests", count("member-requests", id, r -> true));
        a.put("total_books", count("library-books", id, b -> true));
        a.put("total_issued_books", count("book-issues", id, i -> i.get("collected_at") == null));
        a.put("total_book_collects", count("book-issues", id, i -> i.get("collected_at") != null));
        a.put("total_trashed_books", count("library-books", id, b -> b.get("trashed_at") != null));
        a.put("total_book_requests", count("book-requests", id, this::openRequest));
        return a;
    }

    /** GET api/users/{id}/libraries -> page of the libraries the user is a member of. */
    private synchronized Http.Reply userLibraries(Http.Req req) {
        long uid = req.pathId("id", "User");
        List<Map<String, Object>> items = new ArrayList<>();
        for (long id : tables.getOrDefault("libraries", Map.of()).keySet()) {
            if (membershipOf(id, uid) != null) items.add(wrap("Library", libraryAttributes(id)));
        }
        return Http.page(req, items);
    }

    private static final String[] LIBRARY_FIELDS = {"name", "address", "post_code", "mobile", "email", "about",
            "made_private_at", "has_member_type", "lat", "lng"};

    /** Validates the LibraryCreateOrEdit body as the server does: name, address and mobile required, email shape. */
    private static void validateLibrary(Http.Req req) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        for (String f : new String[] {"name", "address", "mobile"}) {
            if (req.str(f) == null || req.str(f).isBlank()) errors.put(f, List.of("The " + f + " field is required."));
        }
        String email = req.str("email");
        if (email != null && !email.isBlank() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", List.of("The email must be a valid email address."));
        }
        if (!errors.isEmpty()) throw new Http.Fail(422, "FAILED", "The given data was invalid.", errors);
    }

    private static void copyLibraryFields(Http.Req req, Map<String, Object> row) {
        for (String f : LIBRARY_FIELDS) {
            com.google.gson.JsonElement e = req.body().get(f);
            if (e == null) continue;
            if (e.isJsonNull()) row.put(f, null);
            else if (e.getAsJsonPrimitive().isBoolean()) row.put(f, e.getAsBoolean());
            else if (e.getAsJsonPrimitive().isNumber()) row.put(f, e.getAsDouble());
            else row.put(f, e.getAsString());
        }
    }

    /** POST api/libraries -> the new "Library"; the caller becomes its founding member with all library permissions. */
    private synchronized Http.Reply createLibrary(Http.Req req) {
        validateLibrary(req);
        Map<String, Object> row = new LinkedHashMap<>();
        copyLibraryFields(req, row);
        row.put("founded_at", java.time.LocalDate.now() + "T00:00:00");
        row.put("is_verified", false);
        row.put("member_code_length", 4);
        long id = insert("libraries", row);
        long memberId = addLibraryMember(id, req.userId, "library_founder", FOUNDER_PERMISSIONS);
        row("libraries", id).put("founded_by_member_id", String.valueOf(memberId));
        return ok(201, "Library created.", wrap("Library", libraryAttributes(id)));
    }

    /** GET api/libraries/{id} -> "Library". */
    private synchronized Http.Reply getLibrary(Http.Req req) {
        return ok(200, null, wrap("Library", libraryAttributes(req.pathId("id", "Library"))));
    }

    /** PUT api/libraries/{id} -> the updated "Library". */
    private synchronized Http.Reply updateLibrary(Http.Req req) {
        long id = req.pathId("id", "Library");
        Map<String, Object> row = row("libraries", id);
        validateLibrary(req);
        copyLibraryFields(req, row);
        return ok(200, "Library updated.", wrap("Library", libraryAttributes(id)));
    }

    /** POST api/libraries/xt/upload-logo (multipart: library_id, logo file) -> {status, message, result = logo url}. */
    private synchronized Http.Reply uploadLibraryLogo(Http.Req req) throws IOException {
        Map<String, Part> parts = multipart(req);
        Map<String, Object> lib = row("libraries", Long.parseLong(parts.get("library_id").text()));
        Part logo = parts.get("logo");
        libraryLogos.put(logo.fileName(), logo.bytes());
        String url = req.baseUrl() + "/library-logos/" + logo.fileName();
        lib.put("logo_url", url);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "OK");
        r.put("message", "Logo uploaded.");
        r.put("result", url);
        return Http.json(200, r);
    }

    /** GET library-logos/{name} -> the uploaded logo's bytes. */
    private Http.Reply libraryLogo(Http.Req req) {
        byte[] b = libraryLogos.get(req.path("name"));
        if (b == null) throw notFound("No logo " + req.path("name") + ".");
        return new Http.Reply(200, "image/png", b);
    }

    /**
     * GET api/libraries/suggested-books-to-read?term= -> page of the "LibraryBook" rows (not trashed) of the caller's
     * libraries, each with its library.
     */
    private synchronized Http.Reply suggestedBooksToRead(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> b : rows("library-books")) {
            Map<String, Object> lib = tableRow("libraries", b.get("library_id"));
            if (lib == null || b.get("trashed_at") != null || membershipOf(lib.get("id"), req.userId) == null) continue;
            if (!matches(req.query("term"), b.get("book"))) continue;
            b.put("library", libraryAttributes(Long.parseLong((String) lib.get("id"))));
            items.add(wrap("LibraryBook", b));
        }
        return Http.page(req, items);
    }

    /** GET api/libraries/{id}/events?term= -> page of the library's "Event" wrappers whose name has the term, newest start first. */
    private synchronized Http.Reply libraryEvents(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> e : rows("events")) {
            if (same(e.get("library_id"), req.path("id")) && matches(req.query("term"), e.get("name"))) items.add(e);
        }
        items.sort((a, b) -> String.valueOf(b.get("starts_at")).compareTo(String.valueOf(a.get("starts_at"))));
        return Http.page(req, wrapAll("Event", items));
    }

    /** Rows of a table for the library, as the date (yyyy-MM-dd) in the given field. */
    private List<java.time.LocalDate> datesOf(String table, String field, long libraryId) {
        List<java.time.LocalDate> dates = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) {
            Object d = r.get(field);
            if (!String.valueOf(libraryId).equals(r.get("library_id")) || d == null || String.valueOf(d).length() < 10) continue;
            dates.add(java.time.LocalDate.parse(String.valueOf(d).substring(0, 10)));
        }
        return dates;
    }

    /**
     * GET api/libraries/{id}/{from}/{to}/{daily|monthly|yearly}/statistics-between-dates -> one record per day, month or
     * year of the range: counts of member requests (requested_at), members (member_from), book requests (requested_at),
     * issues (issued_at), collects (collected_at) and finished reads (finished_at) stored for the library.
     */
    private synchronized Http.Reply libraryStatistics(Http.Req req) {
        long id = req.pathId("id", "Library");
        java.time.LocalDate from = java.time.LocalDate.parse(req.path("from")), to = java.time.LocalDate.parse(req.path("to"));
        String type = req.path("type");
        java.util.function.UnaryOperator<java.time.LocalDate> start = switch (type) {
            case "daily" -> d -> d;
            case "monthly" -> d -> d.withDayOfMonth(1);
            default -> d -> d.withDayOfYear(1);
        };
        java.util.function.UnaryOperator<java.time.LocalDate> next = switch (type) {
            case "daily" -> d -> d.plusDays(1);
            case "monthly" -> d -> d.plusMonths(1);
            default -> d -> d.plusYears(1);
        };
        String[][] counts = {{"total_member_requested", "member-requests", "requested_at"},
                {"total_member_joined", "members", "member_from"}, {"total_book_requested", "book-requests", "requested_at"},
                {"total_book_issued", "book-issues", "issued_at"}, {"total_book_collected", "book-issues", "collected_at"},
                {"total_book_finished", "book-issues", "finished_at"}};
        Map<java.time.LocalDate, Map<String, Object>> byPeriod = new java.util.TreeMap<>();
        for (java.time.LocalDate d = start.apply(from); !d.isAfter(to); d = next.apply(d)) {
            Map<String, Object> rec = new LinkedHashMap<>();
            for (String[] c : counts) rec.put(c[0], 0L);
            rec.put("dated_at", d.toString());
            byPeriod.put(d, rec);
        }
        for (String[] c : counts) {
            for (java.time.LocalDate d : datesOf(c[1], c[2], id)) {
                if (d.isBefore(from) || d.isAfter(to)) continue;
                Map<String, Object> rec = byPeriod.get(start.apply(d));
                rec.put(c[0], (Long) rec.get(c[0]) + 1);
            }
        }
        return ok(200, null, new ArrayList<>(byPeriod.values()));
    }

    // ---- people and search ----------------------------------------------------------------------------------

    /** Profile fields beyond UserRec's (address, email, dob, blood_group, photo_url, ...), by user id. */
    private final Map<Long, Map<String, Object>> userMore = new HashMap<>();
    /** Uploaded photos by user id. */
    private final Map<Long, Part> photos = new HashMap<>();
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
        Part photo = multipart(req).get("photo");
        String type = photo.type() == null || photo.type().endsWith("*") ? "image/jpeg" : photo.type();
        photos.put(req.userId, new Part(photo.fileName(), type, photo.bytes()));
        String path = "images/users/" + req.userId + "/photo";
        userMore.computeIfAbsent(req.userId, k -> new LinkedHashMap<>()).put("photo_url", path);
        return ok(200, "Photo uploaded.", path);
    }

    /** GET images/users/{id}/photo -> the uploaded photo's bytes. */
    private synchronized Http.Reply userPhoto(Http.Req req) {
        Part p = photos.get(req.pathId("id", "Photo"));
        if (p == null) throw notFound("No photo.");
        return new Http.Reply(200, p.type(), p.bytes());
    }

    /** GET api/users/{id}/book-requests -> page of the "book-requests" rows of the user (user_id or library_member.user_id). */
    private synchronized Http.Reply userBookRequests(Http.Req req) {
        String id = String.valueOf(userOrNotFound(req.pathId("id", "User")).id());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : rows("book-requests")) {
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
        for (Map<String, Object> r : rows("book-issues")) {
            if (id.equals(String.valueOf(r.get("user_id"))) && (r.get("collected_at") != null) == collected) {
                items.add(wrap("LibraryBookIssue", r));
            }
        }
        return Http.page(req, items);
    }

    /**
     * GET api/libraries/search?term&lat&lng&radius (and suggested-libraries-to-join) -> page of "Library": by
     * name/address, or within radius km, nearest first.
     */
    private synchronized Http.Reply searchLibraries(Http.Req req) {
        Double lat = number(req.query("lat")), lng = number(req.query("lng")), radius = number(req.query("radius"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : rows("libraries")) {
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
        for (Map<String, Object> r : found) items.add(wrap("Library", libraryAttributes(Long.parseLong((String) r.get("id")))));
        return Http.page(req, items);
    }

    /** GET api/libraries/search-events?term&library_id -> page of "Event" rows by name, description or address. */
    private synchronized Http.Reply searchEvents(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : rows("events")) {
            String lib = req.query("library_id");
            if (lib != null && !lib.isEmpty() && !lib.equals(String.valueOf(r.get("library_id")))) continue;
            if (matches(req.query("term"), r.get("name"), r.get("description"), r.get("address"))) items.add(wrap("Event", r));
        }
        return Http.page(req, items);
    }

    /** GET api/books?term&author_id&publisher_id -> page of "Book" rows by title/isbn, author (authors[].id) and publisher. */
    private synchronized Http.Reply searchBooks(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : rows("books")) {
            if (!matches(req.query("term"), r.get("title"), r.get("isbn_no"))) continue;
            if (byAuthorAndPublisher(req, r)) items.add(wrap("Book", bookAttributes(r)));
        }
        return Http.page(req, items);
    }

    /** Whether the book row has the request's author_id among its authors and its publisher_id, where these are given. */
    private static boolean byAuthorAndPublisher(Http.Req req, Map<String, Object> r) {
        String author = req.query("author_id"), publisher = req.query("publisher_id");
        if (author != null && !author.isEmpty() && !(r.get("authors") instanceof List<?> as
                && as.stream().anyMatch(a -> a instanceof Map<?, ?> m && author.equals(String.valueOf(m.get("id")))))) return false;
        return publisher == null || publisher.isEmpty() || r.get("publisher") instanceof Map<?, ?> p
                && publisher.equals(String.valueOf(p.get("id")));
    }

    /** POST api/crypto/decrypt {id, data} -> data = the text this server encrypted under that id; 422 if it does not decrypt. */
    private synchronized Http.Reply decrypt(Http.Req req) {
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
    // ---- events ----


    /** GET api/stalls?event_id=&term= -> page of the event's "Stall" wrappers matching the term (names, numbers). */
    private synchronized Http.Reply searchStalls(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> s : rows("stalls")) {
            if (req.query("event_id") != null && !req.query("event_id").equals(String.valueOf(s.get("event_id")))) continue;
            if (matches(req.query("term"), s.get("name"), s.get("stall_numbers"), nameOf(s.get("publisher")), nameOf(s.get("exhibitor")))) {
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

    /** PUT api/stalls/{id} {lat, lng} -> the "Stall" at that position. */
    private synchronized Http.Reply updateStallPosition(Http.Req req) {
        Map<String, Object> stall = row("stalls", req.pathId("id", "Stall"));
        stall.put("lat", Double.valueOf(req.str("lat")));
        stall.put("lng", Double.valueOf(req.str("lng")));
        return ok(200, "The stall's position is saved.", wrap("Stall", stall));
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

    // ---- members and member types ----

    /** GET api/roles/library-roles -> DataResponse with the list of "Role" wrappers of the "library_roles" table. */
    private synchronized Http.Reply libraryRoles(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : rows("library_roles")) items.add(wrap("Role", r));
        return ok(200, null, items);
    }

    /**
     * A member row as the app reads it: the stored attributes with its user, member type, library and roles, and the
     * books it reads (issued, not collected) and has read (collected).
     */
    private Map<String, Object> memberAttributes(Map<String, Object> m) {
        Map<String, Object> a = new LinkedHashMap<>(m);
        UserRec u = m.get("user_id") == null ? null : users.get(Long.parseLong(m.get("user_id").toString()));
        if (u != null) a.put("user", userAttributes(u));
        Map<String, Object> type = tableRow("member_types", m.get("member_type_id"));
        if (type != null) a.put("member_type", type);
        Map<String, Object> lib = tableRow("libraries", m.get("library_id"));
        if (lib != null) a.put("library", lib);
        List<Map<String, Object>> roleList = new ArrayList<>();
        for (Object id : m.get("role_ids") instanceof List<?> l ? l : List.of()) {
            Map<String, Object> r = tableRow("library_roles", id);
            if (r != null) roleList.add(r);
        }
        if (m.get("role_ids") != null || m.get("roles") == null) a.put("roles", roleList);
        a.put("total_reading_books", issuesOf(m.get("id"), false).size());
        a.put("total_has_read_books", issuesOf(m.get("id"), true).size());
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
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> m : rows("members")) {
            if (!same(m.get("library_id"), req.path("lib")) || (m.get("deleted_at") != null) != trashed) continue;
            Map<String, Object> a = memberAttributes(m);
            Map<?, ?> u = (Map<?, ?>) a.get("user");
            if (matches(req.query("term"), m.get("member_code"), u == null ? null : u.get("first_name") + " " + u.get("surname"),
                    u == null ? null : u.get("mobile"))) items.add(wrap("LibraryMember", a));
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
        row("members", id).remove("deleted_at");
        return ok(200, "Member restored.", id);
    }

    /** GET api/libraries/{lib}/members/{id} -> "LibraryMember". */
    private synchronized Http.Reply member(Http.Req req) {
        return ok(200, null, wrap("LibraryMember", memberAttributes(row("members", req.pathId("id", "Member")))));
    }

    /** GET api/libraries/{lib}/members/{code}/show -> the member with that code. */
    private synchronized Http.Reply memberByCode(Http.Req req) {
        for (Map<String, Object> m : rows("members")) {
            if (same(m.get("library_id"), req.path("lib")) && req.path("code").equals(m.get("member_code")) && m.get("deleted_at") == null) {
                return ok(200, null, wrap("LibraryMember", memberAttributes(m)));
            }
        }
        throw notFound("No member with code " + req.path("code") + ".");
    }

    /** GET api/libraries/{lib}/members/my-membership -> the caller's "LibraryMember", or 404. */
    private synchronized Http.Reply myMembership(Http.Req req) {
        Map<String, Object> m = membershipOf(req.path("lib"), req.userId);
        if (m == null) throw notFound("You are not a member of this library.");
        return ok(200, null, wrap("LibraryMember", memberAttributes(m)));
    }

    /** GET api/libraries/{lib}/members/my-roles -> page of the caller's "Role" wrappers in that library. */
    private synchronized Http.Reply myLibraryRoles(Http.Req req) {
        Map<String, Object> m = membershipOf(req.path("lib"), req.userId);
        List<Map<String, Object>> items = new ArrayList<>();
        if (m != null) for (Object r : (List<?>) memberAttributes(m).get("roles")) items.add(wrap("Role", r));
        return Http.page(req, items);
    }

    /** GET .../members/missing-member-codes -> page of the free numeric codes up to the highest used, then the next one. */
    private synchronized Http.Reply missingMemberCodes(Http.Req req) {
        java.util.Set<Integer> used = new java.util.HashSet<>();
        for (Map<String, Object> m : rows("members")) {
            if (!same(m.get("library_id"), req.path("lib"))) continue;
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
        String lib = req.path("lib");
        Map<String, Object> existing = !hasId(req) ? null : row("members", req.pathId("id", "Member"));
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
        for (Map<String, Object> m : rows("members")) {
            if (existing != null && same(m.get("id"), existing.get("id")) || !same(m.get("library_id"), lib)) continue;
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
        Map<String, Object> request = tableRow("member-requests", req.str("member_request_id"));
        if (existing == null && request != null) tables.get("member-requests").remove(Long.parseLong(req.str("member_request_id")));
        return ok(existing == null ? 201 : 200, existing == null ? "Member added." : "Member updated.", wrap("LibraryMember", memberAttributes(m)));
    }

    /** Whether the route has an {id} segment (PUT) or not (POST). */
    private static boolean hasId(Http.Req req) {
        return req.m.pattern().pattern().contains("<id>");
    }

    /** GET api/libraries/{lib}/member-requests?term= -> page of the pending "LibraryMemberRequest" wrappers. */
    private synchronized Http.Reply memberRequests(Http.Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : rows("member-requests")) {
            if (!same(r.get("library_id"), req.path("lib"))) continue;
            Map<String, Object> user = userAttributes(userOrNotFound(Long.parseLong(r.get("user_id").toString())));
            r.put("user", user);
            Map<String, Object> type = tableRow("member_types", r.get("member_type_id"));
            if (type != null) r.put("member_type", type);
            if (matches(req.query("term"), user.get("first_name") + " " + user.get("surname"))) items.add(wrap("LibraryMemberRequest", r));
        }
        return Http.page(req, items);
    }

    /** The caller's pending request to join the path's library, or null. */
    private Map<String, Object> callersRequest(Http.Req req) {
        return rows("member-requests").stream().filter(r -> same(r.get("library_id"), req.path("lib")) && same(r.get("user_id"), req.userId))
                .findFirst().orElse(null);
    }

    /** GET api/libraries/{lib}/member-requests/my-request -> the caller's pending "LibraryMemberRequest", or 404. */
    private synchronized Http.Reply myMemberRequest(Http.Req req) {
        Map<String, Object> r = callersRequest(req);
        if (r == null) throw notFound("You have not asked to join this library.");
        return ok(200, null, wrap("LibraryMemberRequest", r));
    }

    /** POST api/libraries/{lib}/member-requests {library_id, member_type_id?}: the caller asks to join. */
    private synchronized Http.Reply createMemberRequest(Http.Req req) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("library_id", req.path("lib"));
        r.put("user_id", String.valueOf(req.userId));
        if (req.str("member_type_id") != null) r.put("member_type_id", req.str("member_type_id"));
        r.put("requested_at", java.time.Instant.now().toString());
        Map<String, Object> stored = row("member-requests", insert("member-requests", r));
        return ok(201, "Your membership request has been sent.", wrap("LibraryMemberRequest", stored));
    }

    // ---- books, authors, publishers, tags, genres ----

    /** Book covers uploaded, by book id (PNG/JPEG bytes as posted). */
    private final Map<Long, byte[]> covers = new HashMap<>();

    // Generic handlers of one table's rows. Under a parent's path ("posts/{id}/comments"), the rows are the ones whose
    // parent field holds the path's first segment.

    /** GET [parent/{id}/]{table}[?term=] -> page of wrappers whose name (or title) contains the term, ignoring case. */
    private synchronized Http.Reply listRows(Http.Req req, String table, String type, String parent) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) {
            if (parent != null && !same(r.get(parent), req.m.group(1))) continue;
            if (matches(req.query("term"), r.get("name"), r.get("title"))) items.add(wrap(type, r));
        }
        return Http.page(req, items);
    }

    /** GET [parent/{id}/]{table}/{id} -> the row as a wrapper. */
    private synchronized Http.Reply showRow(Http.Req req, String table, String type) {
        return ok(200, null, wrap(type, row(table, req.pathId("id", type))));
    }

    /** POST [parent/{id}/]{table} (id null) or PUT .../{table}/{id}: "name" required; the body's fields are stored. */
    private synchronized Http.Reply saveRow(Http.Req req, String table, String type, String parent, Long id) {
        Http.require(req, "name");
        Map<String, Object> attrs = new LinkedHashMap<>();
        for (String k : req.body().keySet()) if (!k.equals("id")) attrs.put(k, Http.GSON.fromJson(req.body().get(k), Object.class));
        if (parent != null) attrs.put(parent, req.m.group(1));
        Map<String, Object> r;
        if (id == null) {
            r = row(table, insert(table, attrs));
        } else {
            r = row(table, id);
            r.putAll(attrs);
        }
        return ok(id == null ? 201 : 200, type + (id == null ? " created." : " updated."), wrap(type, r));
    }

    /** DELETE .../{table}/{id} (the path's last segment): the row goes; data = its id. */
    private synchronized Http.Reply deleteRow(Http.Req req, String table, String message) {
        long id = Long.parseLong(req.m.group(req.m.groupCount()));
        row(table, id);
        tables.get(table).remove(id);
        return ok(200, message, String.valueOf(id));
    }

    /** The book with its ratings computed from its rows in "reviews": the average, how many, how many of each star. */
    private Map<String, Object> bookAttributes(Map<String, Object> b) {
        if (b == null) return null;
        Map<String, Object> a = new LinkedHashMap<>(b);
        long[] stars = new long[6];
        long total = 0, sum = 0;
        for (Map<String, Object> r : rows("reviews")) {
            if (!same(r.get("book_id"), b.get("id"))) continue;
            int rating = (int) Double.parseDouble(String.valueOf(r.get("rating")));
            stars[rating]++;
            total++;
            sum += rating;
        }
        a.put("avg_rating", total == 0 ? 0 : Math.round(sum * 10.0 / total) / 10.0);
        a.put("total_reviews", total);
        for (int s = 1; s <= 5; s++) a.put("total_" + s + "_stars", stars[s]);
        return a;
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
        return ok(id == null ? 201 : 200, id == null ? "Book created." : "Book updated.", wrap("Book", bookAttributes(b)));
    }

    /** POST api/books/upload-book-cover (multipart: book_id, cover) -> the Book with its new cover_url. */
    private synchronized Http.Reply uploadCover(Http.Req req) throws IOException {
        Map<String, Part> parts = multipart(req);
        long id = Long.parseLong(parts.get("book_id").text().trim());
        Map<String, Object> b = row("books", id);
        covers.put(id, parts.get("cover").bytes());
        b.put("cover_url", req.baseUrl() + "/images/covers/" + id);
        return ok(200, "Cover uploaded.", wrap("Book", bookAttributes(b)));
    }

    /** GET images/covers/{id} -> the uploaded cover's bytes. */
    private synchronized Http.Reply cover(Http.Req req) {
        byte[] c = covers.get(req.pathId("id", "Cover"));
        if (c == null) throw notFound("No cover.");
        return new Http.Reply(200, "image/*", c);
    }

    /** Bytes of the cover uploaded for a book (null if none). */
    public synchronized byte[] coverOf(long bookId) {
        return covers.get(bookId);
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

    private Map<String, Object> openIssueOf(Object libraryBookId) {
        return rows("book-issues").stream().filter(i -> same(i.get("library_book_id"), libraryBookId)
                && i.get("collected_at") == null).findFirst().orElse(null);
    }

    private Map<String, Object> libraryBookOut(Map<String, Object> b) {
        Map<String, Object> a = new LinkedHashMap<>(b);
        Map<String, Object> issue = openIssueOf(b.get("id"));
        a.put("book_issue_id", issue == null ? null : issue.get("id"));
        a.put("library", tableRow("libraries", b.get("library_id")));
        a.put("book", bookAttributes(tableRow("books", b.get("book_id"))));
        a.put("total_book_requests", rows("book-requests").stream().filter(r -> same(r.get("library_book_id"), b.get("id")) && openRequest(r)).count());
        return a;
    }

    /** An issue or a request with its library book and member. */
    private Map<String, Object> loanOut(Map<String, Object> r) {
        Map<String, Object> a = new LinkedHashMap<>(r);
        Map<String, Object> b = tableRow("library-books", r.get("library_book_id"));
        a.put("library_book", b == null ? null : libraryBookOut(b));
        Map<String, Object> m = tableRow("members", r.get("library_member_id"));
        a.put("library_member", m == null ? null : memberAttributes(m));
        return a;
    }

    /** What a term is searched in: a library book's (or a loan's) book code, title and authors, a loan's member code and name. */
    private static Object[] searched(Map<String, Object> out) {
        Map<?, ?> lb = out.containsKey("library_book") ? (Map<?, ?>) out.get("library_book") : out;
        Map<?, ?> bk = lb == null ? null : (Map<?, ?>) lb.get("book");
        Map<?, ?> mem = (Map<?, ?>) out.get("library_member");
        Map<?, ?> u = mem == null ? null : (Map<?, ?>) mem.get("user");
        return new Object[] {lb == null ? null : lb.get("book_code"), bk == null ? null : bk.get("title"),
                bk == null ? null : bk.get("authors_name"), mem == null ? null : mem.get("member_code"),
                u == null ? null : u.get("first_name") + " " + u.get("surname")};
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

    /** GET libraries/{lib}/books?term&author_id&publisher_id&order_by=book_code&order_type -> page of "LibraryBook" (not trashed). */
    private synchronized Http.Reply libraryBooks(Http.Req req) {
        String lib = req.path("lib");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : rows("library-books")) {
            if (!same(b.get("library_id"), lib) || b.get("trashed_at") != null) continue;
            if (!byAuthorAndPublisher(req, tableRow("books", b.get("book_id")))) continue;
            Map<String, Object> o = libraryBookOut(b);
            if (matches(req.query("term"), searched(o))) out.add(o);
        }
        java.util.Comparator<Map<String, Object>> byCode = java.util.Comparator.comparingLong(o -> codeNumber(o.get("book_code")));
        out.sort("DESC".equals(req.query("order_type")) ? byCode.reversed() : byCode);
        return Http.page(req, wrapAll("LibraryBook", out));
    }

    /** GET libraries/{lib}/books/trashed-books -> page of trashed "LibraryBook". */
    private synchronized Http.Reply trashedLibraryBooks(Http.Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : rows("library-books")) {
            if (same(b.get("library_id"), req.path("lib")) && b.get("trashed_at") != null) out.add(libraryBookOut(b));
        }
        return Http.page(req, wrapAll("LibraryBook", out));
    }

    private void checkBookCode(String lib, String code, Object exceptId) {
        for (Map<String, Object> b : rows("library-books")) {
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
        Map<String, Object> b = row("library-books", req.pathId("id", "Book"));
        Http.require(req, "book_code");
        checkBookCode(req.path("lib"), req.str("book_code"), b.get("id"));
        copyBookFields(req, b);
        return ok(200, "Book updated.", wrap("LibraryBook", libraryBookOut(b)));
    }

    /** GET libraries/{lib}/books/{code}/show -> "LibraryBook" of that code. */
    private synchronized Http.Reply libraryBookByCode(Http.Req req) {
        for (Map<String, Object> b : rows("library-books")) {
            if (same(b.get("library_id"), req.path("lib")) && same(b.get("book_code"), req.path("code")) && b.get("trashed_at") == null) {
                return ok(200, null, wrap("LibraryBook", libraryBookOut(b)));
            }
        }
        throw notFound("No book with code " + req.path("code") + " in this library.");
    }

    /** GET libraries/{lib}/books/{id} -> "LibraryBook". */
    private synchronized Http.Reply libraryBook(Http.Req req) {
        return ok(200, null, wrap("LibraryBook", libraryBookOut(row("library-books", req.pathId("id", "Book")))));
    }

    /** DELETE libraries/{lib}/books/{id} -> moves the book to the trash (a book out on loan stays). */
    private synchronized Http.Reply trashLibraryBook(Http.Req req) {
        Map<String, Object> b = row("library-books", req.pathId("id", "Book"));
        if (openIssueOf(b.get("id")) != null) throw new Http.Fail(422, "FAILED", "The book is issued; collect it first.", null);
        b.put("trashed_at", java.time.Instant.now().toString());
        return ok(200, "Book moved to the trash.", b.get("id"));
    }

    /** DELETE libraries/{lib}/books/{id}/restore -> takes the book out of the trash. */
    private synchronized Http.Reply restoreLibraryBook(Http.Req req) {
        Map<String, Object> b = row("library-books", req.pathId("id", "Book"));
        b.put("trashed_at", null);
        return ok(200, "Book restored.", b.get("id"));
    }

    /** Issues filtered as LibraryBookIssueSearchParams say: is_reading / is_collected, dates, term, order. */
    private List<Map<String, Object>> filterIssues(Http.Req req, java.util.function.Predicate<Map<String, Object>> scope) {
        boolean collected = "true".equals(req.query("is_collected")), reading = "true".equals(req.query("is_reading"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : rows("book-issues")) {
            if (!scope.test(i)) continue;
            if (reading && !collected && i.get("collected_at") != null) continue;
            if (collected && !reading && i.get("collected_at") == null) continue;
            if (!inRange(collected && !reading ? i.get("collected_at") : i.get("issued_at"), req.query("from_date"), req.query("to_date"))) continue;
            Map<String, Object> o = loanOut(i);
            if (matches(req.query("term"), searched(o))) out.add(o);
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
     * book_request_id?} -> "LibraryBookIssue". Refuses a book already out, a member at the library's
     * max_books_to_issue and an end before the start.
     */
    private synchronized Http.Reply issueBook(Http.Req req) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (req.str("library_book_id") == null) errors.put("book_code", List.of("Choose a book to issue."));
        if (req.str("library_member_id") == null) errors.put("member_code", List.of("Choose the member to issue to."));
        if (!errors.isEmpty()) throw new Http.Fail(422, "FAILED", "The given data was invalid.", errors);
        Http.require(req, "reading_starts_at", "reading_ends_at");
        String lib = req.path("lib");
        Map<String, Object> library = row("libraries", req.pathId("lib", "Library"));
        Map<String, Object> book = tableRow("library-books", req.str("library_book_id"));
        Map<String, Object> member = tableRow("members", req.str("library_member_id"));
        if (openIssueOf(book.get("id")) != null) throw invalid("book_code", "The book " + book.get("book_code") + " is already issued.");
        Object max = library.get("max_books_to_issue");
        long reading = issuesOf(member.get("id"), false).size();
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
        Map<String, Object> request = tableRow("book-requests", req.str("book_request_id"));
        if (request != null) request.put("book_issue_id", String.valueOf(id));
        return ok(201, "The book is issued to " + member.get("member_code") + ".", wrap("LibraryBookIssue", loanOut(row("book-issues", id))));
    }

    /** GET libraries/{lib}/book-issues/{id} -> "LibraryBookIssue". */
    private synchronized Http.Reply bookIssue(Http.Req req) {
        return ok(200, null, wrap("LibraryBookIssue", loanOut(row("book-issues", req.pathId("id", "Issue")))));
    }

    /** GET libraries/{lib}/book-issues/{code}/by-book-code -> the book's open "LibraryBookIssue", or data null. */
    private synchronized Http.Reply openIssueByBookCode(Http.Req req) {
        for (Map<String, Object> b : rows("library-books")) {
            if (same(b.get("library_id"), req.path("lib")) && same(b.get("book_code"), req.path("code"))) {
                Map<String, Object> i = openIssueOf(b.get("id"));
                if (i != null) return ok(200, null, wrap("LibraryBookIssue", loanOut(i)));
            }
        }
        return ok(200, "No open issue of book " + req.path("code") + ".", null);
    }

    /** GET libraries/{lib}/book-issues/{id}/by-library-book-id -> the book's open "LibraryBookIssue", or data null. */
    private synchronized Http.Reply openIssueByBookId(Http.Req req) {
        Map<String, Object> i = openIssueOf(row("library-books", req.pathId("id", "Book")).get("id"));
        return ok(200, i == null ? "The book is not issued." : null, i == null ? null : wrap("LibraryBookIssue", loanOut(i)));
    }

    /** PUT libraries/{lib}/book-collects/{id} {collected_at} -> the collected "LibraryBookIssue". */
    private synchronized Http.Reply collectBook(Http.Req req) {
        Map<String, Object> i = row("book-issues", req.pathId("id", "Issue"));
        Http.require(req, "collected_at");
        if (req.str("collected_at").compareTo(String.valueOf(i.get("reading_starts_at"))) < 0) {
            throw invalid("collected_at", "The book cannot be collected before it was issued.");
        }
        i.put("collected_at", req.str("collected_at"));
        return ok(200, "The book is collected.", wrap("LibraryBookIssue", loanOut(i)));
    }

    /** POST libraries/{lib}/book-issues/want-to-return-book {id, reading_finished_at, want_to_return_at}. */
    private synchronized Http.Reply wantToReturnBook(Http.Req req) {
        Map<String, Object> i = tableRow("book-issues", req.str("id"));
        i.put("want_to_return_at", req.str("want_to_return_at") != null ? req.str("want_to_return_at") : today());
        i.put("reading_finished_at", req.str("reading_finished_at"));
        return ok(200, "The library is told that you want to return the book.", i.get("id"));
    }

    /** POST libraries/{lib}/book-issues/remind-to-return-book {id}: counts a reminder sent to the borrower. */
    private synchronized Http.Reply remindToReturnBook(Http.Req req) {
        Map<String, Object> i = tableRow("book-issues", req.str("id"));
        i.put("reminded_at", java.time.Instant.now().toString());
        i.put("reminders", codeNumber(i.getOrDefault("reminders", "0")) + 1);
        return ok(200, "A reminder to return the book was sent.", i.get("id"));
    }

    private boolean openRequest(Map<String, Object> r) { return r.get("book_issue_id") == null && r.get("rejected_at") == null; }

    /** GET libraries/{lib}/book-requests?term&from_date&to_date&order_type -> page of open "LibraryBookRequest". */
    private synchronized Http.Reply bookRequests(Http.Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows("book-requests")) {
            if (!same(r.get("library_id"), req.path("lib")) || !openRequest(r)) continue;
            if (!inRange(r.get("requested_at"), req.query("from_date"), req.query("to_date"))) continue;
            Map<String, Object> o = loanOut(r);
            if (matches(req.query("term"), searched(o))) out.add(o);
        }
        if ("DESC".equals(req.query("order_type"))) java.util.Collections.reverse(out);
        return Http.page(req, wrapAll("LibraryBookRequest", out));
    }

    /** GET library-books/{id}/reading-requests -> page of the book's open "LibraryBookRequest". */
    private synchronized Http.Reply readingRequests(Http.Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows("book-requests")) {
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
        for (Map<String, Object> r : rows("book-requests")) {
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
     * -> "LibraryBookRequest" for the given member or the caller's membership.
     */
    private synchronized Http.Reply requestBook(Http.Req req) {
        Http.require(req, "library_book_id", "reading_starts_at", "reading_ends_at");
        String lib = req.path("lib");
        Map<String, Object> member = req.str("library_member_id") != null ? tableRow("members", req.str("library_member_id"))
                : membershipOf(lib, req.userId);
        Map<String, Object> book = tableRow("library-books", req.str("library_book_id"));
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
        r.put("rejected_at", java.time.Instant.now().toString());
        return ok(200, "The request is rejected.", wrap("LibraryBookRequest", loanOut(r)));
    }

    /** GET libraries/{lib}/book-requests/{bookId}/my-book-request-but-not-issued -> the caller's open request or 404. */
    private synchronized Http.Reply myOpenBookRequest(Http.Req req) {
        Map<String, Object> member = membershipOf(req.path("lib"), req.userId);
        for (Map<String, Object> r : rows("book-requests")) {
            if (member != null && same(r.get("library_book_id"), req.path("id")) && same(r.get("library_member_id"), member.get("id")) && openRequest(r)) {
                return ok(200, null, wrap("LibraryBookRequest", loanOut(r)));
            }
        }
        throw notFound("You have no open request for this book.");
    }

    /** GET library-members/{id}/book-requests -> page of the member's open "LibraryBookRequest". */
    private synchronized Http.Reply memberBookRequests(Http.Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows("book-requests")) {
            if (same(r.get("library_member_id"), req.path("id")) && openRequest(r)) out.add(loanOut(r));
        }
        return Http.page(req, wrapAll("LibraryBookRequest", out));
    }

    /** The member's issues that are out (collected false) or collected (true). */
    private List<Map<String, Object>> issuesOf(Object memberId, boolean collected) {
        return rows("book-issues").stream().filter(i -> same(i.get("library_member_id"), memberId) && (i.get("collected_at") != null) == collected)
                .collect(java.util.stream.Collectors.toList());
    }

    private Http.Reply memberIssues(Http.Req req, boolean collected) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : issuesOf(req.path("id"), collected)) out.add(loanOut(i));
        return Http.page(req, wrapAll("LibraryBookIssue", out));
    }

    /** GET library-members/{id}/book-issues -> page of the member's open "LibraryBookIssue". */
    private synchronized Http.Reply memberBookIssues(Http.Req req) { return memberIssues(req, false); }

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
}
