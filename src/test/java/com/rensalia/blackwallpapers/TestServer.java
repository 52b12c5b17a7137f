package com.rensalia.blackwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the server stand-in (stubs/server) once per test JVM over a folder of images made here:
 * 3-Nature with img00 to img49, 5-Space with img50 and img51, each newer than the one before and
 * 90 x 160 pixels. Unless -Dwallpapers.server names a server already, the app's VolleySingleton then
 * reads this one's address. Its printed request lines are the log. Test classes that talk to the
 * server extend this class.
 */
public abstract class TestServer {
    private static final String PROCESS = "wallpapers.test.process";
    public static final File FOLDER = new File("target/test-wallpapers");
    private static final File LOG = new File("target/test-server.log");

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    @After
    public void resetAppAfterTest() throws Exception {
        resetApp();
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("wallpapers.server") != null) return;
        makeImages();
        run("0");
    }

    private static void makeImages() throws IOException {
        File nature = new File(FOLDER, "3-Nature");
        File space = new File(FOLDER, "5-Space");
        nature.mkdirs();
        space.mkdirs();
        for (int i = 0; i < 52; i++) {
            File file = new File(i < 50 ? nature : space, String.format("img%02d.png", i));
            BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.getHSBColor(i / 52f, 0.6f, 0.8f));
            graphics.fillRect(0, 0, 90, 160);
            ImageIO.write(image, "png", file);
            file.setLastModified(1_700_000_000_000L + i * 1000L);
        }
    }

    private static void run(String port) throws Exception {
        Files.deleteIfExists(LOG.toPath());
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/WallpaperServer.java", port, FOLDER.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(LOG)).start();
        System.getProperties().put(PROCESS, process);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 30_000;
        String address;
        while ((address = requests().stream().filter(line -> line.startsWith("Listening on ")).findFirst().orElse(null)) == null) {
            if (System.currentTimeMillis() > end || !process.isAlive()) throw new IllegalStateException("server did not start: " + requests());
            Thread.sleep(50);
        }
        System.setProperty("wallpapers.server", address.substring("Listening on ".length()));
    }

    /* Stops the server; restart() brings it back on the same port */
    public static void stop() throws InterruptedException {
        Process process = (Process) System.getProperties().get(PROCESS);
        process.destroy();
        process.waitFor();
    }

    public static void restart() throws Exception {
        run(port());
    }

    private static String port() {
        String server = System.getProperty("wallpapers.server");
        return server.substring(server.lastIndexOf(':') + 1);
    }

    /* An answer that the server gives in place of the stand-in's */
    public interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /* Stops the stand-in and has the handler answer on its port; close() brings the stand-in back */
    public static AutoCloseable replaceServer(Handler handler) throws Exception {
        stop();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port())), 0);
        http.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return () -> {
            http.stop(0);
            restart();
        };
    }

    public static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /* The stand-in's previews answer for img<from> to img<to - 1>, of count in all */
    public static String previews(int from, int to, int count) {
        StringBuilder previews = new StringBuilder();
        for (int i = from; i < to; i++) {
            previews.append(i > from ? "," : "").append(String.format("{\"id\":\"img%02d.png\",\"url\":\"%s/pages/ico_v/img%02d.png\",\"tags\":\"Nature\"}",
                    i, System.getProperty("wallpapers.server"), i));
        }
        return "{\"previews\":[" + previews + "],\"count\":" + count + "}";
    }

    /* The lines the server printed: its address, then one line a request */
    public static List<String> requests() {
        try {
            return LOG.exists() ? Files.readAllLines(LOG.toPath()) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /* Drops the app's singletons, which hold the Application of the test before */
    public static void resetApp() throws Exception {
        for (String[] singleton : new String[][]{{"model.VolleySingleton", "mInstance"}, {"database.AppDatabase", "INSTANCE"}}) {
            Field field = Class.forName("com.rensalia.blackwallpapers." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /* Whether a request after the first `from` log lines had all these query parameters */
    public static boolean requested(int from, String path, String... params) {
        List<String> lines = requests();
        for (String line : lines.subList(Math.min(from, lines.size()), lines.size())) {
            List<String> parts = List.of(line.split("[ ?&]"));
            if (parts.size() > 1 && parts.get(1).equals(path) && parts.containsAll(List.of(params))) return true;
        }
        return false;
    }

    /* Runs the main looper, as the device would, until the condition holds (20 s at most) */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
