// Stand-in for the diagnose server that receives the SDK's diagnose reports: listens on loopback,
// keeps and prints each accepted upload and answers 200; any other request gets 400.
package diagnose.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiagnoseServer {
    private final HttpServer server;
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();

    /** Starts listening on the given loopback port; 0 picks a free one. */
    public DiagnoseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/diagnose";
    }

    /** The accepted uploads, in the order they came. */
    public List<JSONObject> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject upload = new JSONObject(body);
                if (!upload.getString("report_type").isEmpty() && upload.optJSONArray("data") != null) {
                    received.add(upload);
                    System.out.println("diagnose server received: " + body);
                    status = 200;
                }
            }
        } catch (Exception e) {
            // A body that is not such a JSON object keeps the 400.
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
