package net.brivaria.myuaevisa;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend stand-in (stubs/backend.py) on a free port of this machine, fresh for each
 * test, and points the app at it through the myuaevisa.server setting.
 */
public class Backend extends ExternalResource {

    private Process process;
    private HttpServer server;

    @Override
    public void before() throws Exception {
        process = new ProcessBuilder("python3", "stubs/backend.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("PORT ")) {
            throw new IllegalStateException("the backend stand-in did not start: " + line);
        }
        System.setProperty("myuaevisa.server", "http://127.0.0.1:" + line.substring(5));
    }

    /**
     * From now on the app asks a slow server instead, which answers every request, after 300 ms,
     * with this HTTP status and body.
     */
    public void replyWith(int code, String body) throws Exception {
        stopReplying();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("myuaevisa.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void stopReplying() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Override
    public void after() {
        System.clearProperty("myuaevisa.server");
        process.destroy();
        stopReplying();
    }
}
