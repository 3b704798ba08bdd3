/*
 * Checks the server.joined and server.left frames the mod sends, that bridge frames sent from two
 * threads at once all arrive, and that the mod rejoins after its server closes. Both tests leave
 * the shared game joined.
 */
package dev.launcher.companion;

import static dev.launcher.companion.Game.await;
import static dev.launcher.companion.Game.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;

import net.minecraft.class_419;

import org.junit.jupiter.api.Test;

import stubs.server.ServerStandIn;

/** Server tracking (job 3) and auto-reconnect (job 4). */
class ServerTest {

    @Test
    void joiningAndLeavingAServerIsReported() throws Exception {
        Game.command("leave");
        await("left", () -> Game.mod().currentServer() == null);
        int mark = Game.mark();
        Game.join();
        JsonObject joined = Game.expect(mark, "server.joined");
        assertEquals("127.0.0.1", joined.get("host").getAsString());
        assertEquals(Game.PORT, joined.get("port").getAsInt());
        assertEquals("127.0.0.1:" + Game.PORT, Game.mod().currentServer());
        mark = Game.mark();
        Game.command("leave");
        Game.expect(mark, "server.left");

        // Frames sent from two threads at once, one send still pending as the next starts, all arrive.
        int sent = Game.mark() + 100;
        CountDownLatch started = new CountDownLatch(1);
        client.execute(() -> {
            started.countDown();
            for (int i = 0; i < 50; i++) Game.mod().bridge().serverLeft();
        });
        // The latch makes the game-thread loop start before this loop, so the two senders overlap.
        started.await();
        for (int i = 0; i < 50; i++) Game.mod().bridge().requestState("friends");
        // Waits for exact equality, so if a frame is lost the wait times out.
        await("every frame", () -> Game.mark() == sent);
    }

    @Test
    void reconnectsAfterTheServerCloses() throws Exception {
        Game.join();
        int printed = Game.printedMark();
        // Closing the server is expected to drop the game to a class_419 screen.
        Game.server.close();
        await("disconnected", () -> client.field_1755 instanceof class_419);
        // A new server on the same port; the mod is expected to rejoin by itself and show a toast
        // naming the server.
        Game.server = new ServerStandIn(Game.PORT, 150);
        await("back on the server", () -> client.method_1558() != null);
        assertTrue(Game.printedSince(printed).contains("[Toast] Возвращаюсь на сервер — 127.0.0.1:" + Game.PORT));
    }
}
