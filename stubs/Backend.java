// Stand-in for the app's backend server: every /api/<name> call on the app's made-up hosts, the rules
// page (/webview), and the Facebook Graph "me" request on graph.facebook.com. One HTTPS server on
// 127.0.0.1:443 shares one in-memory state (users, point ledger, bets, OTPs, forum posts, fund
// requests); what an admin would enter is read from stubs/backend-data.json at start.
// Run from the project root:  java stubs/Backend.java [--certificates]
// (--certificates only creates target/stubs/backend.p12 and target/stubs/truststore.p12 when missing.)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Only the Facebook Graph branch below imitates a public service; it answers only the me node,
 * reached directly or inside a batch, where the Graph API serves many nodes and edges.
 */
public class Backend {
    static final Path CERT_DIR = Path.of("target/stubs");
    static final Path KEYSTORE = CERT_DIR.resolve("backend.p12");
    static final Path TRUSTSTORE = CERT_DIR.resolve("truststore.p12");
    static final Path PEM = CERT_DIR.resolve("backend.pem");
    static final Path DATA = Path.of("stubs/backend-data.json");
    static final String PASSWORD = "changeit";
    static final String[] HOSTS = {"backend.example", "results-api.example", "api-host.example", "api.example",
            "starline.example", "starline-api.example", "bets.example", "bets-api.example", "betting-api.example",
            "betting-service.example", "charts.example", "rules-portal.example", "videos.example",
            "acmeplay.example", "graph.facebook.com", "localhost"};
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int OTP_MINUTES = 10;

    public static void main(String[] args) throws Exception {
        makeCertificates();
        if (args.length > 0 && args[0].equals("--certificates")) return;
        Backend backend = new Backend(map(Json.parse(Files.readString(DATA))));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Backend stand-in listening on https://127.0.0.1:443");
    }

    // ---- certificates (made with the JDK's keytool) ----

    static void makeCertificates() throws Exception {
        Files.createDirectories(CERT_DIR);
        if (!Files.exists(KEYSTORE)) {
            Files.deleteIfExists(TRUSTSTORE);
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
            for (String host : HOSTS) san.append(",dns:").append(host);
            keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "9000",
                    "-dname", "CN=backend.example, O=Backend stand-in", "-ext", san.toString(),
                    "-keystore", KEYSTORE.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        }
        if (!Files.exists(TRUSTSTORE)) {
            keytool("-exportcert", "-rfc", "-alias", "backend", "-keystore", KEYSTORE.toString(),
                    "-storepass", PASSWORD, "-file", PEM.toString());
            keytool("-importcert", "-noprompt", "-alias", "backend", "-file", PEM.toString(),
                    "-keystore", TRUSTSTORE.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        int code = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (code != 0) throw new IllegalStateException("keytool failed with exit code " + code);
    }

    static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---- admin data (read once) ----

    record Market(String id, String name, String open, String close) {}
    record Result(String marketId, long daysAgo, String open, String close) {}
    record Slot(String id, String typeId, String time) {}
    record Game(String id, String name, String slug, String betAmount, String winAmount) {}

    final Map<String, Object> data;
    final long joiningPoints;
    final List<Market> markets = new ArrayList<>();
    final List<Result> results = new ArrayList<>();
    final List<Slot> slots = new ArrayList<>();
    final Map<String, Map<String, Object>> starlineResults = new HashMap<>(); // slot id -> result row
    final List<Game> games = new ArrayList<>();
    final List<Game> starlineGames = new ArrayList<>();

    Backend(Map<String, Object> data) {
        this.data = data;
        joiningPoints = ((Number) data.get("first_time_point")).longValue();
        for (Map<String, Object> m : list(data.get("markets")))
            markets.add(new Market(str(m, "id"), str(m, "bazar"), str(m, "open_time"), str(m, "close_time")));
        for (Map<String, Object> r : list(data.get("results")))
            results.add(new Result(str(r, "bazar_id"), ((Number) r.get("days_ago")).longValue(),
                    str(r, "open"), r.containsKey("close") ? str(r, "close") : null));
        for (Map<String, Object> s : list(data.get("starline_slots")))
            slots.add(new Slot(str(s, "id"), str(s, "service_type_id"), str(s, "service_time")));
        for (Map<String, Object> r : list(data.get("starline_results")))
            if (((Number) r.get("days_ago")).longValue() == 0) starlineResults.put(str(r, "slot_id"), r);
        for (Map<String, Object> g : list(data.get("games"))) games.add(game(g));
        for (Map<String, Object> g : list(data.get("starline_games"))) starlineGames.add(game(g));
    }

    static Game game(Map<String, Object> g) {
        return new Game(str(g, "id"), str(g, "game"), str(g, "game_slug"), str(g, "bet_amount"), str(g, "win_amount"));
    }

    // ---- state ----

    static class User {
        String id, registerType, fbId = "", gpId = "", username, email, mobile, passwordHash, deviceId = "", fcmToken = "", created;
    }
    record Entry(String userId, String action, String note, long point, boolean credit, String created) {}
    record Bet(String id, String betId, String userId, Game game, String bazar, String bazarType, String openTime,
               String closeTime, String digit, long amount, String betDate, String created) {}
    record Post(String id, String userId, String content, String created) {}
    record Otp(String userId, String code, LocalDateTime created) {}
    record FundRequest(String userId, long amount, String created) {}

    final List<User> users = new ArrayList<>();
    final List<Entry> ledger = new ArrayList<>();
    final List<Bet> bets = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final Map<String, Otp> otps = new HashMap<>();                 // mobile -> latest unused OTP
    final Map<String, LocalDateTime> resetAllowed = new HashMap<>(); // user id -> when checkotp passed
    final List<FundRequest> fundRequests = new ArrayList<>();
    final Map<String, String> sms = new HashMap<>();              // mobile -> latest text sent to it
    final Map<String, Deque<Integer>> failNext = new HashMap<>(); // request name -> HTTP codes of its next, failed replies
    final SecureRandom random = new SecureRandom();
    int betBatches = 0;

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "").replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + host + " " + path);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            try {
                // Tests' controls: /fail_next?name=N&code=C makes the next request named N (the last part
                // of its path) fail with HTTP C (500 unless given) and an error status; /sms?mobile=M
                // reads the last text sent to M's phone.
                Integer failure = failing(path.substring(path.lastIndexOf('/') + 1));
                if (path.equals("/fail_next")) {
                    synchronized (this) {
                        failNext.computeIfAbsent(params.get("name"), k -> new ArrayDeque<>())
                                .add(Integer.parseInt(params.getOrDefault("code", "500")));
                    }
                    send(ex, 200, "application/json; charset=utf-8", Json.write(ok("Armed")));
                } else if (path.equals("/sms")) {
                    String text;
                    synchronized (this) { text = sms.get(params.get("mobile")); }
                    send(ex, 200, "application/json; charset=utf-8", Json.write(ok("SMS", "sms", text)));
                } else if (failure != null) {
                    send(ex, failure, "application/json; charset=utf-8", Json.write(fail("Server error")));
                } else if (host.equalsIgnoreCase("graph.facebook.com")) graph(ex, path, params);
                else if (path.equals("/webview")) send(ex, 200, "text/html; charset=utf-8", rulesPage());
                else send(ex, 200, "application/json; charset=utf-8", Json.write(path.startsWith("/api/")
                        ? api(path.substring(5), params) : fail("Unknown request")));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 200, "application/json; charset=utf-8", Json.write(fail("Server error")));
            }
        }
    }

    synchronized Integer failing(String name) {
        Deque<Integer> codes = failNext.get(name);
        return codes == null ? null : codes.poll();
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized Map<String, Object> api(String name, Map<String, String> p) {
        return switch (name) {
            case "static_data" -> ok("Static data", "static_data", data.get("static_data"));
            case "registration" -> registration(p);
            case "login" -> login(p);
            case "social_login" -> socialLogin(p);
            case "forgetpassword" -> forgetPassword(p);
            case "checkotp" -> checkOtp(p);
            case "resetpass" -> resetPassword(p);
            case "wallet_amount" -> walletAmount(p);
            case "home_screen" -> homeScreen();
            case "starline" -> starline();
            case "starline_game" -> ok("Starline games", "starline_game", gameRows(starlineGames));
            case "bazar_list_get_status" -> bazarStatus();
            case "placed_bet" -> placedBet(p);
            case "placed_starline_bet" -> placedStarlineBet(p);
            case "game_history" -> gameHistory(p);
            case "point_history" -> pointHistory(p);
            case "expert_forum" -> expertForum(p);
            case "submitPost" -> submitPost(p);
            case "jodi_chart" -> jodiChart(p);
            case "panel_chart" -> panelChart(p);
            case "request_fund" -> requestFund(p);
            default -> fail("Unknown request");
        };
    }

    // ---- users ----

    Map<String, Object> registration(Map<String, String> p) {
        for (String field : List.of("username", "email", "mobile", "password"))
            if (blank(p.get(field))) return fail("Please enter " + field);
        String username = p.get("username").trim(), email = p.get("email").trim(), mobile = p.get("mobile").trim();
        if (p.get("password").length() < 6) return fail("Password must be at least 6 characters");
        for (User u : users) {
            if (u.username.equalsIgnoreCase(username)) return fail("Username already registered");
            if (u.email.equalsIgnoreCase(email)) return fail("Email already registered");
            if (u.mobile.equals(mobile)) return fail("Mobile number already registered");
        }
        User u = newUser("normal", username, email, mobile);
        u.passwordHash = sha256(p.get("password"));
        rememberDevice(u, p);
        return ok("Registration successful", "user_details", userRow(u));
    }

    Map<String, Object> login(Map<String, String> p) {
        String name = trim(p.get("username")), password = p.get("password");
        if (name.isEmpty() || blank(password)) return fail("Please enter username and password");
        for (User u : users) {
            boolean named = u.username.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name) || u.mobile.equals(name);
            if (named && sha256(password).equals(u.passwordHash)) {
                rememberDevice(u, p);
                return ok("Login successful", "user", userRow(u));
            }
        }
        return fail("Invalid username or password");
    }

    Map<String, Object> socialLogin(Map<String, String> p) {
        String provider = trim(p.get("provider")), providerId = trim(p.get("provider_id"));
        String email = trim(p.get("email")), name = trim(p.get("username"));
        if (!provider.equals("google") && !provider.equals("fb")) return fail("Unknown login provider");
        if (providerId.isEmpty()) return fail("Missing provider id");
        User user = null;
        for (User u : users) if (providerId.equals(provider.equals("fb") ? u.fbId : u.gpId)) user = u;
        if (user == null && !email.isEmpty())
            for (User u : users) if (u.email.equalsIgnoreCase(email)) user = u;
        if (user == null) {
            user = newUser(provider, name, email, "");
            if (name.isEmpty()) user.username = "User " + user.id;
        }
        if (provider.equals("fb")) user.fbId = providerId; else user.gpId = providerId;
        rememberDevice(user, p);
        Map<String, Object> row = userRow(user);
        row.put("referral_point", "0");
        return ok("Login successful", "user_details", row);
    }

    User newUser(String type, String username, String email, String mobile) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.registerType = type;
        u.username = username;
        u.email = email;
        u.mobile = mobile;
        u.created = now();
        users.add(u);
        ledger.add(new Entry(u.id, "Joining Bonus", "Welcome points", joiningPoints, true, u.created));
        return u;
    }

    void rememberDevice(User u, Map<String, String> p) {
        if (!blank(p.get("device_id"))) u.deviceId = p.get("device_id");
        if (!blank(p.get("fcm_reg_token"))) u.fcmToken = p.get("fcm_reg_token");
    }

    Map<String, Object> userRow(User u) {
        return obj("id", u.id, "register_type", u.registerType, "fb_id", u.fbId, "gp_id", u.gpId,
                "username", u.username, "email", u.email, "hash", "", "password", "",
                "mobile", u.mobile, "address", "", "image", "", "first_time_point", joiningPoints, "point", balance(u),
                "referrer_id", "", "total_single_patti_bet", "0", "single_patti_date", "", "total_double_patti_bet", "0",
                "double_patti_date", "", "post_status", "1", "otp", "", "fcm_reg_token", u.fcmToken,
                "device_id", u.deviceId, "created_date", u.created);
    }

    User user(Map<String, String> p, String key) {
        String id = trim(p.get(key));
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    long balance(User u) {
        long sum = 0;
        for (Entry e : ledger) if (e.userId.equals(u.id)) sum += e.credit ? e.point : -e.point;
        return sum;
    }

    // ---- password reset ----

    Map<String, Object> forgetPassword(Map<String, String> p) {
        String mobile = trim(p.get("mobile"));
        for (User u : users) {
            if (!mobile.isEmpty() && u.mobile.equals(mobile)) {
                String code = String.valueOf(100000 + random.nextInt(900000));
                otps.put(mobile, new Otp(u.id, code, LocalDateTime.now()));
                sms.put(mobile, "Your OTP is " + code);
                return ok("OTP sent to " + mobile);
            }
        }
        return fail("Mobile number not registered");
    }

    Map<String, Object> checkOtp(Map<String, String> p) {
        String mobile = trim(p.get("mobile"));
        Otp otp = otps.get(mobile);
        if (otp == null || !otp.code.equals(trim(p.get("hash")))
                || otp.created.plusMinutes(OTP_MINUTES).isBefore(LocalDateTime.now()))
            return fail("Invalid or expired OTP");
        otps.remove(mobile);
        resetAllowed.put(otp.userId, LocalDateTime.now());
        return ok("OTP verified", "id", otp.userId);
    }

    Map<String, Object> resetPassword(Map<String, String> p) {
        User u = user(p, "id");
        LocalDateTime verified = u == null ? null : resetAllowed.get(u.id);
        if (verified == null || verified.plusMinutes(OTP_MINUTES).isBefore(LocalDateTime.now()))
            return fail("Please verify the OTP first");
        String password = p.get("password");
        if (password == null || password.length() < 6) return fail("Password must be at least 6 characters");
        u.passwordHash = sha256(password);
        resetAllowed.remove(u.id);
        return ok("Password changed successfully. Please sign in with your new password.");
    }

    // ---- wallet, home, markets, starline ----

    Map<String, Object> walletAmount(Map<String, String> p) {
        User u = user(p, "user_id");
        return u == null ? fail("User not found") : ok("Wallet amount", "wallet_amount", balance(u));
    }

    Map<String, Object> homeScreen() {
        List<Object> bazar = new ArrayList<>(), bazarResult = new ArrayList<>();
        for (Market m : markets) {
            bazar.add(marketRow(m));
            Map<String, Object> row = marketRow(m);
            String[] pattis = {null, null};
            for (Result r : results) if (r.marketId.equals(m.id) && r.daysAgo == 0) pattis = declared(r, m);
            putResult(row, "open", pattis[0]);
            putResult(row, "close", pattis[1]);
            bazarResult.add(row);
        }
        List<Object> starline = new ArrayList<>();
        for (Slot s : slots) starline.add(slotRow(s));
        List<Object> winners = new ArrayList<>();
        for (Map<String, Object> w : list(data.get("winners")))
            winners.add(obj("username", w.get("username"), "note", w.get("note"), "created_date",
                    LocalDate.now().minusDays(((Number) w.get("days_ago")).longValue()) + " " + w.get("time")));
        return ok("Home screen", "home_screen", obj("today_time", now(), "bazar", bazar, "starline_result", starline,
                "bazar_result", bazarResult, "game", gameRows(games),
                "notice_board", obj("notice_board", data.get("notice")),
                "banner", data.get("banners"), "winner", winners));
    }

    Map<String, Object> marketRow(Market m) {
        return obj("id", m.id, "bazar", m.name, "open_time", m.open, "close_time", m.close, "status", "1",
                "created_date", LocalDate.now() + " 00:00:00");
    }

    static void putResult(Map<String, Object> row, String session, String patti) {
        row.put(session + "_digit", patti == null ? "" : patti);
        row.put(session + "_result", patti == null ? "" : single(patti));
        row.put(session + "_stat", patti == null ? "0" : "1");
    }

    /** The open and close pattis of a result as visible now (null = not declared yet). */
    static String[] declared(Result r, Market m) {
        if (r.daysAgo > 0) return new String[]{r.open, r.close};
        if (r.daysAgo < 0) return new String[]{null, null};
        return new String[]{passed(m.open) ? r.open : null, passed(m.close) ? r.close : null};
    }

    static boolean passed(String time) {
        return !LocalTime.now().isBefore(LocalTime.parse(time));
    }

    static String single(String patti) {
        int sum = 0;
        for (char c : patti.toCharArray()) sum += c - '0';
        return String.valueOf(sum % 10);
    }

    Map<String, Object> slotRow(Slot s) {
        Map<String, Object> result = starlineResults.get(s.id);
        String patti = passed(s.time) && result != null ? str(result, "patti") : null;
        String declared = patti == null ? "0" : "1";
        return obj("id", s.id, "service_result_type_id", s.typeId, "service_time", s.time, "show_result", declared,
                "service_digit", patti == null ? "" : patti, "service_result", patti == null ? "" : single(patti),
                "submit_status", declared, "upload_date", patti == null ? "" : LocalDate.now().toString(),
                "created_date", LocalDate.now() + " 00:00:00", "show", passed(s.time) ? "0" : "1");
    }

    List<Object> gameRows(List<Game> list) {
        List<Object> rows = new ArrayList<>();
        for (Game g : list)
            rows.add(obj("id", g.id, "game", g.name, "game_slug", g.slug, "bet_amount", g.betAmount,
                    "win_amount", g.winAmount, "status", "1", "date", LocalDate.now().toString()));
        return rows;
    }

    Map<String, Object> starline() {
        List<Map<String, Object>> types = list(data.get("starline_service_types"));
        List<Object> typeRows = new ArrayList<>(), firstType = new ArrayList<>();
        for (Map<String, Object> t : types)
            typeRows.add(obj("id", str(t, "id"), "title", t.get("title"), "created_date", LocalDate.now() + " 00:00:00"));
        for (Slot s : slots) if (s.typeId.equals(str(types.get(0), "id"))) firstType.add(slotRow(s));
        return ok("Starline", "starline", obj("service_type", typeRows, "first_type", firstType));
    }

    Map<String, Object> bazarStatus() {
        List<Object> rows = new ArrayList<>();
        for (Market m : markets) {
            Map<String, Object> row = marketRow(m);
            row.put("open_active_status", passed(m.open) ? "disabled" : "enabled");
            row.put("close_active_status", passed(m.close) ? "disabled" : "enabled");
            rows.add(row);
        }
        return ok("Bazar list", "bazar_list", rows);
    }

    // ---- bets ----

    Map<String, Object> placedBet(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null) return fail("User not found");
        Game game = find(games, p.get("game_id"));
        if (game == null) return fail("Invalid game");
        Market market = null;
        for (Market m : markets) if (m.id.equals(trim(p.get("bazar_id")))) market = m;
        if (market == null) return fail("Invalid market");
        String type = trim(p.get("bazar_type"));
        if (!type.equals("open") && !type.equals("close")) return fail("Session must be open or close");
        if (game.slug.equals("jodi") && !type.equals("open")) return fail("Jodi can only be played on the open session");
        LocalDate date;
        try {
            date = LocalDate.parse(trim(p.get("bet_date")));
        } catch (RuntimeException e) {
            return fail("Invalid bet date");
        }
        LocalDate today = LocalDate.now();
        if (date.isBefore(today) || date.isAfter(today.plusDays(2)))
            return fail("Bets can only be placed for today and the next two days");
        String where = market.name + " " + (type.equals("open") ? "Open" : "Close");
        if (date.equals(today) && passed(type.equals("open") ? market.open : market.close))
            return fail("Betting is closed for " + where);
        return placeBets(u, game, p, market.name, type, market.open, market.close, date, where + ", " + date);
    }

    Map<String, Object> placedStarlineBet(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null) return fail("User not found");
        Game game = find(starlineGames, p.get("game_id"));
        if (game == null) return fail("Invalid game");
        Slot slot = null;
        for (Slot s : slots) if (s.id.equals(trim(p.get("starline_id")))) slot = s;
        if (slot == null) return fail("Invalid starline slot");
        String title = "";
        for (Map<String, Object> t : list(data.get("starline_service_types")))
            if (str(t, "id").equals(slot.typeId)) title = str(t, "title");
        if (passed(slot.time)) return fail("Betting is closed for the " + slot.time + " slot");
        return placeBets(u, game, p, title, "", slot.time, slot.time, LocalDate.now(), title + " " + slot.time);
    }

    /** Checks bet_array[...] against the game and the wallet, then debits and records the bets. */
    Map<String, Object> placeBets(User u, Game game, Map<String, String> p, String bazar, String type,
                                  String openTime, String closeTime, LocalDate date, String where) {
        Map<String, Long> amounts = new TreeMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String key = e.getKey();
            if (!key.startsWith("bet_array[") || !key.endsWith("]")) continue;
            String number = key.substring(10, key.length() - 1), digit = digit(game.slug, number);
            if (digit == null) return fail("Invalid number " + number + " for " + game.name);
            String amount = e.getValue().trim();
            if (!amount.matches("\\d{1,9}") || Long.parseLong(amount) < 10)
                return fail("Bet amount must be a whole number of at least 10 points");
            amounts.put(digit, Long.parseLong(amount));
        }
        if (amounts.isEmpty()) return fail("Please place at least one bet");
        long total = 0;
        for (long a : amounts.values()) total += a;
        if (total > balance(u)) return fail("Insufficient wallet balance");
        String created = now(), betId = String.valueOf(++betBatches);
        String betDate = date + " " + created.substring(11);
        for (Map.Entry<String, Long> e : amounts.entrySet())
            bets.add(new Bet(String.valueOf(bets.size() + 1), betId, u.id, game, bazar, type, openTime, closeTime,
                    e.getKey(), e.getValue(), betDate, created));
        ledger.add(new Entry(u.id, "Bet", game.name + " - " + where, total, false, created));
        return ok("Bet placed successfully", "point", balance(u));
    }

    /** The number as stored for the game (jodi padded to 2 digits), or null if not valid for it. */
    static String digit(String slug, String number) {
        long distinct = number.chars().distinct().count();
        return switch (slug) {
            case "single" -> number.matches("\\d") ? number : null;
            case "jodi" -> number.matches("\\d{1,2}") ? String.format("%02d", Integer.parseInt(number)) : null;
            case "single_patti" -> number.matches("\\d{3}") && distinct == 3 ? number : null;
            case "double_patti" -> number.matches("\\d{3}") && distinct == 2 ? number : null;
            default -> null;
        };
    }

    static Game find(List<Game> list, String id) {
        for (Game g : list) if (g.id.equals(trim(id))) return g;
        return null;
    }

    // ---- histories ----

    Map<String, Object> gameHistory(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null) return fail("User not found");
        List<Object> rows = new ArrayList<>();
        for (int i = bets.size() - 1; i >= 0; i--) {
            Bet b = bets.get(i);
            if (b.userId.equals(u.id))
                rows.add(obj("digit", b.digit, "amount", b.amount, "is_win", "0", "bazar_type", b.bazarType,
                        "bet_date", b.betDate, "bet_id", b.betId, "id", b.id, "bazar", b.bazar, "open_time", b.openTime,
                        "close_time", b.closeTime, "status", "1", "created_date", b.created, "game", b.game.name,
                        "game_id", b.game.id));
        }
        return ok("Game history", "game_history", page(rows, p, "offset"));
    }

    Map<String, Object> pointHistory(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null) return fail("User not found");
        List<Object> rows = new ArrayList<>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Entry e = ledger.get(i);
            if (e.userId.equals(u.id))
                rows.add(obj("action", e.action, "note", e.note, "point", e.point, "created_date", e.created));
        }
        return ok("Point history", "point_history", page(rows, p, "offset"));
    }

    static List<Object> page(List<Object> rows, Map<String, String> p, String offsetName) {
        int offset = Math.max(0, number(p.get(offsetName), 0)), limit = Math.max(0, number(p.get("limit"), 20));
        return new ArrayList<>(rows.subList(Math.min(offset, rows.size()), (int) Math.min((long) offset + limit, rows.size())));
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- forum ----

    Map<String, Object> expertForum(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            String username = "";
            for (User u : users) if (u.id.equals(post.userId)) username = u.username;
            rows.add(obj("id", post.id, "user_id", post.userId, "content", post.content,
                    "created_date", post.created, "username", username));
        }
        return ok("Expert forum", "forum", page(rows, p, "start"));
    }

    Map<String, Object> submitPost(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null) return fail("User not found");
        if (blank(p.get("content"))) return fail("Please write a comment before posting");
        posts.add(new Post(String.valueOf(posts.size() + 1), u.id, p.get("content").trim(), now()));
        return ok("Your comment posted");
    }

    // ---- charts (from declared results, oldest first) ----

    List<String[]> chartRows(Market m) {
        List<Result> sorted = new ArrayList<>();
        for (Result r : results) if (r.marketId.equals(m.id) && r.daysAgo >= 0) sorted.add(r);
        sorted.sort(Comparator.comparingLong(Result::daysAgo).reversed());
        List<String[]> rows = new ArrayList<>();
        for (Result r : sorted) {
            String[] pattis = declared(r, m);
            if (pattis[0] != null)
                rows.add(new String[]{pattis[0], pattis[1], LocalDate.now().minusDays(r.daysAgo) + " " + m.close});
        }
        return rows;
    }

    Market market(Map<String, String> p) {
        for (Market m : markets) if (m.id.equals(trim(p.get("bazar_id")))) return m;
        return null;
    }

    Map<String, Object> jodiChart(Map<String, String> p) {
        Market m = market(p);
        if (m == null) return fail("Invalid market");
        List<Object> jodis = new ArrayList<>();
        for (String[] r : chartRows(m)) jodis.add(single(r[0]) + (r[1] == null ? "*" : single(r[1])));
        return ok("Jodi chart", "jodi_chart", jodis);
    }

    Map<String, Object> panelChart(Map<String, String> p) {
        Market m = market(p);
        if (m == null) return fail("Invalid market");
        List<Object> rows = new ArrayList<>();
        for (String[] r : chartRows(m))
            rows.add(obj("open_digit", r[0], "close_digit", r[1] == null ? "***" : r[1], "open_result", single(r[0]),
                    "close_result", r[1] == null ? "*" : single(r[1]), "created_date", r[2]));
        return ok("Panel chart", "panel_chart", page(rows, p, "offset"));
    }

    // ---- fund requests (recorded for an admin to approve; not credited) ----

    Map<String, Object> requestFund(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null) return fail("User not found");
        String amount = trim(p.get("amount"));
        if (!amount.matches("\\d{1,9}") || Long.parseLong(amount) < 1) return fail("Enter a whole number of points, at least 1");
        fundRequests.add(new FundRequest(u.id, Long.parseLong(amount), now()));
        return ok("Request of " + Long.parseLong(amount) + " points received");
    }

    // ---- rules page ----

    String rulesPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Rules</title>"
                + "</head><body><h2>Rules and Regulations</h2><ul>"
                + "<li>Minimum bet is 10 points per number.</li>"
                + "<li>Bets close at each market's open or close time; results are declared after that.</li>"
                + "<li>Jodi is played on the open session only.</li>"
                + "<li>Points requested through Request Fund are added once an admin approves them.</li></ul><h3>Rates</h3><ul>");
        for (Game g : games)
            html.append("<li>").append(g.name).append(": ").append(g.betAmount).append(" : ").append(g.winAmount).append("</li>");
        return html.append("</ul></body></html>").toString();
    }

    // ---- Facebook Graph stand-in ----

    void graph(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        // Any path other than me or a root batch gets a 400 GraphMethodException here, unlike the
        // Graph API, which serves other nodes and edges under these paths.
        String relative = path.replaceFirst("^/(v\\d+(\\.\\d+)?/?)?", "");
        if (relative.equals("me")) {
            Object[] answer = graphMe(p.get("access_token"));
            send(ex, (int) answer[0], "application/json; charset=utf-8", (String) answer[1]);
        } else if (relative.isEmpty() && p.containsKey("batch")) {
            List<Object> answers = new ArrayList<>();
            for (Map<String, Object> request : list(Json.parse(p.get("batch")))) {
                // Only relative_url is read from each batch item; its method, body and headers
                // fields are ignored, while the Graph API carries out each item with the method it
                // names.
                String url = Objects.toString(request.get("relative_url"), "");
                Map<String, String> query = new LinkedHashMap<>();
                if (url.contains("?")) parseForm(url.substring(url.indexOf('?') + 1), query);
                String target = url.replaceFirst("\\?.*", "").replaceFirst("^/?(v\\d+(\\.\\d+)?/)?", "");
                Object[] answer = target.equals("me") ? graphMe(query.getOrDefault("access_token", p.get("access_token")))
                        : new Object[]{400, graphError("Unsupported request.", "GraphMethodException", 100)};
                // headers is always an empty list in this stub, while Graph batch answers list the
                // reply headers of each sub-request.
                answers.add(obj("code", answer[0], "headers", List.of(), "body", answer[1]));
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(answers));
        } else {
            send(ex, 400, "application/json; charset=utf-8", graphError("Unsupported request.", "GraphMethodException", 100));
        }
    }

    /**
     * The token comes only from the access_token parameter, and any fields parameter is ignored;
     * the Graph API also takes a token from an Authorization header and shapes its answer by
     * fields.
     */
    Object[] graphMe(String token) {
        for (Map<String, Object> account : list(data.get("facebook_accounts"))) {
            // a revoked account's token is refused as Facebook refuses it
            if (account.get("access_token").equals(token) && !Boolean.TRUE.equals(account.get("revoked"))) {
                Map<String, Object> me = obj("id", account.get("id"), "name", account.get("name"));
                // Email is added whenever the account has one, whatever was asked for; the Graph
                // API's me node gives only id and name unless fields names others such as email.
                if (!blank((String) account.get("email"))) me.put("email", account.get("email"));
                return new Object[]{200, Json.write(me)};
            }
        }
        return new Object[]{400, graphError("Invalid OAuth access token.", "OAuthException", 190)};
    }

    static String graphError(String message, String type, int code) {
        return Json.write(obj("error", obj("message", message, "type", type, "code", code)));
    }

    // ---- small helpers ----

    static Map<String, Object> ok(String message, Object... keyValues) {
        Map<String, Object> answer = obj("status", "1", "message", message);
        answer.putAll(obj(keyValues));
        return answer;
    }

    static Map<String, Object> fail(String message) {
        return obj("status", "0", "message", message);
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return (List<Map<String, Object>>) o;
    }

    static String str(Map<String, Object> m, String key) {
        return String.valueOf(m.get(key));
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Minimal JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw json.error();
            return value;
        }

        Object value() {
            space();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') { i++; return map; }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw error();
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') { i++; return list; }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw error();
                return list;
            }
            if (c == '"') return string();
            for (String word : List.of("true", "false", "null"))
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw error();
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c != '\\') { out.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> { out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> out.append(e);
                }
            }
            i++;
            return out.toString();
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw error();
            i++;
        }

        IllegalArgumentException error() {
            return new IllegalArgumentException("Bad JSON at character " + i);
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        static void write(Object value, StringBuilder out) {
            if (value == null) out.append("null");
            else if (value instanceof Number || value instanceof Boolean) out.append(value);
            else if (value instanceof Map<?, ?> map) {
                out.append('{');
                String comma = "";
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    out.append(comma);
                    write(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), out);
                    comma = ",";
                }
                out.append('}');
            } else if (value instanceof List<?> list) {
                out.append('[');
                for (int k = 0; k < list.size(); k++) {
                    if (k > 0) out.append(',');
                    write(list.get(k), out);
                }
                out.append(']');
            } else {
                out.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            }
        }
    }
}
