package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A replacement for the app's HTTP API server (the "Xxx.ashx" endpoints), for tests and for a
 * local start. It keeps real state in memory, seeded from seed.json: users, tokens, balances,
 * purchases, wish and visit lists, ratings, comments, vouchers and poll votes.
 * The SMS gateway and the billing services are stand-ins: verification codes are written to the
 * log instead of being sent, and operator billing, the bank pages and the Bazaar charge check
 * answer "unpaid" unless a test calls setOperatorPaid, setBankPaid or setBazaarPaid.
 * It binds 127.0.0.1 only. Requests are GETs with URL query params and the session token in
 * "key"; JSON answers are {"error","code","message","result","count"}.
 */
public final class ApiServer {
    static final int E_PARAM = -100, E_CODE = -101, E_NOT_FOUND = -102, E_BALANCE = -103, E_DONE = -104,
            E_METHOD = -105, E_NOT_FOR_SALE = -106, E_UNPAID = -110, E_TOKEN = 401;
    private static final String JSON = "application/json; charset=utf-8", PLAIN = "text/plain; charset=utf-8";
    private static final String NO_METHOD = "این روش پرداخت فعال نیست";
    private static final Set<String> PUBLIC = Set.of("versionhandler.ashx", "confighandler.ashx",
            "loginhandler.ashx", "verificationhandler.ashx");
    private static final List<String> INTERNAL = List.of("category", "groups", "genres", "serialId", "films", "rateCount");
    private static final long HOUR = 3_600_000L;
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static final class User {
        final int id, op;
        final String phone;
        String name = "", email = "", image = "", deviceKey;
        long balance;
        final List<Integer> bought = new ArrayList<>(), wish = new ArrayList<>(), visits = new ArrayList<>();
        final List<JsonObject> vouchers = new ArrayList<>();
        User(int id, String phone, int op) { this.id = id; this.phone = phone; this.op = op; }
    }

    static final class Req {
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        User u;
        byte[] file;
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    }

    record Resp(int status, String type, byte[] body, String disposition) { }

    record Page(JsonArray items, int count) { }

    private final SecureRandom rnd = new SecureRandom();
    private final List<String> log = new ArrayList<>();
    private final JsonObject version, config, newUser, tabs, banners;
    private final Map<Integer, JsonObject> films = new LinkedHashMap<>(), vouchers = new LinkedHashMap<>();
    private final List<JsonObject> notifications, live;
    private final Map<Integer, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Integer> codes = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>(), usedPurchaseTokens = new HashSet<>();
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, long[]> pending = new HashMap<>();
    private final Map<Integer, Map<Integer, Integer>> ratings = new HashMap<>(), votes = new HashMap<>();
    private final Map<String, Object[]> uploads = new HashMap<>();
    private boolean operatorPaid, bankPaid, bazaarPaid, updateServed = true;
    private int nextUserId = 1, nextCommentId = 1, nextUpload = 1;
    private HttpServer http;
    private ExecutorService pool;
    private String base;

    private ApiServer() throws IOException {
        JsonObject seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the classpath next to ApiServer");
            seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        version = seed.getAsJsonObject("version");
        config = seed.getAsJsonObject("config");
        newUser = seed.getAsJsonObject("newUser");
        tabs = seed.getAsJsonObject("tabs");
        banners = seed.getAsJsonObject("banners");
        JsonObject defs = seed.getAsJsonObject("defaults");
        for (JsonObject f : objects(seed, "films")) {
            JsonObject d = defs.getAsJsonObject(str(f, "type"));
            if (d != null) d.entrySet().forEach(e -> { if (!f.has(e.getKey())) f.add(e.getKey(), e.getValue().deepCopy()); });
            if (!f.has("BeforeDiscountPrice")) f.addProperty("BeforeDiscountPrice", num(f, "price"));
            if (!f.has("image")) f.add("image", image("film" + id(f) + ".jpg", 400, 560));
            films.put(id(f), f);
        }
        for (JsonObject v : objects(seed, "vouchers")) {
            if (!v.has("image")) v.add("image", image("voucher" + num(v, "Id") + ".png", 600, 300));
            vouchers.put(num(v, "Id"), v);
        }
        for (JsonObject c : objects(seed, "codes")) codes.put(str(c, "code").toUpperCase(Locale.ROOT), num(c, "voucherId"));
        for (JsonObject c : objects(seed, "comments")) { // oldest first: ids grow with time
            c.addProperty("Id", nextCommentId++);
            comments.computeIfAbsent(c.remove("movieId").getAsInt(), k -> new ArrayList<>()).add(c);
        }
        notifications = objects(seed, "notifications");
        notifications.sort(Comparator.comparingLong((JsonObject n) -> n.get("dateTime").getAsLong()).reversed());
        live = objects(seed, "live");
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer();
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            s.http = HttpServer.create(new InetSocketAddress(loopback, port), 32);
            s.http.createContext("/", s::handle);
            s.pool = Executors.newFixedThreadPool(4);
            s.http.setExecutor(s.pool);
            s.http.start();
            s.base = "http://" + loopback.getHostAddress() + ":" + s.http.getAddress().getPort() + "/";
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, ending with "/". */
    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The log lines so far, including the "SMS to <phone>: <code>" lines. */
    public List<String> log() {
        synchronized (log) { return new ArrayList<>(log); }
    }

    public synchronized void setVersions(int min, int latest) {
        version.addProperty("minVersionCode", min);
        version.addProperty("latestVersionCode", latest);
    }

    /** Whether the update is downloaded by the app (default true) or opened as a web page. */
    public synchronized void setUpdateDirect(boolean direct) { version.addProperty("directDownload", direct); }

    /** Whether appupdate.apk is served (default true); else it answers 404. */
    public synchronized void setUpdateServed(boolean served) { updateServed = served; }

    /** Operator billing (MCI, MTN, voucher by operator). Default false: it answers unpaid. */
    public synchronized void setOperatorPaid(boolean paid) { operatorPaid = paid; }

    /** The bank pages (BankPayment.ashx, BuyVoucher.ashx). Default false: they answer unpaid. */
    public synchronized void setBankPaid(boolean paid) { bankPaid = paid; }

    /** The Bazaar charge check. Default false: it answers unpaid. */
    public synchronized void setBazaarPaid(boolean paid) { bazaarPaid = paid; }

    /** Adds count copies of a film under new ids, in the same lists, as a growing catalogue would. */
    public synchronized void addFilmCopies(int id, int count) {
        int next = Collections.max(films.keySet()) + 1;
        for (int i = 0; i < count; i++, next++) {
            JsonObject f = films.get(id).deepCopy();
            f.addProperty("id", next);
            f.addProperty("title", str(f, "title") + " " + (i + 2));
            films.put(next, f);
        }
    }

    /** Adds a film's banner to the banner slot of a home tab (category and genre 0). */
    public synchronized void addBanner(int tabId, int movieId) {
        banners.getAsJsonArray("0/0/" + tabId).add(obj("Banner",
                obj("image", image("banner-" + tabId + "-" + movieId + ".jpg", 1080, 400), "movieId", movieId)));
    }

    /** Port from args[0] (default 8080); prints the base URL. */
    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String ep = ex.getRequestURI().getPath().replaceFirst("^/+", "").toLowerCase(Locale.ROOT);
        Resp resp;
        try {
            Req r = parse(ex);
            synchronized (this) {
                log(ex.getRequestMethod() + " /" + ep);
                resp = dispatch(ep, r);
            }
        } catch (ApiError e) {
            resp = error(e);
        } catch (RuntimeException e) {
            log("internal error on /" + ep + ": " + e);
            resp = error(new ApiError(500, "internal error"));
        }
        if (resp.disposition != null) ex.getResponseHeaders().set("Content-Disposition", resp.disposition);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        String ct = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        if (ct.regionMatches(true, 0, "multipart/form-data", 0, 19)) multipart(ex.getRequestBody().readNBytes(8 << 20), ct, r);
        return r;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null) return;
        try {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) into.putIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw bad("URL encoding");
        }
    }

    /** Form fields become params; the part named "file" becomes the upload. */
    private static void multipart(byte[] body, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) throw bad("boundary");
        String s = new String(body, ISO_8859_1), d = "--" + bm.group(1);
        for (int pos = s.indexOf(d), next; pos >= 0 && !s.startsWith("--", pos + d.length()); pos = next + 2) {
            if ((next = s.indexOf("\r\n" + d, pos + d.length())) < 0) break;
            String part = s.substring(pos + d.length(), next);
            int he = part.indexOf("\r\n\r\n");
            if (he < 0) continue;
            String head = part.substring(0, he), name = attr(head, "name"), fileName = attr(head, "filename");
            byte[] data = part.substring(he + 4).getBytes(ISO_8859_1);
            if (fileName == null && name != null) r.p.putIfAbsent(name, new String(data, UTF_8));
            else if ("file".equals(name) && data.length > 0) r.file = data;
        }
    }

    private static String attr(String head, String a) {
        Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private Resp text(int status, String type, String body) {
        return new Resp(status, type, body.replace("{base}", base).getBytes(UTF_8), null);
    }

    private Resp error(ApiError e) {
        JsonObject o = obj("error", true, "code", e.code, "message", e.getMessage());
        return text(e.code == 404 || e.code == 500 ? e.code : 200, JSON, gson.toJson(o));
    }

    private Resp dispatch(String ep, Req r) {
        switch (ep) {
            case "imagehandler.ashx": return imageResp(r);
            case "streamhandler.ashx": return media(r, false);
            case "downloadbytokenhandler.ashx": return media(r, true);
            case "livestream.ashx": return liveStream(r);
            case "adhandler.ashx": // the films' "adv" clips (no token, like the live streams)
                // Unlike the real ad clips, the answer is placeholder bytes rather than a playable
                // video. It holds a text label followed by filler, 4096 bytes in all, so it is not
                // a valid MP4 container.
                return new Resp(200, "video/mp4", placeholder("ad " + integer(r, "id", 0), 4096), null);
            case "appupdate.apk":
                if (!updateServed) return text(404, PLAIN, "no update file");
                // The "APK" is placeholder bytes, 8192 in all, and not an installable package. An
                // APK is a ZIP archive and starts with "PK", while this starts with the "PLAAN
                // placeholder" label. It can exercise the app's download and the 404 case from
                // setUpdateServed, but not a real install.
                return new Resp(200, "application/vnd.android.package-archive", placeholder("app update", 8192), null);
            case "bankpayment.ashx": case "buyvoucher.ashx": return bank(ep, r);
            default:
        }
        if (!PUBLIC.contains(ep) && (r.u = tokens.get(r.s("key"))) == null)
            throw new ApiError(E_TOKEN, "نشست نامعتبر است؛ دوباره وارد شوید");
        Object res = api(ep, r, r.u);
        Page p = res instanceof Page pg ? pg : new Page(null, 0);
        return text(200, JSON, gson.toJson(obj("error", false, "code", 0, "message", "",
                "result", p.items != null ? p.items : res, "count", p.count)));
    }

    private Object api(String ep, Req r, User u) {
        return switch (ep) {
            case "versionhandler.ashx" -> version;
            case "confighandler.ashx" -> config;
            case "loginhandler.ashx" -> verification("", false, operator(sendCode(phone(r.s("phone")))), false);
            case "verificationhandler.ashx" -> {
                String phone = phone(r.s("phone"));
                long[] pc = pending.get(phone);
                if (pc == null || pc[1] < now() || !r.s("code").equals(String.valueOf(pc[0]))) {
                    if (pc != null && (pc[1] < now() || ++pc[2] >= 5)) pending.remove(phone);
                    throw new ApiError(E_CODE, "کد تأیید نادرست است");
                }
                pending.remove(phone);
                User user = users.computeIfAbsent(phone, this::newUser);
                String token = new BigInteger(128, rnd).toString(16);
                tokens.put(token, user);
                yield verification(token, true, user.op, true);
            }
            case "requestverificationhandler.ashx" -> {
                sendCode(r.p.containsKey("phone") ? phone(r.s("phone")) : u.phone);
                yield true;
            }
            case "tokenhandler.ashx" -> verification(r.s("key"), true, u.op, true);
            case "getprofilehandler.ashx" ->
                    obj("phoneNumber", u.phone, "credit", u.balance, "name", u.name, "email", u.email, "image", u.image);
            case "setprofilehandler.ashx" -> {
                if (!r.s("email").isEmpty() && !r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("email");
                if (r.s("name").length() > 100) throw bad("name");
                if (r.p.containsKey("name")) u.name = r.s("name");
                if (r.p.containsKey("email")) u.email = r.s("email");
                yield true;
            }
            case "profilepichandler.ashx" -> picture(r, u);
            case "devidhandler.ashx" -> {
                u.deviceKey = required(r, "DeviceKey");
                yield true;
            }
            case "submitpromote.ashx" -> promote(r, u);
            case "notificationhandler.ashx" -> { // only those newer than lastNotification (UTC)
                long after;
                try {
                    after = r.s("lastNotification").isEmpty() ? 0 : LocalDateTime.parse(r.s("lastNotification").replace(' ', 'T'))
                            .toInstant(ZoneOffset.UTC).toEpochMilli();
                } catch (DateTimeException e) {
                    throw bad("lastNotification");
                }
                yield page(notifications.stream().filter(n -> n.get("dateTime").getAsLong() > after).toList(), r,
                        n -> notification(n, u));
            }
            case "filmlisthandler2.ashx" -> page(filmList(r, u), r, f -> movie(f, u));
            case "filmhandler.ashx" -> {
                JsonObject f = film(r, "movieId");
                f.addProperty("views", num(f, "views") + 1);
                u.visits.remove((Integer) id(f));
                u.visits.add(0, id(f));
                yield movie(f, u);
            }
            case "listhandler.ashx" -> {
                int id = id(film(r, "movieId"));
                if (!u.wish.contains(id)) u.wish.add(0, id);
                yield true;
            }
            case "removefromlisthandler.ashx" -> u.wish.remove((Integer) id(film(r, "movieId"))) || true;
            case "relatedhandler.ashx" -> page(related(film(r, "Id")), r, f -> movie(f, u));
            case "recommendedhandler.ashx" -> {
                int self = id(film(r, "Id"));
                yield page(films.values().stream().filter(f -> !f.has("serialId") && "Movie".equals(str(f, "type"))
                                && id(f) != self && !bool(f, "comingSoon") && !u.visits.contains(id(f)) && !owns(u, f))
                        .sorted((a, b) -> Float.compare(average(b), average(a))).toList(), r, f -> movie(f, u));
            }
            case "ratehandler.ashx" -> {
                JsonObject f = film(r, "movieId");
                int rate = integer(r, "rate", 0);
                if (rate < 1 || rate > 5) throw bad("rate");
                ratings.computeIfAbsent(id(f), k -> new HashMap<>()).put(u.id, rate);
                yield average(f);
            }
            case "commenthandler.ashx" -> {
                List<JsonObject> list = new ArrayList<>(comments.getOrDefault(id(film(r, "movieId")), List.of()));
                Collections.reverse(list);
                yield page(list, r, JsonObject::deepCopy);
            }
            case "commentposthandler.ashx" -> {
                int id = id(film(r, "movieId"));
                String text = required(r, "comment");
                if (text.length() > 1000) throw bad("comment");
                String sender = u.name.isEmpty() ? u.phone.substring(0, 4) + "***" + u.phone.substring(7) : u.name;
                comments.computeIfAbsent(id, k -> new ArrayList<>()).add(obj("Id", nextCommentId++, "Sender", sender,
                        "Text", text, "dateTime",
                        DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm").format(LocalDateTime.now(ZoneId.of("Asia/Tehran")))));
                yield true;
            }
            case "tabhandler.ashx" -> {
                JsonArray items = tabs.getAsJsonArray(String.valueOf(integer(r, "Id", 0)));
                if (items == null) throw notFound();
                yield homeItems(items, u);
            }
            case "bannerhandler.ashx" -> { // a slot is "categoryId/genreId/tabId"; one the seed lacks has none
                JsonArray items = banners.getAsJsonArray(integer(r, "categoryId", 0) + "/" + integer(r, "genreId", 0)
                        + "/" + integer(r, "tabId", 0));
                yield homeItems(items == null ? new JsonArray() : items, u);
            }
            case "livehandler.ashx" -> page(live, r, l -> {
                JsonObject o = l.deepCopy();
                long h = o.has("archiveHours") ? o.remove("archiveHours").getAsLong() : 0;
                o.addProperty("playbackStartTime", h > 0 ? (now() / HOUR - h) * HOUR : 0);
                return o;
            });
            case "getallvouchershandler.ashx" -> {
                int media = integer(r, "mediaId", 0);
                Set<Integer> ids = media == 0 ? null : parents(film(r, "mediaId"));
                yield page(vouchers.values().stream().filter(v -> bool(v, "buyable") && (ids == null || covers(v, ids)))
                        .toList(), r, this::voucherOut);
            }
            case "getuservoucherhandler.ashx" -> page(u.vouchers, r, JsonObject::deepCopy);
            case "buyvoucherbywallet.ashx" -> {
                JsonObject v = voucherForSale(r, 1);
                spend(u, num(v, "Price"));
                yield addVoucher(u, v, "W");
            }
            case "buyvoucherbyoperator.ashx" -> {
                JsonObject v = voucherForSale(r, u.op == 1 ? 4 : u.op == 2 ? 8 : 0);
                if (!operatorPaid) throw unpaid();
                yield addVoucher(u, v, "O");
            }
            case "redeemvoucherhandler.ashx" -> {
                String code = required(r, "Voucher").toUpperCase(Locale.ROOT);
                Integer vid = codes.get(code);
                if (vid == null) throw new ApiError(E_NOT_FOUND, "کد نامعتبر است");
                if (!redeemed.add(code)) throw new ApiError(E_DONE, "این کد قبلاً استفاده شده است");
                yield addVoucher(u, vouchers.get(vid), code);
            }
            case "balancehandler.ashx" -> {
                if (integer(r, "type", 0) != 1) throw bad("type");
                yield obj("totalBalance", u.balance, "realBalance", u.balance); // no gift credit here
            }
            case "services/bazaar/chargebalance.ashx" -> {
                // Unlike a real Bazaar purchase check, the token is not verified with Bazaar here.
                // Once setBazaarPaid(true) is called, any non-empty token not used before is
                // accepted for an sku listed in config's "amounts", and the sku itself is the
                // credit. For example, sku "5000" adds 5000 to the balance, and the same token
                // sent again gets -104.
                String sku = required(r, "sku"), token = required(r, "token");
                if (!config.getAsJsonArray("amounts").contains(new JsonPrimitive(sku))) throw bad("sku");
                if (usedPurchaseTokens.contains(token)) throw new ApiError(E_DONE, "این خرید قبلاً ثبت شده است");
                if (!bazaarPaid) throw unpaid();
                usedPurchaseTokens.add(token);
                u.balance += Long.parseLong(sku);
                log("bazaar charge of " + sku + " for user " + u.id);
                yield true;
            }
            case "purchasehandler.ashx" -> {
                JsonObject f = forSale(u, r, 1);
                spend(u, num(f, "price"));
                yield grant(u, f);
            }
            case "mcihandler.ashx", "mtnhandler.ashx" -> {
                boolean mci = ep.startsWith("mci");
                JsonObject f = forSale(u, r, mci ? 4 : 8);
                if (u.op != (mci ? 1 : 2)) throw new ApiError(E_METHOD, NO_METHOD);
                if (!operatorPaid) throw unpaid();
                yield grant(u, f);
            }
            default -> throw new ApiError(404, "unknown endpoint: " + ep);
        };
    }

    /** The SMS gateway stand-in: the code (valid 15 minutes, 5 tries) goes to the log. */
    private String sendCode(String phone) {
        long code = 10000 + rnd.nextInt(90000);
        pending.put(phone, new long[]{code, now() + HOUR / 4, 0});
        log("SMS to " + phone + ": " + code);
        return phone;
    }

    private User newUser(String phone) {
        User u = new User(nextUserId++, phone, operator(phone));
        u.balance = num(newUser, "balance");
        log("new user " + u.id + " (" + phone + ")");
        return u;
    }

    private static JsonObject verification(String token, boolean verified, int op, boolean canLogin) {
        return obj("valid", true, "token", token, "mobileVerified", verified, "operator", op, "canLogin", canLogin);
    }

    private static String phone(String raw) {
        String p = raw.replaceAll("[\\s-]", "").replaceFirst("^(\\+98|0098|98)(?=9\\d{9}$)", "0");
        if (!p.matches("09\\d{9}")) throw bad("phone");
        return p;
    }

    /** 1 = MCI (091, 099), 2 = MTN/Irancell (093, 090), 0 = other. */
    static int operator(String phone) {
        return phone.matches("09[19].*") ? 1 : phone.matches("09[30].*") ? 2 : 0;
    }

    /** Stores the uploaded PNG/JPEG/GIF as the user's picture; without a file part the picture is removed. */
    private Object picture(Req r, User u) {
        uploads.remove(u.image);
        u.image = "";
        byte[] b = r.file;
        if (b == null) return "";
        String type = b.length < 4 ? null : (b[0] & 0xFF) == 0x89 && b[1] == 'P' ? "png"
                : (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 ? "jpeg" : b[0] == 'G' && b[1] == 'I' ? "gif" : null;
        if (type == null || b.length > (4 << 20)) throw bad("file");
        u.image = "profile/" + u.id + "-" + nextUpload++ + "." + type.replace("jpeg", "jpg");
        uploads.put(u.image, new Object[]{b, "image/" + type});
        log("profile picture of user " + u.id + " (" + b.length + " bytes) -> " + u.image);
        return u.image;
    }

    /** Type 6: takes part; type 7: votes for SelectedId (a new vote replaces the user's old one). */
    private Object promote(Req r, User u) {
        int id = integer(r, "Id", 0), type, choice = integer(r, "SelectedId", 0);
        JsonObject n = notifications.stream().filter(x -> num(x, "id") == id).findFirst().orElseThrow(ApiServer::notFound);
        if ((type = num(n, "type")) != 6 && type != 7) throw bad("Id");
        if (type == 7 && objects(n.getAsJsonObject("promoteContent"), "choices").stream().noneMatch(c -> num(c, "id") == choice))
            throw bad("SelectedId");
        Map<Integer, Integer> v = votes.computeIfAbsent(id, k -> new HashMap<>());
        v.put(u.id, type == 7 ? choice : 0);
        return type == 6 ? "درخواست شما ثبت شد"
                : "رأی شما ثبت شد (" + v.values().stream().filter(x -> x == choice).count() + " رأی)";
    }

    private JsonObject notification(JsonObject n, User u) {
        JsonObject o = n.deepCopy();
        Integer mine = votes.getOrDefault(num(n, "id"), Map.of()).get(u.id);
        for (JsonObject c : objects(o.getAsJsonObject("promoteContent"), "choices"))
            c.addProperty("selected", mine != null && mine == num(c, "id"));
        return o;
    }

    /** serialId: its episodes; packageId: its films; inWishList: wish list; inVisitList: bought items. */
    private List<JsonObject> filmList(Req r, User u) {
        int serial = integer(r, "serialId", 0), pkg = integer(r, "packageId", 0), cat = integer(r, "category", 0),
                group = integer(r, "group", 0), genre = integer(r, "genre", 0);
        List<JsonObject> src;
        if (serial > 0) {
            if (!"Serial".equals(str(film(r, "serialId"), "type"))) throw bad("serialId");
            src = films.values().stream().filter(f -> num(f, "serialId") == serial).toList();
        } else if (pkg > 0) {
            JsonObject p = film(r, "packageId");
            if (!p.has("films")) throw bad("packageId");
            src = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("films")) src.add(films.get(e.getAsInt()));
        } else if (bool(r, "inWishList")) {
            src = u.wish.stream().map(films::get).toList();
        } else if (bool(r, "inVisitList")) {
            src = u.bought.stream().map(films::get).toList();
        } else {
            src = films.values().stream().filter(f -> !f.has("serialId")).toList();
        }
        String q = norm(r.s("searchKey"));
        return src.stream().filter(f -> (cat == 0 || num(f, "category") == cat) && (group == 0 || has(f, "groups", group))
                && (genre == 0 || has(f, "genres", genre)) && norm(str(f, "title")).contains(q)).toList();
    }

    /** Other episodes of an episode's serial; otherwise top-level items sharing genres, most shared first. */
    private List<JsonObject> related(JsonObject f) {
        if (f.has("serialId"))
            return films.values().stream().filter(x -> num(x, "serialId") == num(f, "serialId") && x != f).toList();
        Function<JsonObject, Long> shared = x -> f.getAsJsonArray("genres").asList().stream().filter(g -> has(x, "genres", g.getAsInt())).count();
        return films.values().stream().filter(x -> !x.has("serialId") && x != f && shared.apply(x) > 0)
                .sorted((a, b) -> Long.compare(shared.apply(b), shared.apply(a))).toList();
    }

    /** The film as the app sees it: internal keys dropped, rate = average, per-user fields added. */
    private JsonObject movie(JsonObject f, User u) {
        JsonObject o = f.deepCopy();
        INTERNAL.forEach(o::remove);
        o.addProperty("rate", average(f));
        o.addProperty("inMyList", u.wish.contains(id(f)));
        o.addProperty("bought", owns(u, f));
        o.addProperty("userRate", ratings.getOrDefault(id(f), Map.of()).getOrDefault(u.id, 0));
        return o;
    }

    /** Home items as the user sees them: each film id, the banner's too, becomes the film. */
    private Page homeItems(JsonArray items, User u) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            expandMovie(o, u);
            if (o.has("Banner")) expandMovie(o.getAsJsonObject("Banner"), u);
            out.add(o);
        }
        return new Page(out, out.size());
    }

    private void expandMovie(JsonObject o, User u) {
        if (o.has("movieId")) o.add("movie", movie(films.get(o.remove("movieId").getAsInt()), u));
    }

    /** The seed's rate counts as rateCount votes; each user's own rating is added. */
    private float average(JsonObject f) {
        Collection<Integer> mine = ratings.getOrDefault(id(f), Map.of()).values();
        double sum = f.get("rate").getAsDouble() * num(f, "rateCount") + mine.stream().mapToInt(i -> i).sum();
        int n = num(f, "rateCount") + mine.size();
        return n == 0 ? 0f : Math.round(sum / n * 100) / 100f;
    }

    /** The film itself, its serial and the packages that hold it. */
    private Set<Integer> parents(JsonObject f) {
        Set<Integer> ids = new HashSet<>(List.of(id(f)));
        if (f.has("serialId")) ids.add(num(f, "serialId"));
        for (JsonObject p : films.values()) if (has(p, "films", id(f))) ids.add(id(p));
        return ids;
    }

    /** Bought directly, through its serial or a package, or (films with bit 32) covered by an active voucher. */
    private boolean owns(User u, JsonObject f) {
        Set<Integer> ids = parents(f);
        if (u.bought.stream().anyMatch(ids::contains)) return true;
        return (num(f, "paymentMethod") & 32) != 0 && u.vouchers.stream().anyMatch(uv -> uv.get("ExpirationDate").getAsLong()
                > now() && covers(vouchers.get(num(uv.getAsJsonObject("voucher"), "Id")), ids));
    }

    private static boolean covers(JsonObject v, Set<Integer> ids) {
        JsonArray m = v.getAsJsonArray("mediaIds");
        return m == null || m.isEmpty() || m.asList().stream().anyMatch(e -> ids.contains(e.getAsInt()));
    }

    private JsonObject forSale(User u, Req r, int bit) {
        JsonObject f = film(r, "movieId");
        if (owns(u, f)) throw new ApiError(E_DONE, "قبلاً خریداری شده است");
        return sale(f, !bool(f, "comingSoon") && num(f, "price") > 0, bit);
    }

    /** Not for sale: -106; payment method (bit of paymentMethod) not accepted: -105. */
    private static JsonObject sale(JsonObject o, boolean forSale, int bit) {
        if (!forSale) throw new ApiError(E_NOT_FOR_SALE, "این مورد قابل خرید نیست");
        if ((num(o, "paymentMethod") & bit) == 0) throw new ApiError(E_METHOD, NO_METHOD);
        return o;
    }

    private boolean grant(User u, JsonObject f) {
        u.bought.remove((Integer) id(f));
        u.bought.add(0, id(f));
        log("user " + u.id + " bought film " + id(f));
        return true;
    }

    private static void spend(User u, long price) {
        if (u.balance < price) throw new ApiError(E_BALANCE, "موجودی کافی نیست");
        u.balance -= price;
    }

    private JsonObject voucherForSale(Req r, int bit) {
        JsonObject v = vouchers.get(integer(r, "VoucherId", 0));
        if (v == null) throw notFound();
        return sale(v, bool(v, "buyable"), bit);
    }

    private JsonObject voucherOut(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.remove("mediaIds");
        return o;
    }

    /** key: the redeemed code, or a one-letter source (W wallet, O operator, B bank) that gets a serial number. */
    private boolean addVoucher(User u, JsonObject v, String key) {
        if (key.length() == 1) key += num(v, "Id") + "-" + u.id + "-" + (u.vouchers.size() + 1);
        u.vouchers.add(0, obj("CreationDate", now(), "ExpirationDate", now() + num(v, "TotalDays") * 24 * HOUR,
                "voucher", voucherOut(v), "key", key));
        log("user " + u.id + " got voucher " + num(v, "Id") + " (" + key + ")");
        return true;
    }

    /** An uploaded picture, or a solid-colour PNG (colour from the path's hash, size w x h). */
    private Resp imageResp(Req r) {
        String path = r.s("path");
        if (path.isEmpty()) return text(400, PLAIN, "path missing");
        Object[] up = uploads.get(path);
        if (up != null) return new Resp(200, (String) up[1], (byte[]) up[0], null);
        int w = Math.max(1, Math.min(1024, integer(r, "w", 200))), h = Math.max(1, Math.min(1024, integer(r, "h", 200)));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Resp(200, "image/png", out.toByteArray(), null);
    }

    /** streamHandler.ashx and DownloadByTokenHandler.ashx: checks token, film, quality and ownership. */
    private Resp media(Req r, boolean download) {
        User u = tokens.get(r.s("key"));
        if (u == null) return text(401, PLAIN, "invalid token");
        JsonObject f = films.get(integer(r, "movieId", 0));
        if (f == null) return text(404, PLAIN, "no such film");
        boolean trailer = !download && bool(r, "trailer");
        int kbps = integer(r, "kbps", 0);
        JsonArray qs = f.getAsJsonArray(download ? "downloadUrl" : trailer ? "trailerUrl" : "streamUrl");
        if (qs == null || qs.asList().stream().noneMatch(q -> num(q.getAsJsonObject(), "kbps") == kbps))
            return text(404, PLAIN, "no such quality");
        if (!trailer && (bool(f, "comingSoon") || (num(f, "price") > 0 && !owns(u, f))))
            return text(403, PLAIN, "not purchased");
        // The stream is placeholder bytes, not encoded video, and its length grows with the
        // quality. For example, movieId 3 at 800 kbps gives 4896 bytes starting "PLAAN
        // placeholder: film 3 at 800 kbps". A download also sets an attachment file name, here
        // "film-3-800.mp4".
        return new Resp(200, "video/mp4", placeholder((trailer ? "trailer " : "film ") + id(f) + " at " + kbps + " kbps", 4096 + kbps),
                download ? "attachment; filename=\"film-" + id(f) + "-" + kbps + ".mp4\"" : null);
    }

    /** liveStream.ashx?channel=N[&archive=true&startTime=yyyy-M-d H:mm]: no token (the app plays it direct). */
    private Resp liveStream(Req r) {
        int ch = integer(r, "channel", 0);
        String start = r.s("startTime");
        if (ch < 1 || ch > live.size()) return text(404, PLAIN, "no such channel");
        if (!start.matches("(\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2})?")) return text(400, PLAIN, "bad startTime");
        // The channel answers a placeholder in place of an MPEG transport stream. TS packets begin
        // with the sync byte 0x47, and this body begins with the text label, so a real demuxer
        // would reject it. The "archive" parameter is never read here, and only startTime's shape
        // is checked, not whether that time lies in the archive window.
        return new Resp(200, "video/mp2t", placeholder("channel " + ch + " " + (start.isEmpty() ? "live" : start), 4096), null);
    }

    /** The bank pages: a film (MovieId), a top-up (amount), or a voucher (BuyVoucher.ashx, VoucherId). */
    private Resp bank(String ep, Req r) {
        User u = tokens.get(r.s("key"));
        if (u == null) return html(401, "خطا", "نشست نامعتبر است", null);
        String extra = "";
        try {
            if (ep.equals("buyvoucher.ashx")) {
                JsonObject v = voucherForSale(r, 2);
                extra = "&amp;voucherId=" + num(v, "Id");
                if (!bankPaid) throw unpaid();
                addVoucher(u, v, "B");
            } else if (r.p.containsKey("movieId")) { // params are matched case-insensitively: MovieId
                JsonObject f = forSale(u, r, 2);
                extra = "&amp;movieId=" + id(f);
                if (!bankPaid) throw unpaid();
                grant(u, f);
            } else {
                int amount = integer(r, "amount", 0);
                if (amount < 1000) throw bad("amount");
                if (!bankPaid) throw unpaid();
                u.balance += amount;
                log("bank top-up of " + amount + " for user " + u.id);
            }
            return html(200, "پرداخت موفق", "پرداخت با موفقیت انجام شد", "plaan://payment?status=true" + extra);
        } catch (ApiError e) {
            return html(200, "پرداخت ناموفق", e.getMessage(), "plaan://payment?status=false" + extra);
        }
    }

    /** All text here is the server's own (no request text is echoed), so nothing needs escaping. */
    private Resp html(int status, String title, String message, String link) {
        return text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + message + "</p>"
                + (link == null ? "" : "<p><a href=\"" + link + "\">بازگشت به برنامه</a></p>") + "</body></html>");
    }

    private static byte[] placeholder(String label, int size) {
        byte[] head = ("PLAAN placeholder: " + label + "\n").getBytes(UTF_8), b = new byte[Math.max(size, head.length)];
        for (int i = 0; i < b.length; i++) b[i] = i < head.length ? head[i] : (byte) (i * 31);
        return b;
    }

    /** One page (offset, size; size 0 or absent = all) with count = the whole list's size. */
    private Page page(List<JsonObject> all, Req r, Function<JsonObject, JsonObject> map) {
        int off = integer(r, "offset", 0), size = integer(r, "size", 0);
        if (off < 0 || size < 0) throw bad(off < 0 ? "offset" : "size");
        JsonArray a = new JsonArray();
        for (int i = off, end = size == 0 ? all.size() : (int) Math.min(all.size(), (long) off + size); i < end; i++)
            a.add(map.apply(all.get(i)));
        return new Page(a, all.size());
    }

    private JsonObject film(Req r, String k) {
        JsonObject f = films.get(integer(r, k, 0));
        if (f == null) throw r.s(k).isEmpty() ? bad(k) : notFound();
        return f;
    }

    private static String required(Req r, String k) {
        if (r.s(k).isEmpty()) throw bad(k);
        return r.s(k);
    }

    private static int integer(Req r, String k, int def) {
        try {
            return r.s(k).isEmpty() ? def : Integer.parseInt(r.s(k));
        } catch (NumberFormatException e) {
            throw bad(k);
        }
    }

    private static boolean bool(Req r, String k) { return "true".equalsIgnoreCase(r.s(k)); }

    private static ApiError bad(String param) { return new ApiError(E_PARAM, "پارامتر نامعتبر: " + param); }

    private static ApiError notFound() { return new ApiError(E_NOT_FOUND, "یافت نشد"); }

    private static ApiError unpaid() { return new ApiError(E_UNPAID, "پرداخت انجام نشد"); }

    private static int id(JsonObject o) { return num(o, "id"); }

    private static int num(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsInt() : 0; }

    private static String str(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsString() : ""; }

    private static boolean bool(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }

    private static boolean has(JsonObject o, String k, int v) {
        return o.has(k) && o.getAsJsonArray(k).contains(new JsonPrimitive(v));
    }

    private static List<JsonObject> objects(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject image(String path, int w, int h) { return obj("url", path, "width", w, "height", h); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    /** Lower case, Arabic yeh and kaf as the Persian letters. */
    private static String norm(String s) { return s.toLowerCase(Locale.ROOT).replace('ي', 'ی').replace('ك', 'ک'); }

    private static long now() { return System.currentTimeMillis(); }

    private void log(String line) {
        synchronized (log) { log.add(line); }
        System.out.println(line);
    }
}
