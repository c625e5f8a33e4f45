// Stand-in for the AppRTC room server the in-call screen joins (the app's room server setting,
// pref_room_server_url_default http://localhost:8080), which can't be had here: a small HTTP server on 127.0.0.1
// keeping each room's members, two at most. POST /join/<room> adds a member and answers
// {"result":"SUCCESS","params":{"room_id":…,"client_id":…,"is_initiator":"true"|"false"}}, the first to join
// being the initiator; a third is answered {"result":"FULL"}. POST /leave/<room>/<client_id> removes that member
// and answers {"result":"SUCCESS"}. Anything else is 404. There is no signalling: the media path is the WebRTC
// stand-in. A run starts it with `java -cp target/classes org.appspot.apprtc.RoomServer 8080`; tests start it
// in-process with start(port).
package org.appspot.apprtc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RoomServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, List<String>> rooms = new HashMap<>();
    private int lastClientId;

    private RoomServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Listens on 127.0.0.1:port until close(). */
    public static RoomServer start(int port) throws IOException {
        return new RoomServer(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Room server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** The client ids in the room, the initiator first. */
    public synchronized List<String> members(String roomId) {
        List<String> members = rooms.get(roomId);
        return members == null ? new ArrayList<>() : new ArrayList<>(members);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String reply = null;
        if (exchange.getRequestMethod().equals("POST")) {
            if (path.length == 3 && path[1].equals("join")) {
                reply = join(path[2]);
            } else if (path.length == 4 && path[1].equals("leave")) {
                reply = leave(path[2], path[3]);
            }
        }
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String join(String roomId) {
        List<String> members = rooms.computeIfAbsent(roomId, r -> new ArrayList<>());
        if (members.size() >= 2) {
            return "{\"result\":\"FULL\"}";
        }
        String clientId = Integer.toString(++lastClientId);
        members.add(clientId);
        return "{\"result\":\"SUCCESS\",\"params\":{\"room_id\":\"" + roomId + "\",\"client_id\":\"" + clientId
                + "\",\"is_initiator\":\"" + (members.size() == 1) + "\"}}";
    }

    private synchronized String leave(String roomId, String clientId) {
        List<String> members = rooms.get(roomId);
        if (members != null && members.remove(clientId) && members.isEmpty()) {
            rooms.remove(roomId);
        }
        return "{\"result\":\"SUCCESS\"}";
    }
}
