// Stand-in for the web hosts that the app reads (the *.example feed hosts, and maps.googleapis.com
// for geocoding): one small HTTPS server on this machine, serving the files of a data folder.
// The JVM's settings point the app at it: -Djdk.net.hosts.file names each host as 127.0.0.1, and
// javax.net.ssl.trustStore trusts the server's self-signed certificate (see pom.xml).
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * What each request gets, whichever of the hosts it names:
 * <ul>
 * <li>GET /path: the file of that path in the data folder (404 where there is none).</li>
 * <li>/wf.pl?t=&amp;d=&amp;lat=&amp;lon=&amp;id=&amp;p=: stores a user's fire report, stamped with
 * the server's time and a new chat id; /wfq.pl lists the stored reports, one a line, as
 * {@code id|chatid|p|lat|lon|time ms|t|d}.</li>
 * <li>/maps/api/geocode/json?address=: the first line of places.txt ({@code name|lat|lon}) whose
 * name holds the address (case aside), as geocoding JSON; an empty results list where none does.</li>
 * <li>/?r=get_nearby_weather_stations&amp;d=lat,lon: the lines of stations.txt (latitude in field
 * 1, longitude in field 2), nearest that point first, then one trailing line.</li>
 * </ul>
 * Every answer is text/plain in UTF-8 with Cache-Control: no-store.
 */
public final class FeedServer {
    private final Path data;
    private final List<String> reports = new ArrayList<>();
    private final HttpsServer server;

    private FeedServer(Path data, String keyStore) throws Exception {
        this.data = data;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the given folder on 127.0.0.1:443 with the key store named by -Dfeedserver.keystore. */
    public static FeedServer start(Path data) throws Exception {
        return new FeedServer(data, System.getProperty("feedserver.keystore"));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body;
        if (path.equals("/wf.pl")) {
            body = store(query);
        } else if (path.equals("/wfq.pl")) {
            synchronized (reports) {
                body = String.join("", reports);
            }
        } else if (path.equals("/maps/api/geocode/json")) {
            body = geocode(query.getOrDefault("address", ""));
        } else if ("get_nearby_weather_stations".equals(query.get("r"))) {
            body = stations(query.getOrDefault("d", "0,0"));
        } else {
            Path file = data.resolve(path.substring(1)).normalize();
            body = file.startsWith(data) && Files.isRegularFile(file) ? Files.readString(file) : null;
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        exchange.getResponseHeaders().add("Cache-Control", "no-store");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String store(Map<String, String> q) {
        synchronized (reports) {
            String chatId = Integer.toString(reports.size() + 1);
            reports.add(String.join("|", field(q, "id"), chatId, field(q, "p"), field(q, "lat"),
                    field(q, "lon"), Long.toString(System.currentTimeMillis()), field(q, "t"), field(q, "d")) + "\n");
            return chatId;
        }
    }

    /** A query value as one field of a report line: no bars or line breaks. */
    private static String field(Map<String, String> q, String name) {
        return q.getOrDefault(name, "").replaceAll("[|\r\n]", " ");
    }

    private String geocode(String address) throws IOException {
        String wanted = address.trim().toLowerCase();
        for (String line : lines("places.txt")) {
            String[] f = line.split("\\|");
            if (f.length >= 3 && !wanted.isEmpty() && f[0].toLowerCase().contains(wanted)) {
                return "{\"results\":[{\"geometry\":{\"location\":{\"lat\":" + f[1] + ",\"lng\":" + f[2] + "}}}]}";
            }
        }
        return "{\"results\":[]}";
    }

    private String stations(String point) throws IOException {
        String[] p = point.split(",");
        double lat = Double.parseDouble(p[0]);
        double lon = Double.parseDouble(p[1]);
        List<String> stations = lines("stations.txt");
        stations.sort(Comparator.comparingDouble(line -> {
            String[] f = line.split("\\|");
            return distance(lat, lon, Double.parseDouble(f[1]), Double.parseDouble(f[2]));
        }));
        StringBuilder out = new StringBuilder();
        for (String line : stations) {
            out.append(line).append('\n');
        }
        return out.append(stations.size()).append(" stations\n").toString();
    }

    /** Great-circle distance in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    private List<String> lines(String name) throws IOException {
        Path file = data.resolve(name);
        List<String> lines = new ArrayList<>();
        if (Files.isRegularFile(file)) {
            for (String line : Files.readAllLines(file)) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return values;
    }

    private static SSLContext sslContext(String keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
