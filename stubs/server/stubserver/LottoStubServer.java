// Stand-in for the app's results server, which can't be had here: serves the latest draw, the
// history and the hot/cool statistics computed from the made-up draws in stubs/server/draws.csv,
// and records device registrations.
// Run: java stubs/server/stubserver/LottoStubServer.java [port] [data file]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LottoStubServer {
    public static final String REST_PATH = "/android/LottoRest/RestController.php";
    public static final String REGISTER_PATH = "/android/sadaily/admin/regAndroid.php";
    /** The hot/cool statistics cover this many of the newest draws. */
    public static final int STAT_WINDOW = 100;
    /** This many numbers are marked as the hottest and as the coolest. */
    public static final int HITS = 5;

    /** One line a draw, oldest first: id, date, n1..n5 in drawn order, winner1..4, prize1..4, pool, sales, machine. */
    public final List<String[]> draws = new ArrayList<>();
    /** regid, lang and user of each registration, in arrival order. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    public LottoStubServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                draws.add(line.split(",", -1));
            }
        }
        draws.sort(Comparator.comparingInt(d -> Integer.parseInt(d[0])));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(REST_PATH, this::rest);
        server.createContext(REGISTER_PATH, this::register);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/draws.csv");
        LottoStubServer stub = new LottoStubServer(port, data);
        System.out.println("Stub results server on " + stub.baseUrl() + " with " + stub.draws.size() + " draws");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    void rest(HttpExchange exchange) throws IOException {
        // The app signs each request: x-date and the Authorization made from it.
        if (exchange.getRequestHeaders().getFirst("x-date") == null
                || exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, 401, "text/plain", "Unsigned request");
            return;
        }
        String xmlfile = String.valueOf(query(exchange).get("xmlfile"));
        String xml;
        switch (xmlfile) {
            case "latest":
                xml = latestXml();
                break;
            case "history":
                xml = historyXml();
                break;
            case "hotcool":
                xml = hotCoolXml();
                break;
            default:
                send(exchange, 404, "text/plain", "No such file: " + xmlfile);
                return;
        }
        send(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
    }

    void register(HttpExchange exchange) throws IOException {
        Map<String, String> values = query(exchange);
        Map<String, String> registration = new HashMap<>();
        for (String key : new String[] {"regid", "lang", "user"}) {
            registration.put(key, values.get(key));
        }
        registrations.add(registration);
        System.out.println("Registered regid=" + values.get("regid") + " lang=" + values.get("lang") + " user=" + values.get("user"));
        send(exchange, 200, "text/plain", "OK");
    }

    static String tag(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    static int[] numbers(String[] draw) {
        int[] numbers = new int[5];
        for (int i = 0; i < 5; i++) {
            numbers[i] = Integer.parseInt(draw[2 + i]);
        }
        return numbers;
    }

    static String twoDigits(int number) {
        return String.format("%02d", number);
    }

    String latestXml() {
        StringBuilder xml = new StringBuilder("<draws>");
        if (!draws.isEmpty()) {
            String[] draw = draws.get(draws.size() - 1);
            int[] drawn = numbers(draw);
            int[] sorted = drawn.clone();
            Arrays.sort(sorted);
            xml.append("<draw>").append(tag("draw_date", draw[1]));
            for (int i = 0; i < 5; i++) {
                xml.append(tag("no" + (i + 1), twoDigits(sorted[i])));
            }
            for (int i = 0; i < 5; i++) {
                xml.append(tag("sno" + (i + 1), twoDigits(drawn[i])));
            }
            for (int i = 0; i < 4; i++) {
                xml.append(tag("winner" + (i + 1), draw[7 + i])).append(tag("prize" + (i + 1), draw[11 + i]));
            }
            // The prizes of a draw come in some time after it: until then updated is 0.
            boolean updated = !draw[11].isEmpty();
            xml.append(tag("pool_size", draw[15])).append(tag("total_sales", draw[16]))
                    .append(tag("draw_machine", draw[17])).append(tag("updated", updated ? 1 : 0)).append("</draw>");
        }
        return xml.append("</draws>").toString();
    }

    String historyXml() {
        StringBuilder xml = new StringBuilder("<history>");
        for (int d = draws.size() - 1; d >= 0; d--) {
            String[] draw = draws.get(d);
            xml.append("<Draw id=\"").append(draw[0]).append("\">").append(tag("drawdate", draw[1]));
            int[] sorted = numbers(draw);
            Arrays.sort(sorted);
            for (int i = 0; i < 5; i++) {
                xml.append(tag("no" + (i + 1), twoDigits(sorted[i])));
            }
            xml.append("</Draw>");
        }
        return xml.append("</history>").toString();
    }

    String hotCoolXml() {
        int window = Math.min(STAT_WINDOW, draws.size());
        int[] openCount = new int[37];
        int[] unopenCount = new int[37];
        Arrays.fill(unopenCount, -1);
        // Newest first: a number's first sighting tells how many draws ago it last came out.
        for (int age = 0; age < window; age++) {
            for (int number : numbers(draws.get(draws.size() - 1 - age))) {
                openCount[number]++;
                if (unopenCount[number] < 0) {
                    unopenCount[number] = age;
                }
            }
        }
        Integer[] byNumber = new Integer[36];
        for (int n = 1; n <= 36; n++) {
            byNumber[n - 1] = n;
            if (unopenCount[n] < 0) {
                unopenCount[n] = window;
            }
        }
        List<Integer> hottest = top(byNumber, openCount);
        List<Integer> coolest = top(byNumber, unopenCount);
        StringBuilder xml = new StringBuilder("<hotcool>");
        for (int n = 1; n <= 36; n++) {
            xml.append("<stat>").append(tag("ballNumber", twoDigits(n))).append(tag("openCount", openCount[n]))
                    .append(tag("unopenCount", unopenCount[n]))
                    .append(tag("openHit", hottest.contains(n) ? "Yes" : "No"))
                    .append(tag("unopenHit", coolest.contains(n) ? "Yes" : "No"))
                    .append(tag("current", window > 0 && unopenCount[n] == 0 ? "Yes" : "No")).append("</stat>");
        }
        return xml.append("</hotcool>").toString();
    }

    /** The HITS numbers with the highest counts; ties go to the lower number. */
    static List<Integer> top(Integer[] byNumber, int[] counts) {
        Integer[] order = byNumber.clone();
        Arrays.sort(order, Comparator.comparingInt((Integer n) -> -counts[n]).thenComparingInt(n -> n));
        return Arrays.asList(order).subList(0, HITS);
    }
}
