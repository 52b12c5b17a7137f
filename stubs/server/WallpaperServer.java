// Stand-in for the wallpaper server that the app reads, which cannot be had here. JDK only:
//   java stubs/server/WallpaperServer.java PORT FOLDER      (PORT 0 takes a free port)
// FOLDER holds one subfolder per category named <id>-<Name> with its images; it is read on every
// request. Categories 10 (newest first), 12 (most downloaded first) and 0 (random) span all images.
// Prints the address it listens on, then each request line.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class WallpaperServer {
    private static final int RECENT = 10, POPULAR = 12, RANDOM = 0;

    private final File folder;
    private final Map<String, Integer> served = new ConcurrentHashMap<>();
    private final long seed = new Random().nextLong();

    WallpaperServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        WallpaperServer server = new WallpaperServer(new File(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("Listening on http://localhost:" + http.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/categories")) {
                send(exchange, 200, "application/json", json(categories()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api") && "previews".equals(query.get("action"))) {
                send(exchange, 200, "application/json", previews(exchange, query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api") && "info".equals(query.get("action"))) {
                send(exchange, 200, "application/json", info(query.get("id")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pages/") && path.split("/").length == 4) {
                String[] parts = path.split("/");
                File image = find(parts[3]);
                if (image == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    if (parts[2].equals("orsrc")) served.merge(image.getName(), 1, Integer::sum);
                    send(exchange, 200, Files.probeContentType(image.toPath()), Files.readAllBytes(image.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** [{"id":3,"name":"Nature"},...] sorted by id; folders not named <id>-<Name> are skipped. */
    private List<Map<String, Object>> categories() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File dir : dirs()) {
            Map<String, Object> category = new HashMap<>();
            category.put("id", categoryId(dir));
            category.put("name", dir.getName().substring(dir.getName().indexOf('-') + 1));
            list.add(category);
        }
        return list;
    }

    private String previews(HttpExchange exchange, Map<String, String> query) {
        int category = Integer.parseInt(query.get("category"));
        int page = Integer.parseInt(query.get("page"));
        int limit = Integer.parseInt(query.get("limit"));
        String type = query.get("type");
        List<File> images = new ArrayList<>();
        for (File dir : dirs()) {
            if (category == RECENT || category == POPULAR || category == RANDOM || categoryId(dir) == category) {
                images.addAll(images(dir));
            }
        }
        if (category == RECENT) {
            images.sort(Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName));
        } else if (category == POPULAR) {
            images.sort(Comparator.comparing((File f) -> -served.getOrDefault(f.getName(), 0)).thenComparing(File::getName));
        } else if (category == RANDOM) {
            images.sort(Comparator.comparing(File::getName));
            Collections.shuffle(images, new Random(seed));
        } else {
            images.sort(Comparator.comparing(File::getName));
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<Map<String, Object>> previews = new ArrayList<>();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(images.size(), page * limit); i++) {
            File image = images.get(i);
            Map<String, Object> preview = new HashMap<>();
            preview.put("id", image.getName());
            preview.put("url", base + "/pages/" + type + "/" + image.getName());
            String dir = image.getParentFile().getName();
            preview.put("tags", dir.substring(dir.indexOf('-') + 1));
            previews.add(preview);
        }
        Map<String, Object> paging = new HashMap<>();
        paging.put("page", page);
        paging.put("limit", limit);
        Map<String, Object> answer = new HashMap<>();
        answer.put("previews", previews);
        answer.put("paging", paging);
        answer.put("count", images.size());
        return json(answer);
    }

    private String info(String id) throws IOException {
        File file = find(id);
        BufferedImage image = file == null ? null : ImageIO.read(file);
        if (image == null) return "[]";
        Map<String, Object> size = new HashMap<>();
        size.put("width", String.valueOf(image.getWidth()));
        size.put("height", String.valueOf(image.getHeight()));
        return json(Collections.singletonList(size));
    }

    private List<File> dirs() {
        List<File> dirs = new ArrayList<>();
        File[] files = folder.listFiles();
        for (File dir : files == null ? new File[0] : files) {
            if (dir.isDirectory() && dir.getName().matches("\\d+-.+")) dirs.add(dir);
        }
        dirs.sort(Comparator.comparingInt(WallpaperServer::categoryId));
        return dirs;
    }

    private static int categoryId(File dir) {
        return Integer.parseInt(dir.getName().substring(0, dir.getName().indexOf('-')));
    }

    private static List<File> images(File dir) {
        File[] files = dir.listFiles(File::isFile);
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    private File find(String name) {
        for (File dir : dirs()) {
            File file = new File(dir, name);
            if (!name.contains("/") && !name.startsWith(".") && file.isFile()) return file;
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        } else if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<Object>) value) {
                if (out.length() > 1) out.append(',');
                out.append(json(item));
            }
            return out.append(']').toString();
        } else if (value instanceof Number) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
