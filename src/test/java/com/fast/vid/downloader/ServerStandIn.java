/*
 * Fixture shared by all test classes through static state, so the costly setup runs once per JVM.
 * The first start() launches the server program, keeps every later line it prints in requests,
 * makes HttpsURLConnection trust the keystore, serves the current page from a local HttpServer and
 * starts the broken server. Every start() call then resets the settings file, the https proxy and
 * the page. Tests change what the app reaches with post(), settings() and proxy(), and wait with
 * waitFor(), which pumps the main looper.
 */
package com.fast.vid.downloader;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The phone's side of the tests: the server stand-in (stubs/server) started as its own program,
 * the proxy setting that points vidhost.example at it, its certificate trusted as the phone trusts
 * the real one, the web pages that its links fetch, and a broken server.
 */
class ServerStandIn {
    /**
     * Written by the reader thread while tests read sizes and sublists, hence the copy-on-write
     * list.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Zero until the first start(), which is what makes that setup run only once.
     */
    static int port;
    static File settings;
    static HttpServer web;
    static ServerSocket broken;
    /**
     * Read on every request by the web handler, so post() changes the reply with no restart.
     */
    static String page = "";

    static void start() throws Exception {
        if (port == 0) {
            settings = File.createTempFile("server", ".properties");
            // Asks the system for a free port and closes the socket so the server process can bind
            // it.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            String keystore = "target/vidserver.p12";
            char[] password = "vidserver".toCharArray();
            // Runs the server program as a source file with the current JVM's java, passing its
            // port, settings file and keystore path.
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/VidServer.java", "" + port, settings.getPath(), keystore).redirectErrorStream(true).start();
            // Destroys the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            // Blocks until the server prints its first line; end of stream here means the process
            // has already exited.
            if (out.readLine() == null) {
                throw new IOException("the server stand-in did not start");
            }
            // Drains the rest of the output into requests. This also keeps the process from
            // stalling on a full pipe, and being a daemon thread it does not hold the JVM open.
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

            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trusting the same keystore makes the server's certificate verify, as a real one
            // would on the phone.
            trust.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            // Applies to every HttpsURLConnection opened afterwards in this JVM.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

            // Port 0 gives a free port on loopback; post() reads it back into the link.
            web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            web.createContext("/", exchange -> {
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream stream = exchange.getResponseBody()) {
                    stream.write(body);
                }
            });
            web.start();

            // A server of vidhost.example whose link reply says status true and lists no media.
            broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            byte[] reply = "{\"status\":true,\"type\":\"Localhost\"}".getBytes(StandardCharsets.US_ASCII);
            Thread brokenServer = new Thread(() -> {
                while (true) {
                    // Each connection is handled as an HTTPS proxy would be. The CONNECT head is
                    // read and answered, then the same socket is wrapped in TLS as the server
                    // side. The request head is read, and the fixed reply is sent before closing.
                    // Any IOException ends only that connection.
                    try (Socket proxied = broken.accept()) {
                        head(proxied.getInputStream());
                        proxied.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        // autoClose is false, and setUseClientMode(false) makes this end answer
                        // the handshake with the keystore's certificate.
                        SSLSocket https = (SSLSocket) tls.getSocketFactory().createSocket(proxied, "vidhost.example", 443, false);
                        https.setUseClientMode(false);
                        head(https.getInputStream());
                        https.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        https.getOutputStream().write(reply);
                        https.close();
                    } catch (IOException ignored) {
                    }
                }
            });
            brokenServer.setDaemon(true);
            brokenServer.start();
        }
        // Resetting these on every call keeps one test's settings, proxy or page from leaking into
        // the next.
        settings(1, 1);
        proxy(port);
        page = "";
    }

    /** The server's settings: newest and oldest supported version codes; posts on localhost are allowed. */
    static void settings(int newest, int oldest) throws IOException {
        try (OutputStream out = new FileOutputStream(settings)) {
            // localhost is allowed so that post() links are accepted; the update text and app_url
            // are what the update tests assert.
            out.write(("allowed_websites=facebook.com,localhost\nnewest_version_code=" + newest
                    + "\noldest_supported_version_code=" + oldest
                    + "\nupdate_text=Version 2 is out\napp_url=market://details?id=com.fast.vid.downloader\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Points https://vidhost.example at the given port of this machine. */
    static void proxy(int proxyPort) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + proxyPort);
    }

    /** Reads a request's line and headers. */
    static void head(InputStream in) throws IOException {
        // matched counts how much of CRLFCRLF has been seen; a stray '\r' restarts at 1. For
        // example, "\r\n\r\r\n\r\n" reaches 3, drops to 1 on the second '\r', then reaches 4.
        for (int matched = 0; matched < 4; ) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("the request ended early");
            }
            matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
    }

    /** A post on this machine whose page lists the given media as label, src pairs. */
    static String post(String... media) {
        StringBuilder html = new StringBuilder("<html><body><video>");
        // Arguments go in label, src pairs, so an odd count makes media[i + 1] throw. post("GIF",
        // "/media/cat.gif") gives one source tag.
        for (int i = 0; i < media.length; i += 2) {
            html.append("<source label=\"").append(media[i]).append("\" src=\"").append(media[i + 1]).append("\">");
        }
        page = html.append("</video></body></html>").toString();
        // The handler serves the same page on every path, so the /post/1 path only has to look
        // like a post.
        return "http://localhost:" + web.getAddress().getPort() + "/post/1";
    }

    /** Runs the main thread until the condition holds, as the phone would while replies arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds. The condition is checked before each 20 ms sleep, and
        // idleMainLooper runs the main-thread tasks posted meanwhile.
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
