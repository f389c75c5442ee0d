/*
 * Runs as a JUnit RunListener, so testRunStarted and testRunFinished bracket the whole test run.
 * The server field is non-null only when this listener launched a process, and that is the only
 * case in which testRunFinished does anything.
 */
package com.jalnebex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (stubs/StubServer.java) for the test run when nothing answers on
 * port 80 yet, and stops the one it started.
 */
public class StubServerListener extends RunListener {

    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (answers()) {
            return;
        }
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/StubServer.java").inheritIO().start();
        // Polls up to 150 times with 200 ms between tries, about 30 seconds, then lets the tests
        // start even if the port still does not answer.
        for (int i = 0; i < 150 && !answers(); i++) {
            Thread.sleep(200);
        }
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.destroy();
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
