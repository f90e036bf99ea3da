/*
 * Runs a market server for the whole JUnit run and lets single tests swap it for a fixed-answer
 * HTTP server. The listener starts MarketServer on the port in the http.proxyPort system property
 * when the run starts and stops it when the run ends. Replaced opens a server on a free loopback
 * port and points http.proxyPort at it, so the app's HTTP calls reach that server until close puts
 * the old value back. Each close restores the value read at construction, so instances must be
 * closed in reverse order of creation, as try-with-resources does.
 */
package hi.hhcoco15914.com.lanmaomarket;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import market.MarketServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the market server stand-in once for the whole test run, at the port that the pom's proxy
 * setting points the app's server addresses at.
 */
public class MarketStandIn extends RunListener {
    private MarketServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        // The port is read when the run starts, before any Replaced has changed the property.
        server = MarketServer.start(Integer.getInteger("http.proxyPort"));
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop();
    }

    /**
     * Until closed, the app's server addresses reach this server in the stand-in's place: it answers
     * every call with the given status and text, as a failing server does, and keeps the last form.
     */
    static final class Replaced implements AutoCloseable {
        /**
         * Read before the constructor changes the property, so close can restore the value that
         * was in effect at creation.
         */
        private final String port = System.getProperty("http.proxyPort");
        private final HttpServer server;
        /**
         * Marked volatile because the handler writes it on the HTTP server's thread while the test
         * thread reads it.
         */
        volatile String form;

        Replaced(int status, String reply) throws IOException {
            // Port 0 asks the system for any free port, which is read back below.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The whole body is URL-decoded as one string, so a form such as sum=2040&a=b
                // keeps its & separators and callers can split on them.
                form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                // The length sent is the UTF-8 byte count rather than the character count, because
                // Chinese replies take several bytes per character.
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }

        @Override
        public void close() {
            // System.setProperty throws on a null value, so this relies on the property having
            // been set when the instance was built.
            System.setProperty("http.proxyPort", port);
            // A delay of 0 stops the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }
}
