package net.brivaria.myuaevisa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend stand-in (stubs/backend.py) on a free port of this machine, fresh for each
 * test, and points the app at it through the myuaevisa.server setting.
 */
public class Backend extends ExternalResource {

    private Process process;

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

    @Override
    public void after() {
        System.clearProperty("myuaevisa.server");
        process.destroy();
    }
}
