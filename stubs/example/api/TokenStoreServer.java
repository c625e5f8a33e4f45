// Stand-in for the app's push-token store (the placeholder host www.api.example, "/store"), which does not exist:
// a small HTTP server on 127.0.0.1 that takes POST /store with the form body "token=<token>" and keeps each token
// it is sent, in the order received (once each), answering 200; GET /store lists the kept tokens, one a line.
// Anything else is 404, a POST without a token 400. A run starts it with
// `java -cp target/classes example.api.TokenStoreServer 8771 [file]` (the port of the app's token_store_url
// setting; with a file, the tokens are also appended to it); tests start it in-process with start(port).
package example.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TokenStoreServer implements AutoCloseable {

    private final ServerSocket socket;
    private final Path file;
    private final List<String> tokens = new ArrayList<>();

    private TokenStoreServer(int port, Path file) throws IOException {
        this.file = file;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(this::serve, "token-store-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on 127.0.0.1:port until close(), keeping the tokens in memory. */
    public static TokenStoreServer start(int port) throws IOException {
        return new TokenStoreServer(port, null);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8771;
        new TokenStoreServer(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Token store on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** The tokens received so far, oldest first. */
    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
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
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String path = parts.length > 1 ? parts[1].split("\\?")[0] : "";
        int status;
        String reply;
        if (!path.equals("/store")) {
            status = 404;
            reply = "";
        } else if (parts[0].equals("POST")) {
            String token = formValue(new String(body, StandardCharsets.UTF_8), "token");
            if (token == null || token.isEmpty()) {
                status = 400;
                reply = "";
            } else {
                keep(token);
                status = 200;
                reply = "ok\n";
            }
        } else if (parts[0].equals("GET")) {
            status = 200;
            reply = String.join("\n", tokens()) + "\n";
        } else {
            status = 404;
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 400 ? " Bad Request" : " Not Found") + "\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private synchronized void keep(String token) throws IOException {
        if (tokens.contains(token)) return;
        tokens.add(token);
        if (file != null) {
            Files.write(file, (token + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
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

    private static String formValue(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
