package com.zendetro.bodogap;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import ir.tapsell.plus.p00;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts a fresh stand-in server (stubs/server/server.js) on a free port, points the
 * app at it, signs a seeded user in, reads the server's state, and waits for replies; also makes
 * the billing stand-in answer paid or unpaid and installs the market app the purchases need.
 */
public class TestServer {
    private final Process process;
    private final int port;

    private TestServer(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    public static TestServer start() throws IOException {
        Process p = new ProcessBuilder("node", "stubs/server/server.js", "0")
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true)
                .start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening ")) {
            System.out.println("[server] " + line);
        }
        if (line == null) {
            p.destroy();
            throw new IOException("the stand-in server did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) System.out.println("[server] " + l);
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return new TestServer(p, Integer.parseInt(line.substring(10).trim()));
    }

    public void close() {
        process.destroy();
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void pointApp() {
        Globals.setServerUrl(url());
    }

    public void signIn(String id) throws Exception {
        JSONObject user = user(id);
        JSONObject login = new JSONObject();
        login.put("userid", id);
        login.put("token", user.getString("token"));
        login.put("phone", user.getString("phone"));
        Globals.setLoginInfo(RuntimeEnvironment.getApplication(), login);
    }

    public JSONObject state() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + "_state").openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        } finally {
            c.disconnect();
        }
    }

    /** Sends a form POST to the server as another client would (test set-up); returns the reply. */
    public String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        } finally {
            c.disconnect();
        }
    }

    /**
     * Points the app at a server that answers every request with body, as a server of another
     * version or a broken proxy might; served counts the requests it answered. Stop it with stop(0).
     */
    public static HttpServer replying(String body, AtomicInteger served) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
            served.incrementAndGet();
        });
        s.start();
        Globals.setServerUrl("http://127.0.0.1:" + s.getAddress().getPort() + "/");
        return s;
    }

    /** The stored record of user id. */
    public JSONObject user(String id) throws Exception {
        return state().getJSONObject("users").getJSONObject(id);
    }

    public static void idleUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within " + ms + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast says text. */
    public static void waitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /** Makes the billing stand-in (p00) answer purchases as paid or unpaid. */
    public static void pay(boolean paid) {
        try {
            Field f = p00.class.getDeclaredField("paid");
            f.setAccessible(true);
            f.set(null, paid);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Installs the market app (Bazaar) that the purchases ask for. */
    public static void installMarket() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.farsitel.bazaar";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }
}
