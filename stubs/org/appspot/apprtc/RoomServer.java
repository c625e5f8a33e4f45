// Stand-in for the AppRTC room server the in-call screen joins (the app's room server setting,
// pref_room_server_url_default http://localhost:8080), which can't be had here: a small HTTP server on 127.0.0.1
// keeping each room's members, two at most. POST /join/<room> adds a member and answers
// {"result":"SUCCESS","params":{"room_id":…,"client_id":…,"is_initiator":"true"|"false"}}, the first to join
// being the initiator; a third is answered {"result":"FULL"}. POST /leave/<room>/<client_id> removes that member
// and answers {"result":"SUCCESS"}. Anything else is 404. There is no signalling: the media path is the WebRTC
// stand-in. A run starts it with `java -cp target/classes org.appspot.apprtc.RoomServer 8080`; tests start it
// in-process with start(port).
package org.appspot.apprtc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RoomServer implements AutoCloseable {

    private final ServerSocket socket;
    private final Map<String, List<String>> rooms = new HashMap<>();
    private int lastClientId;

    private RoomServer(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(this::serve, "room-server");
        accept.setDaemon(true);
        accept.start();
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

    private void answer(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String requestLine = line(in);
        int length = 0;
        for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        for (int skipped = 0; skipped < length && in.read() != -1; skipped++) {
            // the body carries nothing the server needs
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String[] path = parts.length > 1 ? parts[1].split("\\?")[0].split("/") : new String[0];
        String reply = null;
        if (parts.length > 1 && parts[0].equals("POST")) {
            if (path.length == 3 && path[1].equals("join")) {
                reply = join(path[2]);
            } else if (path.length == 4 && path[1].equals("leave")) {
                reply = leave(path[2], path[3]);
            }
        }
        int status = reply == null ? 404 : 200;
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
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

    /** One CRLF- or LF-ended line of the request head, or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') buf.write(c);
        }
        return c == -1 && buf.size() == 0 ? null : buf.toString("ISO-8859-1");
    }
}
