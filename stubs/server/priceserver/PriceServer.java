/*
 * Stand-in for the app's price server (gmCBrasil.php and sendErrors.php), which can't be had here.
 * A JDK HttpServer on 127.0.0.1 that computes every answer from its own data file,
 * stubs/server/stations.txt, with dates relative to the day it runs. It ignores the signing suffix
 * (timestamp, secure). See README.md.
 */
package priceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class PriceServer {

    /** The error reports received, in order; a report's id is its position plus one. */
    public static final List<Map<String, String>> reports = new ArrayList<>();

    private static final String[] SERVICE_KEYS = {"ExtraInfoGasolina", "ExtraInfoEtanol", "ExtraInfoGNV",
            "ExtraInfoDiesel", "ExtraInfoDieselS10", "ExtraInfoGLP", "ExtraInfoGasolinaAditivada"};
    /** How far from the straight line between origin and destination a station may be, in km. */
    private static final double ROUTE_KM = 20;

    private static HttpServer server;
    private static final List<String[]> stations = new ArrayList<>();
    private static final List<String[]> history = new ArrayList<>();

    private PriceServer() {
    }

    /** Starts the server once and points the app at it through the "gasolina.server" setting. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            for (String line : Files.readAllLines(Paths.get("stubs/server/stations.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split(";");
                if (f[0].equals("S")) {
                    stations.add(f);
                } else if (f[0].equals("H")) {
                    history.add(f);
                }
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/altaweb/gmCBrasil.php", exchange -> answer(exchange, prices(query(exchange))));
            server.createContext("/altaweb/sendErrors.php", exchange -> answer(exchange, report(query(exchange))));
            server.start();
            System.setProperty("gasolina.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty("gasolina.server");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized String report(Map<String, String> q) {
        if (q.containsKey("idGasolinera")) {
            reports.add(q);
        }
        return String.valueOf(reports.size());
    }

    private static String prices(Map<String, String> q) {
        if (q.containsKey("idGasolineraService")) {
            return service(q.get("idGasolineraService"));
        }
        int fuel = Integer.parseInt(q.getOrDefault("pref", "0"));
        if (q.containsKey("idGasolinera")) {
            return series(q.get("idGasolinera"), fuel);
        }
        if (q.containsKey("avgEsp")) {
            return series(null, fuel);
        }
        return search(q, fuel);
    }

    /** The current prices of each fuel of one station, as the alerts read them. */
    private static String service(String id) {
        for (String[] s : stations) {
            if (s[1].equals(id)) {
                StringBuilder json = new StringBuilder("{");
                for (int f = 0; f < SERVICE_KEYS.length; f++) {
                    json.append(quote(SERVICE_KEYS[f])).append(':').append(quote(s[11 + f])).append(',');
                }
                json.append("\"marca\":").append(quote(s[4])).append(",\"calle\":").append(quote(s[8]))
                        .append(",\"ciudad\":").append(quote(s[5])).append('}');
                return results(List.of(json.toString()));
            }
        }
        return results(List.of());
    }

    /**
     * Past and current prices of the fuel, oldest first, one value a day in hundredths: of one
     * station, or with a null id the average of all stations.
     */
    private static String series(String id, int fuel) {
        TreeMap<Integer, double[]> byDay = new TreeMap<>(Comparator.reverseOrder());
        List<String[]> rows = new ArrayList<>();
        for (String[] s : stations) {
            rows.add(new String[] {s[1], s[10], s[11 + fuel]});
        }
        for (String[] h : history) {
            rows.add(new String[] {h[1], h[2], h[3 + fuel]});
        }
        for (String[] r : rows) {
            double price = Double.parseDouble(r[2]);
            if (price > 0 && (id == null || r[0].equals(id))) {
                double[] sum = byDay.computeIfAbsent(Integer.parseInt(r[1]), d -> new double[2]);
                sum[0] += price;
                sum[1]++;
            }
        }
        List<String> items = new ArrayList<>();
        for (Map.Entry<Integer, double[]> day : byDay.entrySet()) {
            long media = Math.round(day.getValue()[0] / day.getValue()[1] * 100);
            items.add("{\"result\":" + quote("{\"media95\":" + media + ",\"fecha\":" + quote(date(day.getKey())) + "}") + "}");
        }
        return results(items);
    }

    /** Stations of the fuel, no older than "fecha" days, in the place asked for, cheapest first. */
    private static String search(Map<String, String> q, int fuel) {
        int maxDays = Integer.parseInt(q.getOrDefault("fecha", "36500"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "1000"));
        double[] from = null;
        double[] to = null;
        if (q.containsKey("origen")) {
            from = cityCentre(q.get("origen"));
            to = cityCentre(q.get("destino"));
            if (from == null || to == null) {
                return results(List.of());
            }
        }
        List<String[]> found = new ArrayList<>();
        for (String[] s : stations) {
            double lat = Double.parseDouble(s[2]);
            double lng = Double.parseDouble(s[3]);
            boolean place;
            if (q.containsKey("lat")) {
                place = km(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")), lat, lng)
                        <= Double.parseDouble(q.getOrDefault("radio", "15"));
            } else if (q.containsKey("comunidad")) {
                place = s[7].equalsIgnoreCase(q.get("comunidad"));
            } else if (q.containsKey("ciudad")) {
                place = s[5].equalsIgnoreCase(q.get("ciudad")) && s[6].equalsIgnoreCase(q.get("provinciaSel"));
            } else if (q.containsKey("provinciaSel")) {
                place = s[6].equalsIgnoreCase(q.get("provinciaSel"));
            } else {
                place = from != null && kmFromSegment(lat, lng, from, to) <= ROUTE_KM;
            }
            if (place && Double.parseDouble(s[11 + fuel]) > 0 && Integer.parseInt(s[10]) <= maxDays) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingDouble(s -> Double.parseDouble(s[11 + fuel])));
        List<String> items = new ArrayList<>();
        for (String[] s : found.subList(0, Math.min(limit, found.size()))) {
            String station = "{\"lat\":" + quote(s[2]) + ",\"long\":" + quote(s[3]) + ",\"idGasolinera\":" + s[1]
                    + ",\"marca\":" + quote(s[4]) + ",\"InfoPetrol\":" + quote(s[11 + fuel]) + ",\"ciudad\":" + quote(s[5])
                    + ",\"ExtraInfo\":" + quote(s[9]) + ",\"fecha\":" + quote(date(Integer.parseInt(s[10])))
                    + ",\"calle\":" + quote(s[8]) + "}";
            items.add("{\"result\":" + quote(station) + "}");
        }
        return results(items);
    }

    /** The mean position of the stations of a "CITY, STATE", or null for a place with none. */
    private static double[] cityCentre(String place) {
        String[] parts = place.split(",");
        double[] sum = new double[3];
        for (String[] s : stations) {
            if (parts.length == 2 && s[5].equalsIgnoreCase(parts[0].trim()) && s[6].equalsIgnoreCase(parts[1].trim())) {
                sum[0] += Double.parseDouble(s[2]);
                sum[1] += Double.parseDouble(s[3]);
                sum[2]++;
            }
        }
        return sum[2] == 0 ? null : new double[] {sum[0] / sum[2], sum[1] / sum[2]};
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance to the segment, on a flat projection around the point (good enough at these scales). */
    private static double kmFromSegment(double lat, double lng, double[] a, double[] b) {
        double kx = 111.32 * Math.cos(Math.toRadians(lat));
        double ax = (a[1] - lng) * kx, ay = (a[0] - lat) * 110.57;
        double bx = (b[1] - lng) * kx, by = (b[0] - lat) * 110.57;
        double dx = bx - ax, dy = by - ay;
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    private static String date(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
    }

    private static String results(List<String> items) {
        return "{\"results\":[" + String.join(",", items) + "]}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
