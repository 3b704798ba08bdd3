/*
 * Holds the overlay's settings as public fields whose initial values are the defaults. load()
 * starts from a fresh instance and overwrites only the keys it finds in the JSON file, so a
 * missing file or a missing key keeps that field's default. save() writes every field back in one
 * object, and the two corner methods treat any unknown hudCorner string as the top-left corner.
 */
package dev.launcher.companion;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The overlay's own in-game settings, saved to config/launcher-companion.json. */
public final class CompanionConfig {

    private static final String FILE = "launcher-companion.json";

    // HUD widget: which blocks to show and where. The widget is off by default, its four blocks are on.
    public boolean hud = false;
    public boolean hudCoords = true;
    public boolean hudPing = true;
    public boolean hudArmor = true;
    public boolean hudEffects = true;
    public String hudCorner = "topLeft"; // topLeft / topRight / bottomLeft / bottomRight

    public boolean deathPoints = true;
    public boolean steadyCamera = false;

    // Zoom and its scale.
    public boolean zoom = true;
    public double zoomScale = 0.25;

    // Automatic reconnect after a disconnect.
    public boolean autoReconnect = true;

    public boolean quietGame = false;

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE);
    }

    /**
     * Returns a usable config in every case: no file means all defaults, with nothing written to
     * disk here.
     */
    public static CompanionConfig load() {
        CompanionConfig config = new CompanionConfig();
        Path file = path();
        if (!Files.exists(file)) {
            return config;
        }
        // Keys are read in order, so a failure part way keeps what was read before it: for
        // {"hud":true,"zoomScale":"x","hudCorner":"topRight"} the bad zoomScale throws, giving hud
        // true, zoomScale 0.25 and hudCorner topLeft.
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            config.hud = bool(json, "hud", config.hud);
            config.hudCoords = bool(json, "hudCoords", config.hudCoords);
            config.hudPing = bool(json, "hudPing", config.hudPing);
            config.hudArmor = bool(json, "hudArmor", config.hudArmor);
            config.hudEffects = bool(json, "hudEffects", config.hudEffects);
            config.deathPoints = bool(json, "deathPoints", config.deathPoints);
            config.steadyCamera = bool(json, "steadyCamera", config.steadyCamera);
            config.zoom = bool(json, "zoom", config.zoom);
            config.autoReconnect = bool(json, "autoReconnect", config.autoReconnect);
            config.quietGame = bool(json, "quietGame", config.quietGame);
            // zoomScale is taken as stored, with no range check, so any number in the file reaches
            // the zoom code.
            if (json.has("zoomScale") && json.get("zoomScale").isJsonPrimitive()) {
                config.zoomScale = json.get("zoomScale").getAsDouble();
            }
            if (json.has("hudCorner") && json.get("hudCorner").isJsonPrimitive()) {
                config.hudCorner = json.get("hudCorner").getAsString();
            }
        } catch (IOException | RuntimeException ignored) {
            // A broken config simply comes up with defaults.
        }
        return config;
    }

    public void save() {
        JsonObject json = new JsonObject();
        json.addProperty("hud", hud);
        json.addProperty("hudCoords", hudCoords);
        json.addProperty("hudPing", hudPing);
        json.addProperty("hudArmor", hudArmor);
        json.addProperty("hudEffects", hudEffects);
        json.addProperty("hudCorner", hudCorner);
        json.addProperty("deathPoints", deathPoints);
        json.addProperty("steadyCamera", steadyCamera);
        json.addProperty("zoom", zoom);
        json.addProperty("zoomScale", zoomScale);
        json.addProperty("autoReconnect", autoReconnect);
        json.addProperty("quietGame", quietGame);
        try {
            // The config directory is created first so that writing into a directory that does not
            // exist yet still succeeds.
            Files.createDirectories(path().getParent());
            Files.writeString(path(), json.toString());
        } catch (IOException ignored) {
            // The setting didn't save — this isn't worth the game crashing for.
        }
    }

    /** Cycle the widget corner: top left → top right → bottom right → bottom left. */
    public void nextCorner() {
        // Any value outside the four names, including one loaded from the file, moves to topLeft,
        // which restarts the cycle.
        hudCorner = switch (hudCorner) {
            case "topLeft" -> "topRight";
            case "topRight" -> "bottomRight";
            case "bottomRight" -> "bottomLeft";
            default -> "topLeft";
        };
    }

    public String cornerLabel() {
        // The default branch matches the one in nextCorner, so an unknown corner is shown as top
        // left.
        return switch (hudCorner) {
            case "topRight" -> "справа вверху";
            case "bottomRight" -> "справа внизу";
            case "bottomLeft" -> "слева внизу";
            default -> "слева вверху";
        };
    }

    /**
     * A missing key, a JSON null, an object or an array all keep the fallback; only a primitive is
     * converted.
     */
    private static boolean bool(JsonObject json, String key, boolean fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive()
            ? json.get(key).getAsBoolean()
            : fallback;
    }
}
