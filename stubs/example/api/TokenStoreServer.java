// Stand-in for the app's push-token store (the placeholder host www.api.example, "/store"), which does not exist:
// a small HTTP server on 127.0.0.1 that takes POST /store with the form body "token=<token>" and keeps each token
// it is sent, in the order received (once each), answering 200; GET /store lists the kept tokens, one a line.
// Anything else is 404, a POST without a token 400. A run starts it with
// `java -cp target/classes example.api.TokenStoreServer 8771 [file]` (the port of the app's token_store_url
// setting; with a file, the tokens are also appended to it); tests start it in-process with start(port).
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public final class TokenStoreServer implements AutoCloseable {

    private final HttpServer server;
    private final Path file;
    private final List<String> tokens = new ArrayList<>();

    private TokenStoreServer(int port, Path file) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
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
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        int status;
        String reply;
        if (!exchange.getRequestURI().getPath().equals("/store")) {
            status = 404;
            reply = "";
        } else if (method.equals("POST")) {
            String token = formValue(new String(body, StandardCharsets.UTF_8), "token");
            if (token == null || token.isEmpty()) {
                status = 400;
                reply = "";
            } else {
                keep(token);
                status = 200;
                reply = "ok\n";
            }
        } else if (method.equals("GET")) {
            status = 200;
            reply = String.join("\n", tokens()) + "\n";
        } else {
            status = 404;
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized void keep(String token) throws IOException {
        if (tokens.contains(token)) return;
        tokens.add(token);
        if (file != null) {
            Files.write(file, (token + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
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
