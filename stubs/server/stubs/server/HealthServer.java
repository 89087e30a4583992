// Stands in for the app's backend (the WordPress plugin healthplugin and the PHP scripts under
// admin/ that the app calls at www.app-site.example and its other placeholder hosts) and for the
// hearing module's server (sync.hearing-tests.example/servlet/baza). Its content is read from
// stubs/server/data/*.json (relative to the working directory, the repository root); what the app
// posts is kept in memory and returned on later reads.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.imageio.ImageIO;

/**
 * Answers the app's HTTP calls from data parsed at start() and from what earlier requests stored.
 * start() reads each JSON file through load, value and next, which share the text src and the
 * cursor at, seeds the calibration list, then binds the server. handle runs each request under the
 * class lock and picks a reply by path: /servlet/baza takes and returns a Java-serialized object,
 * a numeric .png name gets a 16×16 one-colour image, and every other name goes to api with the
 * body and query fields merged. A null reply becomes 404 with no body, a thrown exception 500.
 */
public class HealthServer {
    static List<Object> articles, foods, additives, qa;
    static Map<String, Object> hearing;
    /** What the app has sent: advice counts by article id, feedback and hints, hearing tests, calibrations, noise records. */
    public static final Map<String, Integer> advices = new HashMap<>();
    public static final List<Map<String, Object>> feedback = new ArrayList<>(), tests = new ArrayList<>(), calibrations = new ArrayList<>();
    public static final List<List<Object>> noise = new ArrayList<>();
    static String base;
    /** While true every request is answered with no body, as when the backend cannot be reached. */
    public static volatile boolean down;

    /** Starts the server once, on a free loopback port, and returns its base URL (http://127.0.0.1:port). */
    public static synchronized String start() throws Exception {
        if (base == null) {
            articles = load("articles");
            foods = load("foods");
            additives = load("additives");
            qa = load("qa");
            hearing = load("hearing");
            for (Object c : (List<?>) hearing.get("kalibracje"))
                addCal(((Number) ((Map<?, ?>) c).get("rodzajWsp")).intValue(), null, ((Map<?, ?>) c).get("zeroRef"), null);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", HealthServer::handle);
            // started from a daemon thread, its dispatcher thread is a daemon too and lets the JVM exit
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1), type = "application/json";
        byte[] out;
        int code = 200;
        try {
            synchronized (HealthServer.class) {
                if (down)
                    out = null;
                else if (path.equals("/servlet/baza")) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    ObjectOutputStream o = new ObjectOutputStream(b);
                    o.writeObject(baza((Object[]) new ObjectInputStream(x.getRequestBody()).readObject()));
                    o.close();
                    out = b.toByteArray();
                    type = "application/x-java-serialized-object";
                } else if (name.matches("\\d+\\.png")) {
                    BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                    int[] px = new int[256];
                    Arrays.fill(px, name.hashCode() * 0x2F6B3D & 0xFFFFFF);
                    im.setRGB(0, 0, 16, 16, px, 0, 16);
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    ImageIO.write(im, "png", b);
                    out = b.toByteArray();
                    type = "image/png";
                } else {
                    Object r = api(name, form(x), "http://" + x.getRequestHeaders().getFirst("Host"));
                    out = r == null ? null : json(r).getBytes("UTF-8");
                }
            }
            if (out == null)
                code = 404;
        } catch (Exception e) {
            e.printStackTrace();
            out = null;
            code = 500;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out == null ? -1 : out.length);
        if (out != null)
            x.getResponseBody().write(out);
        x.close();
    }

    /** The backend's JSON endpoints, by the last part of their path; null for an unknown one. */
    static Object api(String name, Map<String, String> p, String host) {
        String lang = "it".equals(p.get("lang")) ? "it" : "en";
        List<Object> r = new ArrayList<>();
        switch (name) {
            case "get_articles":
            case "get_health_lastest_articles":
                // the latest ones are the first three that are not first aid, as the articles tab lists them
                for (Map<String, Object> a : all(articles, lang)) {
                    String id = String.valueOf(a.get("id"));
                    List<?> names = (List<?>) a.get("categories");
                    List<Object> c = new ArrayList<>();
                    for (Object n : names)
                        c.add(map("name", n));
                    a.put("categories", c);
                    a.put("advices", advices.getOrDefault(id, 0));
                    if (name.equals("get_articles"))
                        r.add(a);
                    else if (r.size() < 3 && !names.get(0).equals("primo-soccorso"))
                        r.add(map("id", a.get("id"), "title", a.get("title"), "article_image", host + "/wp-content/uploads/" + id + ".png"));
                }
                return r;
            case "give_advice_for_article":
                return map("advices", advices.merge(p.get("post_id"), 1, Integer::sum));
            case "get_foods":
            case "get_foods_previewMonth":
            case "get_cs.php":
            case "get_cs_when.php":
                for (Map<String, Object> f : all(foods, lang)) {
                    List<?> months = (List<?>) f.get("months");
                    if (name.equals("get_cs_when.php"))
                        for (Object m : months)
                            r.add(map("month_id", m, "id", f.get("id")));
                    else if (!name.equals("get_foods_previewMonth") || months.contains(p.get("month")))
                        r.add(f);
                }
                return r;
            case "get_foodAdditivesQuick":
            case "get_badingredients":
            case "get_foodAdditive":
                for (Map<String, Object> a : all(additives, lang)) {
                    if (name.endsWith("Quick"))
                        a.remove("content");
                    if (!name.equals("get_foodAdditive") || String.valueOf(a.get("id")).equals(p.get("_id")))
                        r.add(a);
                }
                return r;
            case "get_info.php":
                r.addAll(all(qa, lang));
                return r;
            case "getfeedback.php":
                feedback.add(map("comment", p.get("comment"), "lang", lang));
                return map("sent", true);
        }
        return null;
    }

    /** The hearing servlet: a procedure name and its arguments in, rows of columns out. */
    static ArrayList<ArrayList<Object>> baza(Object[] a) {
        ArrayList<ArrayList<Object>> r = new ArrayList<>();
        Map<String, Object> t = a.length > 4 ? test(a[4]) : null;
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> b : tests)
            if (a[1] != null ? a[1].equals(b.get("konto")) : Objects.equals(a.length > 3 ? a[3] : null, b.get("dev")))
                mine.add(b);
        mine.sort((x, y) -> ((Timestamp) y.get("data")).compareTo((Timestamp) x.get("data")));
        switch ((String) a[0]) {
            case "wczytajWspKalibMobile":
                // by id, else the newest of that kind saved for any device or for this one
                for (Map<String, Object> c : calibrations)
                    if (a[1] != null ? a[1].equals(c.get("id")) : a[2].equals(c.get("rodzajWsp")) && (c.get("dev") == null || c.get("dev").equals(a[3])))
                        r = row(c.get("wsp"));
                return r;
            case "zapiszWspKalibMobile":
                StringBuilder zeroRef = new StringBuilder();
                for (int i = 5; i < 12; i++)
                    zeroRef.append(a[i]).append(';');
                return row(addCal((Integer) a[1], a[2], zeroRef, a[12]));
            case "zapiszDaneAudiometriiTonalnejMobile3":
                if (t == null)
                    tests.add(t = map("id", tests.size() + 1, "wiek", null));
                t.putAll(map("konto", a[1], "dev", a[3], "data", a[5], "dataModyfikacji", a[6], "dataZapisu", a[7], "wspKalibId", a[8],
                        "audiogram", a[9], "notatka", a[10], "notatka2", a[11], "usuniete", Integer.valueOf(1).equals(a[12])));
                return row(t.get("id"));
            case "wczytajBadaniaMobile3":
                // all tests not deleted, or, since a time, every one changed after it
                for (Map<String, Object> b : mine)
                    if (a[4] == null ? !(Boolean) b.get("usuniete") : after(b.get("data"), a[4]) || after(b.get("dataModyfikacji"), a[4]) || after(b.get("dataZapisu"), a[4]))
                        r.add(row(b.get("id"), b.get("id"), b.get("data"), b.get("dataModyfikacji"), b.get("audiogram"), wsp(b.get("wspKalibId")),
                                b.get("notatka"), b.get("notatka2"), b.get("usuniete")).get(0));
                return r;
            case "wczytajListeWspKalibMobile":
                // the calibrations of this device's tests, each with its tests' times
                Map<Object, String> times = new LinkedHashMap<>();
                for (Map<String, Object> b : mine)
                    if (!(Boolean) b.get("usuniete") && b.get("wspKalibId") != null)
                        times.merge(b.get("wspKalibId"), "" + ((Timestamp) b.get("data")).getTime(), (u, v) -> u + "," + v);
                for (Map.Entry<Object, String> e : times.entrySet())
                    for (Map<String, Object> c : calibrations) {
                        int k = (Integer) c.get("rodzajWsp");
                        // kinds 0 and 3 are other headphones, 1, 2 and 4 kit ones; 5, 6 and -1 hold no calibration
                        if (c.get("id").equals(e.getKey()) && k >= 0 && k < 5 && (k % 3 == 0 ? 0 : 1) == (Integer) a[6])
                            r.add(row(c.get("wsp"), e.getValue()).get(0));
                    }
                return r;
            case "wczytajProgiSzumuTlaMobile":
                return row(((List<?>) hearing.get("progiSzumu")).toArray());
            case "usunBadanieMobile3":
                t.putAll(map("usuniete", true, "dataModyfikacji", a[5], "dataZapisu", a[6]));
                return r;
            case "zapiszNotatkeMobile3":
                t.putAll(map("notatka", a[7], "notatka2", a[8], "dataModyfikacji", a[5], "dataZapisu", a[6]));
                return r;
            case "zapiszWiekMobile":
                t.putAll(map("wiek", a[7], "dataModyfikacji", a[5], "dataZapisu", a[6]));
                return r;
            case "zapiszSzumTlaMobile":
                noise.add(Arrays.asList(a));
                return r;
            case "dodajKontoMobile3":
            case "zmienHasloMobile":
                // a plain sign-in stand-in: every account and password is accepted
                return row("token-" + a[1]);
            case "wyslijEmailZHaslem":
            case "sprawdzCzyKontoZweryfikowane":
                return row("true");
            case "wyslijEmailZLinkiemWeryfikacyjnym":
                return r;
        }
        throw new IllegalArgumentException((String) a[0]);
    }

    static int addCal(int kind, Object dev, Object zeroRef, Object raw) {
        int id = calibrations.size() + 1;
        calibrations.add(map("id", id, "rodzajWsp", kind, "dev", dev, "wsp", id + "|" + kind + "|250;500;1000;2000;4000;6000;8000;|" + zeroRef + "|" + (raw == null ? "" : raw)));
        return id;
    }

    static Map<String, Object> test(Object id) {
        for (Map<String, Object> b : tests)
            if (b.get("id").equals(id))
                return b;
        return null;
    }

    static Object wsp(Object id) {
        for (Map<String, Object> c : calibrations)
            if (c.get("id").equals(id))
                return c.get("wsp");
        return null;
    }

    static boolean after(Object time, Object since) {
        return time != null && ((Timestamp) time).after((Timestamp) since);
    }

    static ArrayList<ArrayList<Object>> row(Object... v) {
        ArrayList<ArrayList<Object>> r = new ArrayList<>();
        r.add(new ArrayList<>(Arrays.asList(v)));
        return r;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The records that have a text in lang, each with that text's fields merged in. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> all(List<Object> records, String lang) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Object o : records) {
            Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o), text = (Map<String, Object>) m.get(lang);
            m.remove("en");
            m.remove("it");
            if (text != null) {
                m.putAll(text);
                r.add(m);
            }
        }
        return r;
    }

    static Map<String, String> form(HttpExchange x) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        for (int c; (c = in.read()) != -1; )
            b.write(c);
        Map<String, String> m = new HashMap<>();
        for (String kv : (b.toString("UTF-8") + "&" + x.getRequestURI().getRawQuery()).split("&"))
            if (kv.indexOf('=') > 0)
                m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        return m;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object v : (List<?>) o)
                b.append(b.length() == 0 ? "[" : ",").append(json(v));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (!(o instanceof String))
            return String.valueOf(o);
        for (char c : ((String) o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return "\"" + b + "\"";
    }

    static String src;
    static int at;

    @SuppressWarnings("unchecked")
    static <T> T load(String name) throws IOException {
        src = new String(Files.readAllBytes(Paths.get("stubs/server/data", name + ".json")), "UTF-8");
        at = 0;
        return (T) value();
    }

    /** Reads one JSON value at src[at]. */
    static Object value() {
        char c = next();
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            for (at++; next() != (c == '{' ? '}' : ']'); ) {
                if (c == '[')
                    l.add(value());
                else {
                    String k = (String) value();
                    next();
                    at++;
                    m.put(k, value());
                }
                if (next() == ',')
                    at++;
            }
            at++;
            return c == '{' ? m : l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (at++; (c = src.charAt(at++)) != '"'; b.append(c))
                if (c == '\\') {
                    c = src.charAt(at++);
                    if (c == 'n')
                        c = '\n';
                    else if (c == 'u') {
                        c = (char) Integer.parseInt(src.substring(at, at + 4), 16);
                        at += 4;
                    }
                }
            return b.toString();
        }
        int s = at;
        while (",]} \t\r\n".indexOf(src.charAt(at)) < 0)
            at++;
        String t = src.substring(s, at);
        return t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t) : t.equals("null") ? null : t.contains(".") ? (Object) Double.valueOf(t) : Long.valueOf(t);
    }

    static char next() {
        while (Character.isWhitespace(src.charAt(at)))
            at++;
        return src.charAt(at);
    }
}
