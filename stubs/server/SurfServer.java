/*
 * Stand-in for the web site's server, which can't be had here: a small HTTP server with its state in memory
 * that keeps the contract of the app's SurfApi and WebViews (login with cookies, mailbox count, account, token,
 * language, update setting, surf / social / paid-letter tasks credited on done=<id>, error reports, plain pages).
 * Run: java stubs/server/SurfServer.java [port] [login:password ...]   (default port 8080, user demo:demo)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SurfServer {
    /** A task of a surf list: shown for timer seconds, credited price cents once. */
    record Task(int id, String url, int timer, int price) {}

    static final List<Task> SURF = List.of(new Task(1, "http://example.com/site-1", 5, 2), new Task(2, "http://example.com/site-2", 5, 3));
    static final List<Task> SOCIAL = List.of(new Task(11, "http://example.com/social-1", 5, 4), new Task(12, "http://example.com/social-2", 5, 4));
    static final List<Task> LETTERS = List.of(new Task(21, "http://example.com/letter-1", 5, 10), new Task(22, "http://example.com/letter-2", 5, 10));

    public static class User {
        final String login;
        final String password;
        public int balance;
        public String lang = "en";
        public boolean checkUpdates = true;
        final Set<Integer> done = new HashSet<>();

        User(String login, String password) {
            this.login = login;
            this.password = password;
        }

        int unreadLetters() {
            return (int) LETTERS.stream().filter(t -> !done.contains(t.id())).count();
        }
    }

    public static String currentVersion = "4.6.0";
    public final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, User> sessions = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<String> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
    HttpServer http;
    String base;

    public static SurfServer start(int port, String... logins) throws IOException {
        SurfServer server = new SurfServer();
        for (String pair : logins.length == 0 ? new String[]{"demo:demo"} : logins) {
            String[] p = pair.split(":", 2);
            server.users.put(p[0], new User(p[0], p[1]));
        }
        server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.base = "http://localhost:" + server.http.getAddress().getPort();
        server.http.createContext("/", ex -> {
            try {
                server.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e));
            }
        });
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String[] logins = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0];
        System.out.println("Surf server stand-in on " + start(port, logins).baseUrl());
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        User user = sessions.get(cookies(ex).getOrDefault("session", ""));
        switch (path) {
            case "/login.php":
                User login = users.get(form.getOrDefault("login", ""));
                if (ex.getRequestMethod().equals("POST") && login != null && login.password.equals(form.get("password"))) {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, login);
                    ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                    ex.getResponseHeaders().add("Set-Cookie", "login=" + login.login + "; Path=/");
                    ex.getResponseHeaders().add("Location", base + "/main.php");
                    send(ex, 302, "text/html", "");
                } else {
                    page(ex, "Log in", (form.containsKey("login") ? "<p>Wrong login or password</p>" : "")
                            + "<form method=post action=/login.php><input name=login><input name=password type=password>"
                            + "<button>Log in</button></form><a href=/register.php>Sign up</a>");
                }
                return;
            case "/register.php":
                page(ex, "Sign up", "<p>Registration is closed on this server.</p>");
                return;
            case "/api/error.php":
                System.out.println("App error report: " + form.get("text"));
                errors.add(form.get("text"));
                send(ex, 200, "text/plain", "ok");
                return;
        }
        if (user == null) {
            if (path.startsWith("/api/")) {
                send(ex, 401, "application/json", "{\"error\":\"not logged in\"}");
            } else if (ex.getRequestMethod().equals("POST")) {
                json(ex, "{\"redirect\":\"" + base + "/login.php\"}");
            } else {
                page(ex, "Log in", "<a href=/login.php>Log in</a>");
            }
            return;
        }
        switch (path) {
            case "/main.php":
                page(ex, "Main", "<p>" + user.login + ": " + money(user.balance) + "</p><a href=/mailbox.php>Mailbox</a>");
                return;
            case "/mailbox.php":
                StringBuilder links = new StringBuilder();
                for (Task t : LETTERS) {
                    if (!user.done.contains(t.id())) links.append("<a href=").append(base).append("/paid_mail.php?id=").append(t.id()).append(">Letter ").append(t.id()).append("</a><br>");
                }
                page(ex, "Mailbox", links.length() == 0 ? "<p>No unread letters</p>" : links.toString());
                return;
            case "/api/mailbox_count.php":
                json(ex, "{\"count\":" + user.unreadLetters() + "}");
                return;
            case "/api/account.php":
                json(ex, "{\"account\":{\"balance\":\"" + money(user.balance) + "\"},\"letters_count\":" + user.unreadLetters()
                        + ",\"current_version\":\"" + currentVersion + "\"}");
                return;
            case "/api/token.php":
                send(ex, 200, "text/plain", tokens.computeIfAbsent(cookies(ex).get("session"), s -> UUID.randomUUID().toString()));
                return;
            case "/api/language.php":
            case "/api/update_setting.php":
                String session = form.getOrDefault("session", "");
                if (sessions.get(session) != user || !user.login.equals(form.get("login")) || !form.getOrDefault("token", "-").equals(tokens.get(session))) {
                    send(ex, 403, "application/json", "{\"error\":\"wrong token\"}");
                } else if (path.equals("/api/language.php")) {
                    user.lang = form.get("lang");
                    json(ex, "{\"lang\":\"" + user.lang + "\"}");
                } else {
                    user.checkUpdates = Boolean.parseBoolean(form.get("check_updates"));
                    json(ex, "{\"check_updates\":" + user.checkUpdates + "}");
                }
                return;
            case "/surf.php":
                task(ex, user, SURF, form, base + "/main.php");
                return;
            case "/surf_social.php":
                task(ex, user, SOCIAL, form, base + "/main.php");
                return;
            case "/paid_mail.php":
            case "/cgi-bin/paid_mail.cgi":
                int id = Integer.parseInt(query.getOrDefault("id", "0"));
                task(ex, user, LETTERS.stream().filter(t -> t.id() == id).toList(), form, base + "/mailbox.php");
                return;
            default:
                send(ex, 404, "text/plain", "Not found");
        }
    }

    /** Credits a task reported done, then answers the next one not done, or a message and a redirect. */
    void task(HttpExchange ex, User user, List<Task> tasks, Map<String, String> form, String redirect) throws IOException {
        synchronized (user) {
            if (form.containsKey("done")) {
                int done = Integer.parseInt(form.get("done"));
                tasks.stream().filter(t -> t.id() == done && user.done.add(done)).forEach(t -> user.balance += t.price());
            }
            for (Task t : tasks) {
                if (!user.done.contains(t.id())) {
                    json(ex, "{\"surf\":\"task\",\"data\":{\"id\":" + t.id() + ",\"url\":\"" + t.url() + "\",\"timer\":" + t.timer() + "}}");
                    return;
                }
            }
        }
        json(ex, "{\"show_message\":{\"text\":\"No more tasks. Balance: " + money(user.balance) + "\",\"gravity\":\"center\"},\"redirect\":\"" + redirect + "\"}");
    }

    static String money(int cents) {
        return cents / 100 + "." + String.format("%02d", cents % 100);
    }

    static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] p = c.trim().split("=", 2);
                if (p.length == 2) cookies.put(p[0], p[1]);
            }
        }
        return cookies;
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> values = new TreeMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            String[] p = pair.split("=", 2);
            values.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json", body);
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, code == 302 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
