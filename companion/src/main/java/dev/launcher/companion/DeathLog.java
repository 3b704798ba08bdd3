/*
 * Keeps the player's three most recent death points, newest first, and persists them as a JSON
 * array in the loader's config directory. load rebuilds the list from that file, add prepends a
 * point, trims the list and rewrites the whole file, and points and last read it under the same
 * lock.
 */
package dev.launcher.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Точки, где игрок умирал. Храним последние три.
 */
public final class DeathLog {

    /**
     * A file entry without "server" loads as an empty string, and one without "at" loads as 0.
     */
    public record Point(int x, int y, int z, String dimension, String server, long at) {
        public String coords() {
            return x + " " + y + " " + z;
        }

        public String describe() {
            // Point x 10, y 64, z -5 with dimension d and an empty server gives "10 64 -5 · d"; a
            // non-empty server adds one more " · server" segment.
            return coords() + " · " + dimension + (server.isEmpty() ? "" : " · " + server);
        }
    }

    private static final String FILE = "launcher-companion-deaths.json";
    private static final int LIMIT = 3;

    /** Файл лежит в папке конфигов. */
    private static Path path() {
        // The path is resolved on every call, so load and save always use the current config
        // directory.
        return FabricLoader.getInstance().getConfigDir().resolve(FILE);
    }

    private final List<Point> points = new ArrayList<>();

    public static DeathLog load() {
        DeathLog log = new DeathLog();
        Path file = path();
        // Without a file the log starts empty, and nothing is written until the first add.
        if (!Files.exists(file)) return log;
        try {
            JsonArray array = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject point = element.getAsJsonObject();
                log.points.add(new Point(
                        point.get("x").getAsInt(),
                        point.get("y").getAsInt(),
                        point.get("z").getAsInt(),
                        point.get("dimension").getAsString(),
                        point.has("server") ? point.get("server").getAsString() : "",
                        point.has("at") ? point.get("at").getAsLong() : 0L));
            }
        } catch (IOException | RuntimeException ignored) {
            // Битый файл не должен валить игру. Начнём чистым списком и перезапишем при следующем добавлении.
            log.points.clear();
        }
        return log;
    }

    public synchronized void add(Point point) {
        // The newest point goes to index 0, so trimming from the end drops the oldest. With three
        // stored, a fourth push discards the earliest.
        points.add(0, point);
        while (points.size() > LIMIT) points.remove(points.size() - 1);
        // save runs inside the synchronized add, so the file always holds the list exactly as
        // trimmed.
        save();
    }

    public synchronized List<Point> points() {
        return List.copyOf(points);
    }

    public synchronized Point last() {
        // Returns null when no death has been recorded.
        return points.isEmpty() ? null : points.get(0);
    }

    private void save() {
        JsonArray array = new JsonArray();
        for (Point point : points) {
            JsonObject node = new JsonObject();
            node.addProperty("x", point.x());
            node.addProperty("y", point.y());
            node.addProperty("z", point.z());
            node.addProperty("dimension", point.dimension());
            node.addProperty("server", point.server());
            node.addProperty("at", point.at());
            array.add(node);
        }
        try {
            Files.createDirectories(path().getParent());
            // Replaces the file with the full array as compact JSON.
            Files.writeString(path(), array.toString());
        } catch (IOException ignored) {
            // Ошибку записи пропускаем: файл перезапишется при следующем добавлении.
        }
    }
}
