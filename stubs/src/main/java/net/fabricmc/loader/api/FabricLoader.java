package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;

/**
 * Stand-in of Fabric Loader's FabricLoader: finds every fabric.mod.json on the class path, keeps the
 * mods with their versions, mixin configs and client entrypoints, and gives the game's config folder.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<String> mixinConfigs = new ArrayList<>();
    private final List<String> clientEntrypoints = new ArrayList<>();
    private boolean entrypointsCalled;

    private FabricLoader() {
        // The game and the loader get fixed versions here, while Fabric Loader reads them from the
        // game jar and from its own metadata.
        add("minecraft", "1.21");
        add("fabricloader", "0.16.0");
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** config/ under the game directory, which is the working directory. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("user.dir"), "config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    private void add(String id, String version) {
        mods.put(id, () -> () -> () -> version);
    }

    /** Reads every fabric.mod.json that the class loader sees. */
    public synchronized void discover(ClassLoader loader) throws IOException {
        // Mods are found only on the class path here, while Fabric Loader also loads mod jars from
        // the mods folder.
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject json;
            try (InputStream in = url.openStream()) {
                json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String id = json.get("id").getAsString();
            if (mods.containsKey(id)) continue;
            add(id, json.get("version").getAsString());
            if (json.has("mixins")) {
                for (JsonElement config : json.getAsJsonArray("mixins")) mixinConfigs.add(config.getAsString());
            }
            // Only "client" entrypoints are kept, and each must be a plain class name; Fabric
            // Loader also runs "main" entrypoints before them and accepts object entries with an
            // adapter.
            JsonObject entrypoints = json.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has("client")) {
                for (JsonElement name : entrypoints.getAsJsonArray("client")) clientEntrypoints.add(name.getAsString());
            }
        }
    }

    public synchronized List<String> mixinConfigs() {
        return List.copyOf(mixinConfigs);
    }

    /** Called once the client exists and before its first tick: runs every "client" entrypoint. */
    public synchronized void invokeClientEntrypoints(ClassLoader gameLoader) {
        if (entrypointsCalled) return;
        entrypointsCalled = true;
        for (String name : clientEntrypoints) {
            try {
                ((ClientModInitializer) Class.forName(name, true, gameLoader).getDeclaredConstructor().newInstance())
                    .onInitializeClient();
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Entrypoint " + name + " failed", error);
            }
        }
    }
}
