// Stand-in for the app's backend for local runs and tests: a small in-memory REST server
// (JDK HttpServer + Gson) seeded from stubs/server/seed.json. Not the real backend.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;

public class StubServer {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final SecureRandom RND = new SecureRandom();
    static final int PER_PAGE = 10, TEAM_PER_PAGE = 3;
    // Notification titles by type: {Arabic, English}.
    static final Map<Integer, String[]> TITLES = new HashMap<>();
    static {
        TITLES.put(6, new String[]{"تحديث المشروع", "Project update"});
        TITLES.put(7, new String[]{"تحديث حديث", "Recent update"});
        TITLES.put(10, new String[]{"رد جديد", "New reply"});
    }

    static class User { int id; String name, email, designation, image; }
    static class Guest { int id; String name, email, password, slug, image; boolean blacklisted; }
    static class Project { int id; String name; List<Integer> users = new ArrayList<>(), guests = new ArrayList<>(); }
    static class FileRec { String actual, display, mime; int byUser, byGuest, projectId, postId; Instant at; }
    static class Post {
        int id, projectId, parentId, byUser, byGuest; String message; Instant at;
        List<FileRec> files = new ArrayList<>(); Set<Integer> likedUsers = new LinkedHashSet<>(), likedGuests = new LinkedHashSet<>();
    }
    static class Note { int id, type, toGuest, projectId, postId, parentId, read; String message, enMessage; Instant at; }
    static class Session { String token, fcm, deviceId, deviceType; int guestId; long expiresAt; }
    static class Otp { int guestId; String otp; boolean verified; }
    static class Blob { byte[] bytes; String display, mime; }
    static class Req { String method, path, ct; Map<String, String> p = new LinkedHashMap<>(); byte[] body; HttpExchange ex; Guest me; Session s; }
    interface Handler { JsonObject handle(Req r) throws Exception; }

    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status; final JsonObject body;
        ApiError(int status, String field, String msg) {
            super(msg); this.status = status; body = obj("message", msg);
            if (field != null) { JsonArray a = new JsonArray(); a.add(msg); body.add("errors", obj(field, a)); }
        }
    }
    static ApiError invalid(String field, String msg) { return new ApiError(422, field, msg); }
    static ApiError notFound() { return new ApiError(404, "id", "Not found."); }

    private HttpServer server;
    private ExecutorService exec;
    private final Path filesDir;
    private final String subdomain;
    private String appVersion;
    private final long ttl;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Guest> guests = new LinkedHashMap<>();
    private final Map<Integer, Project> projects = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<FileRec> projectFiles = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private final Map<String, Blob> blobs = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private int nextPostId, nextNoteId;

    private StubServer(Path seed) throws IOException {
        filesDir = seed.toAbsolutePath().getParent().resolve("files");
        JsonObject s;
        try (Reader rd = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) { s = new Gson().fromJson(rd, JsonObject.class); }
        subdomain = str(s.getAsJsonObject("company"), "subdomain");
        appVersion = str(s, "app_version");
        ttl = Long.parseLong(System.getProperty("stubserver.ttl", str(s, "token_ttl")));
        for (JsonObject o : objs(s, "users")) {
            User u = new User(); u.id = num(o, "id"); u.name = str(o, "name"); u.email = str(o, "email");
            u.designation = str(o, "designation"); u.image = str(o, "profile_image");
            users.put(u.id, u);
        }
        for (JsonObject o : objs(s, "guests")) {
            Guest g = new Guest(); g.id = num(o, "id"); g.name = str(o, "name"); g.email = str(o, "email"); g.password = str(o, "password");
            g.slug = str(o, "slug"); g.image = str(o, "profile_image"); g.blacklisted = o.has("blacklisted") && o.get("blacklisted").getAsBoolean();
            guests.put(g.id, g);
        }
        for (JsonObject o : objs(s, "projects")) {
            Project p = new Project(); p.id = num(o, "id"); p.name = str(o, "name");
            ints(o, "users", p.users); ints(o, "guests", p.guests);
            if (o.has("files")) for (JsonElement f : o.getAsJsonArray("files")) {
                JsonObject fo = f.getAsJsonObject();
                projectFiles.add(seedFile(f, Instant.parse(str(fo, "created_at")), p.id, 0, num(fo, "by_user"), num(fo, "by_guest")));
            }
            projects.put(p.id, p);
        }
        for (JsonObject o : objs(s, "posts")) {
            Post p = new Post(); p.id = num(o, "id"); p.projectId = num(o, "project"); p.parentId = num(o, "parent");
            p.byUser = num(o, "by_user"); p.byGuest = num(o, "by_guest"); p.message = str(o, "message"); p.at = Instant.parse(str(o, "created_at"));
            if (o.has("files")) for (JsonElement f : o.getAsJsonArray("files")) p.files.add(seedFile(f, p.at, p.projectId, p.id, p.byUser, p.byGuest));
            ints(o, "liked_users", p.likedUsers); ints(o, "liked_guests", p.likedGuests);
            posts.put(p.id, p); nextPostId = Math.max(nextPostId, p.id);
        }
        for (JsonObject o : objs(s, "notifications")) {
            Note n = new Note(); n.id = num(o, "id"); n.type = num(o, "type"); n.toGuest = num(o, "to_guest"); n.projectId = num(o, "project");
            n.postId = num(o, "post"); n.parentId = num(o, "parent"); n.read = num(o, "is_read"); n.at = Instant.parse(str(o, "created_at"));
            n.message = str(o, "message"); n.enMessage = str(o, "en_message");
            notes.add(n); nextNoteId = Math.max(nextNoteId, n.id);
        }
        defineRoutes();
    }

    static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }
    static void ints(JsonObject o, String k, Collection<Integer> into) { if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) into.add(e.getAsInt()); }
    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    static int num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; }
    /** A seeded file: either "name.ext" or {"actual_name": ..., "display_name": ...}. */
    static FileRec seedFile(JsonElement f, Instant at, int projectId, int postId, int byUser, int byGuest) {
        FileRec fr = new FileRec(); fr.at = at; fr.projectId = projectId; fr.postId = postId; fr.byUser = byUser; fr.byGuest = byGuest;
        if (f.isJsonPrimitive()) fr.actual = fr.display = f.getAsString();
        else { fr.actual = str(f.getAsJsonObject(), "actual_name"); fr.display = str(f.getAsJsonObject(), "display_name"); }
        if (fr.display.isEmpty()) fr.display = fr.actual;
        fr.mime = mime(fr.actual);
        return fr;
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = any free port), seeded from the data file. */
    public static StubServer start(int port) throws IOException {
        StubServer st = new StubServer(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
        st.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        st.exec = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver-worker"); t.setDaemon(true); return t; });
        st.server.setExecutor(st.exec);
        st.server.createContext("/", st::dispatch);
        // The HttpServer dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(st.server::start, "stubserver-start");
        starter.setDaemon(true); starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return st;
    }
    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { server.stop(0); exec.shutdownNow(); }
    /** Admin act: publish a new current app version. */
    public synchronized void setAppVersion(String v) { appVersion = v; }
    /** The OTP last mailed to that address, or null. */
    public synchronized String otpFor(String email) { return email == null ? null : mailbox.get(email.trim().toLowerCase(Locale.ROOT)); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend running at " + s.baseUrl() + " (API base " + s.baseUrl() + "api/)");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(); r.ex = ex; r.method = ex.getRequestMethod();
            r.body = readAll(ex.getRequestBody());
            if (r.method.equals("GET") && path.startsWith("/uploads/")) { serveFile(ex, path); return; }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.ct = ct == null ? "" : ct;
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            if (r.ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
            JsonObject out; int status = 200;
            try {
                if (!path.startsWith("/api/")) throw new ApiError(404, null, "Not found.");
                r.path = path.substring(5).replaceAll("/+$", "");
                Handler h = routes.get(r.method + " " + r.path);
                if (h == null) throw routes.keySet().stream().anyMatch(k -> k.endsWith(" " + r.path))
                        ? new ApiError(405, null, "The " + r.method + " method is not supported for this route.") : new ApiError(404, null, "Not found.");
                synchronized (this) { out = h.handle(r); }
            } catch (ApiError e) { status = e.status; out = e.body; }
            send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", obj("message", "Server Error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally { ex.close(); }
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(); byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** /uploads/users/{name} and /uploads/guests/{any slug}/{name}: uploads first, then the seeded files folder. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/");
        String name = seg[seg.length - 1];
        boolean ok = (path.startsWith("/uploads/users/") && seg.length == 4) || (path.startsWith("/uploads/guests/") && seg.length == 5);
        byte[] data = null;
        synchronized (this) { Blob b = blobs.get(name); if (b != null) data = b.bytes; }
        if (ok && data == null && name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
            Path f = filesDir.resolve(name);
            if (Files.isRegularFile(f)) data = Files.readAllBytes(f);
        }
        if (ok && data != null) send(ex, 200, mime(name), data);
        else send(ex, 404, "application/json; charset=utf-8", obj("message", "File not found.").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); } }
    static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    /** Returns {filename, bytes} of the named multipart/form-data part, or null. */
    static Object[] multipartPart(Req r, String want) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(r.ct);
        if (!r.ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), b = r.body, crlf2 = {'\r', '\n', '\r', '\n'};
        for (int i = indexOf(b, delim, 0); i >= 0; ) {
            int s = i + delim.length;
            if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
            int he = indexOf(b, crlf2, s), next = he < 0 ? -1 : indexOf(b, delim, he + 4);
            if (next < 0) break;
            String headers = new String(b, s, he - s, StandardCharsets.UTF_8);
            int end = b[next - 2] == '\r' && b[next - 1] == '\n' ? next - 2 : next;
            Matcher nm = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers), fm = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (nm.find() && nm.group(1).equals(want)) return new Object[]{fm.find() ? fm.group(1) : "", Arrays.copyOfRange(b, he + 4, Math.max(he + 4, end))};
            i = next;
        }
        return null;
    }
    static int indexOf(byte[] a, byte[] n, int from) {
        outer: for (int i = Math.max(0, from); i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String mime(String name) {
        switch (ext(name)) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "txt": return "text/plain";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }
    static String ext(String name) { int i = name.lastIndexOf('.'); return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT); }
    static String randomHex(int bytes) {
        byte[] b = new byte[bytes]; RND.nextBytes(b);
        StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString();
    }

    /** Builds a JsonObject from key/value pairs; null values become JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i]; Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
    static JsonObject ok(JsonElement data, String message) { return obj("data", data, "message", message); }
    static JsonArray arr(Stream<? extends JsonElement> items) { JsonArray a = new JsonArray(); items.forEach(a::add); return a; }
    static String idOrEmpty(int id) { return id != 0 ? String.valueOf(id) : ""; }

    static String req(Req r, String field) {
        String v = r.p.get(field);
        if (v == null || v.trim().isEmpty()) throw invalid(field, "The " + field.replace('_', ' ') + " field is required.");
        return v.trim();
    }
    static int page(Req r) { try { return Math.max(1, Integer.parseInt(r.p.get("page").trim())); } catch (RuntimeException e) { return 1; } }

    /** Laravel-style page of a list (ListData). */
    JsonObject paged(Stream<JsonObject> items, int page, int per, String endpoint) {
        List<JsonObject> all = items.collect(Collectors.toList());
        String path = baseUrl() + "api/" + endpoint;
        int total = all.size(), last = Math.max(1, (total + per - 1) / per), from = (page - 1) * per;
        List<JsonObject> slice = from < total ? all.subList(from, Math.min(total, from + per)) : Collections.<JsonObject>emptyList();
        // When the requested page is past the end, or the list is empty, from and to both come out
        // as 0 here, whereas Laravel's LengthAwarePaginator reports both as null for an empty
        // page; for example, 12 items at 10 per page with page 3 give last_page 2, an empty data
        // array, from 0, to 0 and a null next_page_url.
        return obj("current_page", page, "data", arr(slice.stream()), "first_page_url", path + "?page=1",
                "from", slice.isEmpty() ? 0 : from + 1, "last_page", last, "last_page_url", path + "?page=" + last,
                "next_page_url", page < last ? path + "?page=" + (page + 1) : null, "path", path, "per_page", per,
                "prev_page_url", page > 1 ? path + "?page=" + (page - 1) : null, "to", slice.isEmpty() ? 0 : from + slice.size(), "total", total);
    }

    // ---------------------------------------------------------------- auth helpers

    private Session newSession(Guest g, Req r) {
        Session s = new Session();
        s.token = randomHex(32); s.guestId = g.id; s.expiresAt = System.currentTimeMillis() + ttl * 1000;
        s.fcm = r.p.getOrDefault("fcm_id", ""); s.deviceId = r.p.getOrDefault("device_id", ""); s.deviceType = r.p.getOrDefault("device_type", "");
        sessions.put(s.token, s);
        return s;
    }
    private JsonObject loginData(Session s) {
        Guest g = guests.get(s.guestId);
        return obj("expires_in", ttl, "expires_unit", "seconds", "token", s.token, "token_type", "bearer",
                "guest", obj("slug", g.slug), "user", obj("id", g.id, "name", g.name, "email", g.email, "profile_image", g.image));
    }
    /** Resolves the caller: 401 without a live token (expired ones allowed for refresh), 403 when blacklisted. */
    private void auth(Req r, boolean allowExpired) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        Session s = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? sessions.get(h.substring(7).trim()) : null;
        if (s == null || (!allowExpired && s.expiresAt <= System.currentTimeMillis()) || !guests.containsKey(s.guestId))
            throw new ApiError(401, null, "Unauthenticated.");
        Guest g = guests.get(s.guestId);
        if (g.blacklisted) throw new ApiError(403, null, "Your account has been blacklisted. Please contact the administrator.");
        r.s = s; r.me = g;
    }
    private Guest companyGuest(Req r) {
        String sub = req(r, "subdomain"), email = req(r, "email");
        if (!sub.equalsIgnoreCase(subdomain)) throw invalid("subdomain", "The selected company domain is invalid.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("email", "The email must be a valid email address.");
        for (Guest g : guests.values()) if (g.email.equalsIgnoreCase(email)) return g;
        throw invalid("email", "We could not find a guest with that email address.");
    }
    static void checkStrong(String pw) {
        if (pw.length() < 8 || !pw.matches(".*[A-Z].*") || !pw.matches(".*[a-z].*") || !pw.matches(".*[0-9].*") || !pw.matches(".*[^A-Za-z0-9].*"))
            throw invalid("password", "The password must be at least 8 characters and contain an uppercase letter, a lowercase letter, a number and a special character.");
    }
    /** Makes a new OTP and "mails" it: printed on stdout and kept for otpFor(). */
    private void sendOtp(Otp o) {
        o.otp = String.format("%04d", RND.nextInt(10000)); o.verified = false;
        String email = guests.get(o.guestId).email;
        mailbox.put(email.toLowerCase(Locale.ROOT), o.otp);
        System.out.println("OTP for " + email + ": " + o.otp);
    }

    // ---------------------------------------------------------------- domain helpers

    /** The project named by that parameter, if the caller is one of its guests (else 404). */
    private Project myProject(Req r, String field) {
        Project p;
        try { p = projects.get(Integer.parseInt(req(r, field))); } catch (NumberFormatException e) { p = null; }
        if (p == null || !p.guests.contains(r.me.id)) throw notFound();
        return p;
    }
    private Post postIn(Project p, String idText) {
        Post post;
        try { post = posts.get(Integer.parseInt(idText.trim())); } catch (NumberFormatException e) { post = null; }
        if (post == null || post.projectId != p.id) throw notFound();
        return post;
    }
    private Stream<Project> myProjects(Guest me) { return projects.values().stream().filter(p -> p.guests.contains(me.id)); }
    private Stream<Post> topLevel(Collection<Integer> projectIds) {
        return posts.values().stream().filter(p -> p.parentId == 0 && projectIds.contains(p.projectId))
                .sorted(Comparator.comparing((Post p) -> p.at).thenComparingInt(p -> p.id).reversed());
    }
    private List<FileRec> filesOf(Project p) {
        List<FileRec> all = projectFiles.stream().filter(f -> f.projectId == p.id).collect(Collectors.toList());
        posts.values().stream().filter(x -> x.projectId == p.id).forEach(x -> all.addAll(x.files));
        all.sort(Comparator.comparing((FileRec f) -> f.at).reversed());
        return all;
    }

    private JsonObject postJson(Post p, Guest me) {
        User u = users.get(p.byUser); Guest g = u == null ? guests.get(p.byGuest) : null;
        String name = u != null ? u.name : g != null ? g.name : "", image = u != null ? u.image : g != null ? g.image : "";
        return obj("id", p.id, "guest_project_id", p.projectId, "message", p.message, "created_at", TS.format(p.at),
                "created_by_guest", idOrEmpty(p.byGuest), "created_by_user", idOrEmpty(p.byUser),
                "user_name", name, "guest_name", name, "designation", u != null ? u.designation : "Guest",
                "profile_image", image, "guest_profile_image", g != null ? g.image : "",
                "liked_users", p.likedUsers.stream().map(String::valueOf).collect(Collectors.joining(",")),
                "liked_guests", p.likedGuests.stream().map(String::valueOf).collect(Collectors.joining(",")),
                "total_likes", p.likedUsers.size() + p.likedGuests.size(),
                "total_replies", posts.values().stream().filter(x -> x.parentId == p.id).count(),
                "is_liked", p.likedGuests.contains(me.id) ? 1 : 0,
                "files", arr(p.files.stream().map(this::fileJson)), "reply", null, "local_id", "");
    }
    private JsonObject fileJson(FileRec f) {
        User u = users.get(f.byUser); Guest g = u == null ? guests.get(f.byGuest) : null;
        return obj("user_id", u != null ? String.valueOf(u.id) : "", "guest_id", g != null ? String.valueOf(g.id) : "",
                "user_name", u != null ? u.name : "", "guest_name", g != null ? g.name : "",
                "profile_image", u != null ? u.image : "", "guest_profile_image", g != null ? g.image : "",
                "actual_name", f.actual, "thumb_name", f.mime.startsWith("image/") ? f.actual : "", "mime_type", f.mime,
                "guest_project_id", String.valueOf(f.projectId), "guest_project_post_id", idOrEmpty(f.postId), "display_name", f.display);
    }
    private Stream<JsonObject> team(Project p) {
        return p.users.stream().filter(users::containsKey).map(users::get)
                .map(u -> obj("designation", u.designation, "id", u.id, "name", u.name, "profile_image", u.image));
    }
    private JsonObject subscriberJson(Guest g) { return obj("id", g.id, "name", g.name, "profile_image", g.image); }
    private JsonObject projectJson(Project p) {
        return obj("id", String.valueOf(p.id), "name", p.name, "total_files", filesOf(p).size(),
                "total_updates", posts.values().stream().filter(x -> x.projectId == p.id && x.parentId == 0).count(),
                "users", paged(team(p), 1, TEAM_PER_PAGE, "projects/users/list"), "isSelected", false);
    }
    private JsonObject noteJson(Note n) {
        String[] t = TITLES.getOrDefault(n.type, new String[]{"", ""});
        return obj("id", n.id, "notification_type", n.type, "message", n.message, "en_message", n.enMessage, "title", t[0], "en_title", t[1],
                "created_at", TS.format(n.at), "is_read", n.read, "guest_project_id", n.projectId, "guest_project_post_id", n.postId,
                "guest_project_post_parent_id", n.type == 10 ? n.parentId : null, "to_guest_id", String.valueOf(n.toGuest));
    }
    /** Keeps the multipart part as a new blob with a unique name keeping the extension; returns {name, blob}. */
    private Object[] storeUpload(Req r, String part) {
        Object[] f = multipartPart(r, part);
        if (f == null || ((byte[]) f[1]).length == 0) throw invalid(part, "The " + part.replace('_', ' ') + " field is required.");
        Blob b = new Blob(); b.bytes = (byte[]) f[1]; b.display = ((String) f[0]).isEmpty() ? part : (String) f[0]; b.mime = mime(b.display);
        String e = ext(b.display), name = System.currentTimeMillis() + "_" + randomHex(6) + (e.isEmpty() ? "" : "." + e);
        blobs.put(name, b);
        return new Object[]{name, b};
    }

    // ---------------------------------------------------------------- endpoints

    private void route(String key, boolean needsAuth, Handler h) { routes.put(key, r -> { if (needsAuth) auth(r, false); return h.handle(r); }); }

    private void defineRoutes() {
        route("POST auth/login", false, r -> {
            req(r, "subdomain"); req(r, "email"); req(r, "device_id"); req(r, "device_type"); String pw = req(r, "password");
            Guest g = companyGuest(r);
            if (!g.password.equals(pw)) throw invalid("password", "The password is incorrect.");
            return ok(loginData(newSession(g, r)), "Logged in successfully.");
        });
        route("GET auth/logout", true, r -> { sessions.remove(r.s.token); return ok(null, "Logged out successfully."); });
        route("GET auth/refresh/token", false, r -> {
            auth(r, true);
            sessions.remove(r.s.token);
            Session s = newSession(r.me, r);
            s.fcm = r.s.fcm; s.deviceId = r.s.deviceId; s.deviceType = r.s.deviceType;
            return ok(loginData(s), "Token refreshed successfully.");
        });
        route("POST auth/forgot/password", false, r -> {
            req(r, "subdomain"); req(r, "email");
            Otp o = new Otp(); o.guestId = companyGuest(r).id;
            String hash = randomHex(20);
            otps.put(hash, o); sendOtp(o);
            return ok(obj("hash_token", hash, "id", o.guestId), "An OTP has been sent to your email address.");
        });
        route("POST auth/verify/otp", false, r -> {
            Otp o = otps.get(req(r, "hash_token")); String otp = req(r, "otp");
            if (o == null || !o.otp.equals(otp)) throw invalid("otp", "The OTP is invalid.");
            o.verified = true;
            return ok(null, "OTP verified successfully.");
        });
        route("POST auth/resend/otp", false, r -> {
            Otp o = otps.get(req(r, "hash_token"));
            if (o == null) throw invalid("hash_token", "The selected hash token is invalid.");
            sendOtp(o);
            return ok(null, "A new OTP has been sent to your email address.");
        });
        route("POST auth/reset/password", false, r -> {
            String hash = req(r, "hash_token"); Otp o = otps.get(hash);
            if (o == null) throw invalid("hash_token", "The selected hash token is invalid.");
            String pw = req(r, "password");
            if (!o.verified) throw invalid("otp", "Please verify the OTP first.");
            checkStrong(pw);
            Guest g = guests.get(o.guestId);
            g.password = pw; otps.remove(hash);
            return ok(loginData(newSession(g, r)), "Password reset successfully.");
        });
        route("GET app/current/version", false, r -> ok(obj("app_version", appVersion), "Current app version."));

        route("POST profile/change/password", true, r -> {
            String old = req(r, "old_password"), pw = req(r, "password");
            if (!r.me.password.equals(old)) throw invalid("old_password", "The old password is incorrect.");
            checkStrong(pw);
            r.me.password = pw;
            return ok(null, "Password changed successfully.");
        });
        route("POST profile/image/update", true, r -> {
            Object[] up = storeUpload(r, "profile_image");
            if (!((Blob) up[1]).mime.startsWith("image/")) { blobs.remove(up[0]); throw invalid("profile_image", "The profile image must be an image."); }
            r.me.image = (String) up[0];
            return ok(obj("profile_image", r.me.image), "Profile image updated successfully.");
        });

        route("GET projects/list", true, r -> ok(arr(myProjects(r.me).map(this::projectJson)), "Projects list."));
        route("GET projects/detailed/list", true, r -> ok(paged(myProjects(r.me).map(this::projectJson), page(r), PER_PAGE, "projects/detailed/list"), "Projects list."));
        route("GET projects/details", true, r -> ok(projectJson(myProject(r, "id")), "Project details."));
        route("GET projects/users/list", true, r -> ok(arr(team(myProject(r, "project_id"))), "Project team."));
        route("GET projects/subscribers/list", true, r -> ok(arr(myProject(r, "project_id").guests.stream()
                .filter(guests::containsKey).map(id -> subscriberJson(guests.get(id)))), "Project subscribers."));
        route("GET projects/files/list", true, r ->
                ok(paged(filesOf(myProject(r, "project_id")).stream().map(this::fileJson), page(r), PER_PAGE, "projects/files/list"), "Project files."));
        route("GET projects/posts/list", true, r -> ok(paged(topLevel(Collections.singleton(myProject(r, "guest_project_id").id))
                .map(x -> postJson(x, r.me)), page(r), PER_PAGE, "projects/posts/list"), "Project posts."));
        route("GET projects/posts/recent/list", true, r -> ok(paged(topLevel(myProjects(r.me).map(p -> p.id).collect(Collectors.toSet()))
                .map(x -> postJson(x, r.me)), page(r), PER_PAGE, "projects/posts/recent/list"), "Recent posts."));
        route("GET projects/posts/replies/list", true, r -> {
            Post parent = postIn(myProject(r, "guest_project_id"), req(r, "parent_post_id"));
            return ok(paged(posts.values().stream().filter(x -> x.parentId == parent.id)
                    .sorted(Comparator.comparing((Post x) -> x.at).thenComparingInt(x -> x.id)).map(x -> postJson(x, r.me)),
                    page(r), PER_PAGE, "projects/posts/replies/list"), "Post replies.");
        });
        route("GET projects/posts/details", true, r -> ok(postJson(postIn(myProject(r, "guest_project_id"), req(r, "id")), r.me), "Post details."));
        Handler like = r -> {
            Post p = postIn(myProject(r, "guest_project_id"), req(r, "id"));
            boolean un = r.path.endsWith("unlike");
            if (un) p.likedGuests.remove(r.me.id); else p.likedGuests.add(r.me.id);
            return ok(postJson(p, r.me), un ? "Post unliked." : "Post liked.");
        };
        route("POST projects/posts/like", true, like);
        route("POST projects/posts/unlike", true, like);
        route("GET projects/posts/like/users/list", true, r -> {
            Post p = postIn(myProject(r, "guest_project_id"), req(r, "id"));
            return ok(obj("users", arr(p.likedUsers.stream().filter(users::containsKey).map(users::get)
                            .map(u -> obj("id", u.id, "name", u.name, "email", u.email, "profile_image", u.image))),
                    "guests", arr(p.likedGuests.stream().filter(guests::containsKey).map(id -> subscriberJson(guests.get(id))))), "Post likes.");
        });
        route("POST projects/posts/file/upload", true, r -> {
            Object[] up = storeUpload(r, "file");
            String name = (String) up[0], url = baseUrl() + "uploads/guests/" + r.me.slug + "/" + name;
            Blob b = (Blob) up[1]; boolean img = b.mime.startsWith("image/");
            return ok(obj("display_name", b.display, "actual_name", name, "thumb_name", img ? name : "", "file_path", url,
                    "thumb_path", img ? url : "", "mime_type", b.mime, "file_size", String.valueOf(b.bytes.length)), "File uploaded successfully.");
        });
        route("POST projects/posts/add", true, r -> {
            Project p = myProject(r, "guest_project_id");
            String msg = req(r, "message"), parentText = r.p.getOrDefault("parent_id", "").trim();
            Post parent = parentText.isEmpty() || parentText.equalsIgnoreCase("null") ? null : postIn(p, parentText);
            if (parent != null && parent.parentId != 0) parent = posts.get(parent.parentId);   // replies hang off top-level posts
            Post post = new Post();
            post.projectId = p.id; post.parentId = parent == null ? 0 : parent.id; post.byGuest = r.me.id; post.message = msg; post.at = Instant.now();
            for (int i = 0; r.p.containsKey("attachments[" + i + "][actual_name]"); i++) {
                String key = "attachments[" + i + "][", actual = r.p.get(key + "actual_name]").trim();
                Blob b = blobs.get(actual);
                if (b == null) throw invalid("attachments." + i + ".actual_name", "The selected attachment is invalid.");
                FileRec f = new FileRec(); f.actual = actual; f.mime = b.mime; f.at = post.at; f.projectId = p.id; f.byGuest = r.me.id;
                f.display = r.p.getOrDefault(key + "display_name]", "").trim();
                if (f.display.isEmpty()) f.display = b.display;
                post.files.add(f);
            }
            post.id = ++nextPostId;
            for (FileRec f : post.files) f.postId = post.id;
            posts.put(post.id, post);
            if (parent != null && parent.byGuest != 0 && parent.byGuest != r.me.id && guests.containsKey(parent.byGuest)) {
                Note n = new Note();
                n.id = ++nextNoteId; n.type = 10; n.toGuest = parent.byGuest; n.projectId = p.id; n.postId = post.id; n.parentId = parent.id; n.at = post.at;
                n.message = "رد جديد من " + r.me.name + " على منشورك"; n.enMessage = r.me.name + " replied to your post";
                notes.add(n);
            }
            return ok(postJson(post, r.me), parent == null ? "Post added successfully." : "Reply added successfully.");
        });

        route("GET notifications/list", true, r -> ok(paged(notes.stream().filter(n -> n.toGuest == r.me.id)
                .sorted(Comparator.comparing((Note n) -> n.at).thenComparingInt(n -> n.id).reversed()).map(this::noteJson),
                page(r), PER_PAGE, "notifications/list"), "Notifications list."));
        route("POST notifications/delete", true, r -> {
            String id = req(r, "id");
            if (!notes.removeIf(n -> String.valueOf(n.id).equals(id) && n.toGuest == r.me.id)) throw notFound();
            return ok(null, "Notification deleted successfully.");
        });
        route("GET notifications/delete/all", true, r -> {
            notes.removeIf(n -> n.toGuest == r.me.id);
            return ok(null, "All notifications deleted successfully.");
        });
    }
}
