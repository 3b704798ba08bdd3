/*
 * Checks in-world features of the shared game through its console commands, the HUD drawn into
 * Game.Drawn, and the camera values the camera command prints. Config flags are set directly on
 * mod().config() in memory. Each test sets them back, and puts the game back where later tests
 * expect it, because the game is shared.
 */
package dev.launcher.companion;

import static dev.launcher.companion.Game.await;
import static dev.launcher.companion.Game.client;
import static dev.launcher.companion.Game.command;
import static dev.launcher.companion.Game.mod;
import static dev.launcher.companion.Game.printedSince;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_329;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;

/** Death points (5), HUD widget (10), steady camera (11), zoom (12) and quiet game (13). */
class WorldTest {

    private static String camera() throws Exception {
        int mark = Game.printedMark();
        command("camera");
        // Only the output after the mark is used, cut to start at "> pos"; if "> pos" is missing,
        // indexOf gives -1 and substring throws.
        String out = printedSince(mark);
        return out.substring(out.indexOf("> pos"));
    }

    private static Game.Drawn hud() throws Exception {
        return Game.onGame(() -> {
            Game.Drawn drawn = new Game.Drawn();
            // A new class_329 draws into Drawn on the game thread, so HUD text can be searched
            // like a screen's.
            new class_329().method_1753(drawn, new class_9779());
            return drawn;
        });
    }

    @Test
    void deathIsRecordedOnceOnTheLivingToDeadEdge() throws Exception {
        Game.join();
        command("dim the_nether");
        command("tp 12 40 -7");
        int mark = Game.printedMark();
        int before = mod().deaths().points().size();
        command("kill");
        // The expected description carries coordinates, dimension name and the server.
        String where = "12 40 -7 · Нижний мир · 127.0.0.1:" + Game.PORT;
        await("toast", () -> printedSince(mark).contains("[Toast] Место гибели записано — " + where));
        // Four more ticks pass before counting, so a second record for the same death would show
        // up here.
        Game.ticks(4);
        assertEquals(where, mod().deaths().last().describe());
        // The log keeps at most three points, so the count is one more than before, capped at 3.
        assertEquals(Math.min(3, before + 1), mod().deaths().points().size());
        // The file must start with the new point, newest first.
        assertTrue(Files.readString(Path.of("config/launcher-companion-deaths.json")).startsWith("[{\"x\":12,\"y\":40,\"z\":-7,\"dimension\":\"Нижний мир\""));
        // Respawns and goes back to the overworld so later tests start alive there.
        command("respawn");
        command("dim overworld");
    }

    @Test
    void hudShowsCoordinatesPingArmourAndEffects() throws Exception {
        Game.join();
        Game.closeScreen();
        command("tp 10 70 -5");
        command("armor chest 6 240 200");
        command("armor head 2 165 10");
        command("effect Сила 2 95 good");
        // Waits for a ping above zero so the ping line is drawn with a real value.
        await("ping", () -> client.method_1562().method_2871(client.field_1724.method_5667()).method_2959() > 0);
        Game.Drawn drawn = hud();
        assertTrue(drawn.find("10 70 -5") != null);
        Object[] ping = drawn.find(client.method_1562().method_2871(client.field_1724.method_5667()).method_2959() + " мс");
        assertEquals(0xFFE8C26A, ping[3]);
        assertTrue(drawn.find("броня 8") != null);
        assertEquals(0xFFE07A7A, drawn.find("нагрудник: 16%")[3]);
        // A head piece was given, but no "шлем" line is expected.
        assertNull(drawn.find("шлем"));
        assertEquals(0xFF7FD97F, drawn.find("Сила II 1:3")[3]);

        // With field_1842 true the HUD must draw nothing at all; it is set back at once.
        client.field_1690.field_1842 = true;
        assertTrue(hud().texts.isEmpty());
        client.field_1690.field_1842 = false;
        command("singleplayer");
        // In singleplayer no "0 мс" ping line is expected, while coordinates still show.
        assertNull(hud().find("0 мс"));
        assertTrue(hud().find("0 64 0") != null);
    }

    @Test
    void steadyCameraStopsTheViewBobbingButNotTheHand() throws Exception {
        command("singleplayer");
        mod().config().steadyCamera = true;
        command("walk 200");
        Game.ticks(6);
        String steady = camera();
        // Set back before asserting, so a failure cannot leave steady camera on.
        mod().config().steadyCamera = false;
        Game.ticks(2);
        String bobbing = camera();
        command("walk 0");
        // Steady camera must zero the view bob only; the hand bob keeps moving.
        assertTrue(steady.contains("view bob 0.0000 0.0000"), steady);
        assertFalse(steady.contains("hand bob 0.0000 0.0000"), steady);
        assertFalse(bobbing.contains("view bob 0.0000 0.0000"), bobbing);
    }

    @Test
    void zoomScalesTheFieldOfViewWhileCIsHeld() throws Exception {
        command("singleplayer");
        // keydown alone, not hold, so c stays down across the camera reads; fov 35 is 70 times the
        // 0.5 zoomScale that Game wrote.
        Game.xdotool("keydown", "c");
        Game.ticks(4);
        String zoomed = camera();
        // With a screen open, zoom must not apply even though c is still down: fov 70.
        command("servers");
        Game.ticks(2);
        String overScreen = camera();
        // c is released before any assertion, so a failure does not leave the key held.
        Game.xdotool("keyup", "c");
        Game.closeScreen();
        Game.ticks(2);
        assertTrue(zoomed.contains("fov 35.00"), zoomed);
        assertTrue(overScreen.contains("fov 70.00"), overScreen);
        assertTrue(camera().contains("fov 70.00"));
    }

    @Test
    void quietGameDropsOnlyTheGamesToasts() throws Exception {
        mod().config().quietGame = true;
        int mark = Game.printedMark();
        // The game's toast goes first and the launcher's toast after it, so once the launcher's
        // toast shows, the game's has had its chance.
        command("toast from the game");
        Game.launcher.sendLine("{\"t\":\"toast\",\"text\":\"from the launcher\"}");
        await("mod toast", () -> printedSince(mark).contains(" — from the launcher"));
        // Set back before asserting, so a failure does not leave the game quiet.
        mod().config().quietGame = false;
        assertFalse(printedSince(mark).contains("[Toast] Minecraft — from the game"));
        command("toast shown again");
        await("game toast", () -> printedSince(mark).contains("[Toast] Minecraft — shown again"));
    }
}
