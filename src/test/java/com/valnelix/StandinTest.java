package com.valnelix;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandinServer;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in server with the built plugin classes in a fresh folder for each test,
 * and drives it with console lines.
 */
public abstract class StandinTest {

    private static final File PLUGIN = new File(System.getProperty("standin.plugin", "target/classes"));

    @TempDir
    protected File dir;
    protected StandinServer server;

    @BeforeEach
    void startServer() {
        server = StandinServer.start(PLUGIN, dir);
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs console lines and returns what they printed, one string. */
    protected String run(String... lines) {
        return String.join("\n", server.run(lines));
    }

    /** Stops the server and starts it again on the same folder. */
    protected void restart() {
        server.stop();
        server = StandinServer.start(PLUGIN, dir);
    }

    protected static void assertHas(String out, String expected) {
        assertTrue(out.contains(expected), () -> "expected \"" + expected + "\" in:\n" + out);
    }

    protected static void assertLacks(String out, String unexpected) {
        assertTrue(!out.contains(unexpected), () -> "did not expect \"" + unexpected + "\" in:\n" + out);
    }
}
