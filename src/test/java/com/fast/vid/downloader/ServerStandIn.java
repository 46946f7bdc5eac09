package com.fast.vid.downloader;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's side of the tests: the server stand-in (stubs/server) started as its own program,
 * the proxy setting that points vidhost.example at it, and the web pages that its links fetch.
 */
class ServerStandIn {
    static final List<String> requests = new CopyOnWriteArrayList<>();
    static int port;
    static File settings;
    static HttpServer web;
    static String page = "";

    static void start() throws Exception {
        if (port == 0) {
            settings = File.createTempFile("server", ".properties");
            settings(1, 1);
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/VidServer.java", "" + port, settings.getPath()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            if (out.readLine() == null) {
                throw new IOException("the server stand-in did not start");
            }
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        requests.add(line);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();

            web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            web.createContext("/", exchange -> {
                boolean asServer = exchange.getRequestURI().getPath().endsWith("fetch.php");
                byte[] body = (asServer ? "{\"status\":true,\"type\":\"Localhost\"}" : page).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream stream = exchange.getResponseBody()) {
                    stream.write(body);
                }
            });
            web.start();
        }
        settings(1, 1);
        proxy(port);
        page = "";
    }

    /** The server's settings: newest and oldest supported version codes; posts on localhost are allowed. */
    static void settings(int newest, int oldest) throws IOException {
        try (OutputStream out = new FileOutputStream(settings)) {
            out.write(("allowed_websites=facebook.com,localhost\nnewest_version_code=" + newest
                    + "\noldest_supported_version_code=" + oldest
                    + "\nupdate_text=Version 2 is out\napp_url=market://details?id=com.fast.vid.downloader\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Points vidhost.example at the given port of this machine. */
    static void proxy(int proxyPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxyPort);
    }

    /** A post on this machine whose page lists the given media as label, src pairs. */
    static String post(String... media) {
        StringBuilder html = new StringBuilder("<html><body><video>");
        for (int i = 0; i < media.length; i += 2) {
            html.append("<source label=\"").append(media[i]).append("\" src=\"").append(media[i + 1]).append("\">");
        }
        page = html.append("</video></body></html>").toString();
        return "http://localhost:" + web.getAddress().getPort() + "/post/1";
    }

    /** Runs the main thread until the condition holds, as the phone would while replies arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idleMainLooper();
        }
    }
}
