package com.fenvitix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Stand-in for the customer-service server's file hosting (the agent avatars and the pictures the
 * user uploads): the JDK's HttpServer on 127.0.0.1, on any free port, started on first use. Its
 * threads are daemons, so it never keeps the JVM alive.
 */
final class LoopbackFiles {
    static final String AVATAR_MAN = "/avatar/man.png";
    static final String AVATAR_AI = "/avatar/ai.png";

    private static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static HttpServer server;

    private LoopbackFiles() {
    }

    /** "http://127.0.0.1:PORT", starting the server when it isn't running yet. */
    static synchronized String baseUrl() {
        if (server == null) {
            start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves bytes at path (e.g. "/files/3.png") and answers its full URL. */
    static String put(String path, byte[] bytes) {
        String base = baseUrl();
        files.put(path, bytes);
        return base + path;
    }

    /** Forgets the uploaded files; the avatars stay. */
    static void clear() {
        files.clear();
    }

    private static void start() {
        try {
            // one solid colour each, so the two avatars are told apart: the agent blue, the bot green
            avatars.put(AVATAR_MAN, png(0xFF1E6FD9));
            avatars.put(AVATAR_AI, png(0xFF2E9E5B));
            final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String path = exchange.getRequestURI().getPath();
                    byte[] body = avatars.containsKey(path) ? avatars.get(path) : files.get(path);
                    if (body == null) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.getResponseHeaders().set("Content-Type", contentType(path));
                        exchange.sendResponseHeaders(200, body.length);
                        OutputStream out = exchange.getResponseBody();
                        out.write(body);
                        out.close();
                    }
                    exchange.close();
                }
            });
            ThreadFactory daemons = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "standin-http");
                    t.setDaemon(true);
                    return t;
                }
            };
            s.setExecutor(Executors.newCachedThreadPool(daemons));
            // the dispatcher thread takes the daemon flag of the thread that starts the server
            Thread starter = daemons.newThread(new Runnable() {
                @Override
                public void run() {
                    s.start();
                }
            });
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("loopback server can't start", e);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    private static byte[] png(int argb) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
