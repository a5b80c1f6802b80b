/*
 * Lets tests serve canned files over real HTTP on the loopback interface, with each request
 * handled on a pooled thread. Tests put bodies before the client asks, may call stallAfter to hold
 * downloads midway, and read the recorded headers afterward; close releases stalled handlers
 * before stopping.
 */
package com.valvovel.music.classique_zaman_mp3;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Test HTTP server on the loopback address (port 0): serves the bytes put under a path (404
 * otherwise) and records each request's headers. stallAfter holds every body after that many
 * bytes until the returned latch is counted down.
 */
final class LoopbackServer implements AutoCloseable {

    /**
     * Written by handler threads and read by the test thread, hence a copy-on-write list.
     */
    final List<Headers> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    /**
     * Together with the zero-count latch below, this default makes every body go out whole with no
     * wait.
     */
    private volatile int stallAfter = Integer.MAX_VALUE;
    private volatile CountDownLatch resume = new CountDownLatch(0);

    private LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 asks for
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestHeaders());
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", types.get(path));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // With a 1000-byte body after stallAfter(200), 200 bytes are written and flushed
                // so the client receives them, the handler waits, and then the other 800 follow.
                // By default head is 1000 and the second write is empty.
                int head = Math.min(stallAfter, body.length);
                out.write(body, 0, head);
                out.flush();
                // Waits at most 10 seconds, then sends the rest whether or not the latch was
                // counted down.
                resume.await(10, TimeUnit.SECONDS);
                out.write(body, head, body.length - head);
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        server.start();
    }

    static LoopbackServer start() throws IOException {
        return new LoopbackServer();
    }

    String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + path;
    }

    /**
     * Neither argument may be null, since ConcurrentHashMap rejects null values.
     */
    void put(String path, byte[] body, String contentType) {
        bodies.put(path, body);
        types.put(path, contentType);
    }

    CountDownLatch stallAfter(int bytes) {
        // The latch is set before the byte count, so a handler that sees the new count also sees
        // the new latch. The stall applies to every later request until another call.
        resume = new CountDownLatch(1);
        stallAfter = bytes;
        return resume;
    }

    @Override
    public void close() {
        // Releases any handler waiting on the latch, then stops the server without delay and
        // interrupts the pool threads.
        resume.countDown();
        server.stop(0);
        executor.shutdownNow();
    }
}
