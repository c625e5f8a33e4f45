// Stand-in for the Google Maps Directions web service (maps.googleapis.com/maps/api/directions/json), which
// can't be reached here: a small HTTP server on 127.0.0.1 that answers GET .../directions/json?origin=lat,lng
// &destination=lat,lng with one route of one straight leg from origin to destination, in the service's JSON
// shape (routes[].legs[] with distance, duration, start/end_location and steps[] with an encoded polyline).
// The distance is the great-circle distance; the duration is that distance at 40 km/h. Other query
// parameters (avoid, optimizeWaypoints, key) are read and not checked. A run starts it with
// `java -cp target/classes com.google.maps.api.directions.DirectionsServer 8765` (the port of the
// app's directions_api_base setting); tests start it in-process with start(port).
package com.google.maps.api.directions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DirectionsServer implements AutoCloseable {

    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double SPEED_M_PER_S = 40000.0 / 3600.0;

    private final ServerSocket socket;

    private DirectionsServer(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(this::serve, "directions-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on 127.0.0.1:port until close(). */
    public static DirectionsServer start(int port) throws IOException {
        return new DirectionsServer(port);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Directions server on 127.0.0.1:" + (args.length > 0 ? args[0] : "8765"));
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away: go on with the next one
            }
        }
    }

    /**
     * Reads the request itself: the app's query has a raw '|' (avoid=tolls|highways|ferries), which the JDK's
     * com.sun.net.httpserver refuses as an invalid URI, while the real service takes it.
     */
    private static void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not needed
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        int status = 200;
        String body;
        if (parts.length < 2 || !parts[0].equals("GET") || !parts[1].split("\\?")[0].endsWith("/directions/json")) {
            status = 404;
            body = "{\"status\":\"NOT_FOUND\"}";
        } else {
            int q = parts[1].indexOf('?');
            body = route(query(q < 0 ? "" : parts[1].substring(q + 1)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The answer for one origin and destination; INVALID_REQUEST when either is missing or not "lat,lng". */
    static String route(Map<String, String> params) {
        double[] from = latLng(params.get("origin"));
        double[] to = latLng(params.get("destination"));
        if (from == null || to == null) {
            return "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}";
        }
        long meters = Math.round(distance(from, to));
        long seconds = Math.round(meters / SPEED_M_PER_S);
        String distance = "{\"text\":\"" + distanceText(meters) + "\",\"value\":" + meters + "}";
        String duration = "{\"text\":\"" + durationText(seconds) + "\",\"value\":" + seconds + "}";
        String start = location(from);
        String end = location(to);
        String line = "{\"points\":\"" + jsonEscape(encode(from, to)) + "\"}";
        String step = "{\"distance\":" + distance + ",\"duration\":" + duration + ",\"start_location\":" + start
                + ",\"end_location\":" + end + ",\"polyline\":" + line + ",\"travel_mode\":\"DRIVING\"}";
        String leg = "{\"distance\":" + distance + ",\"duration\":" + duration + ",\"start_location\":" + start
                + ",\"end_location\":" + end + ",\"steps\":[" + step + "]}";
        return "{\"routes\":[{\"legs\":[" + leg + "],\"overview_polyline\":" + line + ",\"summary\":\"\"}],\"status\":\"OK\"}";
    }

    private static double[] latLng(String text) {
        try {
            String[] p = text.split(",");
            double lat = Double.parseDouble(p[0].trim());
            double lng = Double.parseDouble(p[1].trim());
            return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Haversine distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String distanceText(long meters) {
        return meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes %= 60;
        String m = minutes + (minutes == 1 ? " min" : " mins");
        return hours == 0 ? m : hours + (hours == 1 ? " hour " : " hours ") + m;
    }

    private static String location(double[] p) {
        return String.format(Locale.US, "{\"lat\":%.7f,\"lng\":%.7f}", p[0], p[1]);
    }

    /** The encoded-polyline form of the points: each value in 1e-5 degrees as a delta from the previous one. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String jsonEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
