/*
 * Runs the game as a separate java process with the tests' classpath and a temporary working
 * directory, feeds it console commands on standard input, and returns everything it printed. The
 * child game gets a launcher only when a bridge file is passed in; the close test starts its own
 * launcher for that. startsWithLauncher checks the shared in-process game from Game instead.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.launcher.LauncherStandIn;

/** Start (job 1) and clean close (job 14); the games here run as their own programs. */
class GameStartTest {

    @Test
    void startsWithoutLauncherAndStillRecordsDeaths(@TempDir Path dir) throws Exception {
        // A null bridge leaves out the bridge property, so this game starts with no launcher at
        // all.
        String out = runGame(dir, null, "singleplayer\nkill\n");
        assertTrue(out.contains("Лаунчер не обнаружен, оверлей отключён"), out);
        assertTrue(out.contains("[Toast] Место гибели записано — 0 64 0 · Обычный мир"), out);
        // The child's working directory is the temporary directory, so its deaths file is written
        // there and not in the shared game's config.
        assertTrue(Files.readString(dir.resolve("config/launcher-companion-deaths.json")).contains("\"x\":0,\"y\":64"));
    }

    @Test
    void startsWithLauncher() throws Exception {
        // Mark 0 searches every frame since the shared game started, so this holds whatever other
        // tests ran first.
        JsonObject hello = Game.expect(0, "hello");
        assertEquals("1.21", hello.get("mcVersion").getAsString());
        assertEquals("0.16.0", hello.get("loaderVersion").getAsString());
        // The launcher answers ready only to the right token.
        Game.await("ready", () -> !Game.mod().state().username().isEmpty());
        // The bridge.json used at start-up is expected to have been deleted by this point.
        assertFalse(Files.exists(Path.of("bridge.json")));
        assertTrue(Game.mod().config().hud);
        assertEquals(0.5, Game.mod().config().zoomScale);
        // This is the death point that Game's static block wrote into the deaths file.
        assertEquals("7 70 -3 · Край", Game.mod().deaths().last().describe());
    }

    @Test
    void closesTheLauncherConnectionWhenTheGameCloses(@TempDir Path dir) throws Exception {
        // A second launcher with its own bridge file, so the child game connects to it and not to
        // the shared one.
        LauncherStandIn launcher = new LauncherStandIn(JsonParser.parseString(Files.readString(Path.of("../../../stubs/launcher-state.json"))).getAsJsonObject());
        launcher.start(dir.resolve("bridge.json"));
        int mark = Game.printedMark();
        String out = runGame(dir, dir.resolve("bridge.json"), "");
        // This launcher prints in this JVM, so the close message is read from Game's kept output,
        // not from the child's; 1000 is the WebSocket normal-closure code.
        Game.await("close", () -> Game.printedSince(mark).contains("Game closed the connection: 1000 game_stopping"));
        assertTrue(out.contains("Оверлей подключён к лаунчеру"), out);
        launcher.stop();
    }

    /** Runs the game as README starts it, types the commands, then quits. */
    private static String runGame(Path dir, Path bridge, String commands) throws Exception {
        // The file.encoding setting makes the child print UTF-8, which is how its Cyrillic output
        // is decoded here.
        List<String> command = new ArrayList<>(List.of("java", "-Dfile.encoding=UTF-8"));
        if (bridge != null) command.add("-Dlauncher.bridge.file=" + bridge);
        // The tests' own classpath, so the child loads the same game and mod classes.
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.launch.GameLauncher"));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // The child runs with no DISPLAY variable.
        builder.environment().remove("DISPLAY");
        Process game = builder.start();
        Writer in = new OutputStreamWriter(game.getOutputStream(), StandardCharsets.UTF_8);
        in.write(commands);
        in.flush();
        // A fixed four-second wait gives the commands time to run before quit is sent.
        Thread.sleep(4000);
        in.write("quit\n");
        in.flush();
        // waitFor returns false on a 30-second timeout and fails the assertion; output is read
        // only after exit, with standard error merged in.
        assertTrue(game.waitFor(30, TimeUnit.SECONDS));
        return new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
