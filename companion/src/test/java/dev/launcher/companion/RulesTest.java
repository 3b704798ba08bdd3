/*
 * Checks the mod's rules directly, off the game loop: address normalising, loading the config and
 * death files, and chat trimming in CompanionState. The file tests overwrite
 * config/launcher-companion.json and config/launcher-companion-deaths.json in the working
 * directory, the same files Game wrote at start-up. The shared game keeps its config in memory.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules under the jobs: addresses, the config and death files, chat limits. */
class RulesTest {
    private static final Path CONFIG = Path.of("config");

    @Test
    void addressesAreNormalised() {
        // The host is lower-cased and the port is appended after a colon.
        assertEquals("play.host:25566", CompanionMod.normalizeAddress("Play.Host", 25566));
        // With no port given, 25565 is expected to be appended.
        assertEquals("play.host:25565", CompanionMod.normalizeAddress("Play.Host"));
        // A port already in the text is kept: "PLAY.host:25570" becomes "play.host:25570".
        assertEquals("play.host:25570", CompanionMod.normalizeAddress("PLAY.host:25570"));
        // A part after the colon that is not a number stays as host text, and the default port is
        // still appended.
        assertEquals("play.host:x:25565", CompanionMod.normalizeAddress("play.host:x"));
        assertEquals("", CompanionMod.normalizeAddress(""));
        assertEquals("", CompanionMod.normalizeAddress(null));
    }

    @Test
    void configKeepsWhatItReadBeforeABadValue() throws Exception {
        Files.createDirectories(CONFIG);
        Files.writeString(CONFIG.resolve("launcher-companion.json"),
            "{\"hud\":true,\"zoom\":false,\"steadyCamera\":[true],\"zoomScale\":\"big\",\"hudCorner\":\"bottomLeft\"}");
        CompanionConfig config = CompanionConfig.load();
        assertTrue(config.hud);
        assertFalse(config.zoom);
        assertFalse(config.steadyCamera);
        assertEquals(0.25, config.zoomScale);
        assertEquals("topLeft", config.hudCorner);

        // With the closing brace missing the whole file is unreadable, so even hud, which came
        // first, is expected false.
        Files.writeString(CONFIG.resolve("launcher-companion.json"), "{\"hud\":true,\"hudCorner\":\"middle\"");
        config = CompanionConfig.load();
        assertFalse(config.hud);
        // An unknown corner is expected to show the label of topLeft, and nextCorner is expected
        // to go to topLeft.
        config.hudCorner = "middle";
        assertEquals("слева вверху", config.cornerLabel());
        config.nextCorner();
        assertEquals("topLeft", config.hudCorner);
    }

    @Test
    void deathLogKeepsTheNewestThreeAndStartsCleanFromABrokenFile() throws Exception {
        Files.createDirectories(CONFIG);
        // A point with only x is expected to count as a broken file, and load starts with an empty
        // list.
        Files.writeString(CONFIG.resolve("launcher-companion-deaths.json"), "[{\"x\":1}]");
        DeathLog log = DeathLog.load();
        assertEquals(List.of(), log.points());
        // Four points with x from 1 to 4; a fresh load sees them, so each add is expected to save,
        // keeping the newest three, newest first: 4, 3, 2.
        for (int i = 1; i <= 4; i++) log.add(new DeathLog.Point(i, 64, 0, "Край", "", i));
        List<DeathLog.Point> kept = DeathLog.load().points();
        assertEquals(List.of(4, 3, 2), kept.stream().map(DeathLog.Point::x).toList());
        assertEquals("4 64 0 · Край", kept.get(0).describe());
    }

    @Test
    void chatKeepsTheNewestHundredLinesAcrossChannels() {
        CompanionState state = new CompanionState();
        for (int i = 0; i < 120; i++) {
            state.addChatLine(JsonParser.parseString("{\"channelId\":\"a\",\"content\":\"" + i + "\"}").getAsJsonObject());
        }
        assertEquals(100, state.chat("a").size());
        assertEquals("20", state.chat("a").get(0).content());
        JsonArray history = new JsonArray();
        for (int i = 0; i < 10; i++) {
            JsonObject line = JsonParser.parseString("{\"channelId\":\"b\",\"author\":{\"username\":\"Bob\"}}").getAsJsonObject();
            line.addProperty("content", "h" + i);
            history.add(line);
        }
        state.applyHistory("b", history);
        // The same ten history lines applied twice must leave ten in b, not twenty.
        state.applyHistory("b", history);
        assertEquals(10, state.chat("b").size());
        assertEquals("30", state.chat("a").get(0).content());
        // A null channel gives an empty list.
        assertEquals(List.of(), state.chat(null));
    }
}
