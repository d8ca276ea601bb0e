import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in for the rail service's two autocomplete addresses, which can't be reached from here.
 * It is not the rail service: it is a small HTTP proxy on this machine that answers those two
 * addresses from rail-service.txt beside it, and 404 for anything else. The app keeps its URLs;
 * the JVM's http.proxyHost and http.proxyPort (set in pom.xml) point its requests here. Surefire
 * starts it as a JUnit listener for every run, the tests and the README's start command alike.
 */
public class RailServiceStub extends RunListener {

    public static HttpServer server;

    @Override
    public void testRunStarted(Description description) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        List<String> data = Files.readAllLines(Paths.get("stubs", "rail-service.txt"), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
    }

    static void answer(HttpExchange exchange, List<String> data) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String section, query;
        if (path.contains("/cercaNumeroTrenoTrenoAutocomplete/")) {
            section = "[trains]";
            query = path.substring(path.lastIndexOf('/') + 1);
        } else if (path.contains("/autocompletaStazione/") && rawQuery != null && rawQuery.startsWith("q=")) {
            section = "[stations]";
            query = rawQuery.substring(2);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        query = URLDecoder.decode(query, "UTF-8").toLowerCase();
        List<String> found = new ArrayList<>();
        boolean inSection = false;
        for (String line : data) {
            if (line.startsWith("["))
                inSection = line.equals(section);
            else if (inSection && line.toLowerCase().startsWith(query))
                found.add(line);
        }
        byte[] body = String.join("\n", found).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
