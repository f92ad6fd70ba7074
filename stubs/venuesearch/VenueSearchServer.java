/*
 * Stand-in for the venue search service that the places picker calls: a server on the loopback
 * address that answers GET <url()>search/?ll=lat,lng&client_id=..&client_secret=..&v=yyyyMMdd
 * from a small list of venues, those within 10 km of ll, nearest first, in the service's JSON
 * shape. Point the system property "places.baseUrl" at url().
 */
package venuesearch;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VenueSearchServer {
    /** Name, address, latitude, longitude, category. */
    private static final Object[][] VENUES = {
            {"Riverside Coffee", "12 Bank Street, London", 51.5079, -0.1281, "cafe"},
            {"The Old Bookshop", "3 Mill Lane, London", 51.5101, -0.1340, "bookstore"},
            {"Green Park Gardens", "Piccadilly, London", 51.5046, -0.1425, "park"},
            {"Harbour Fish Bar", "40 Dock Road, London", 51.5055, -0.0754, "food"},
            {"Canal Bakery", "8 Rue du Quai, Paris", 48.8720, 2.3650, "bakery"},
            {"Petit Musée", "21 Rue des Arts, Paris", 48.8606, 2.3376, "museum"},
    };
    private static final double RADIUS_METRES = 10_000;

    private final HttpServer server;

    public VenueSearchServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/venues/search/", this::search);
        server.start();
    }

    /** The base URL to point the app at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/venues/";
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        // Only ll, client_id, client_secret and v are read; parameters such as query, radius or
        // limit are ignored here, while the real search applies them.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String[] ll = query.getOrDefault("ll", "").split(",");
        Map<String, Object> reply = new HashMap<>();
        int status = 200;
        if (!query.containsKey("client_id") || !query.containsKey("client_secret") || !query.getOrDefault("v", "").matches("\\d{8}")) {
            status = 400;
            reply.put("meta", Map.of("code", 400, "errorType", "invalid_auth"));
        } else if (ll.length != 2) {
            status = 400;
            reply.put("meta", Map.of("code", 400, "errorType", "param_error"));
        } else {
            // A non-numeric ll makes parseDouble throw inside the handler, so the client gets no
            // JSON reply, while the real service answers with an error reply.
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            List<Object[]> found = new ArrayList<>();
            for (Object[] venue : VENUES) {
                if (distance(lat, lng, (double) venue[2], (double) venue[3]) <= RADIUS_METRES) found.add(venue);
            }
            found.sort(Comparator.comparingDouble(v -> distance(lat, lng, (double) v[2], (double) v[3])));
            List<Object> venues = new ArrayList<>();
            for (Object[] v : found) {
                // The icon prefix points at this server's icons/ path, which has no context, so
                // the JDK server answers 404 there instead of serving an image.
                venues.add(Map.of("name", v[0],
                        "location", Map.of("formattedAddress", List.of(v[1]), "lat", v[2], "lng", v[3]),
                        "categories", List.of(Map.of("icon", Map.of("prefix", url() + "icons/" + v[4] + "_", "suffix", ".png")))));
            }
            reply.put("meta", Map.of("code", 200));
            reply.put("response", Map.of("venues", venues));
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }
}
