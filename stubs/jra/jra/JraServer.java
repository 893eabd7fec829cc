/*
 * Stand-in for the racing association's web site, which can't be reached here: a small HTTP
 * server (JDK only) that serves the calendar pages from a folder by their path, and answers 404
 * for a page it lacks. The app's URLs stay as they are: the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>) send its requests here, and the path of the
 * absolute URL asked for picks the page.
 * By hand: java stubs/jra/jra/JraServer.java stubs/jra/pages 8080
 */
package jra;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class JraServer {

    /** Serves the pages under root on 127.0.0.1:port (0 takes a free port: see getAddress()). */
    public static HttpServer start(final Path root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path page = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(page)) {
                byte[] body = Files.readAllBytes(page);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
