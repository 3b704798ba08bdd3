/*
 * Pushes frames through the shared launcher to the shared game and checks the results in
 * mod().state() and in the kept console output. Each test takes a printed mark first and then
 * waits for a toast that was sent last. The assertions that follow expect the frames sent before
 * it to have been handled by then. The state these tests set, such as username, dnd and the joined
 * server, stays for later tests in the same run.
 */
package dev.launcher.companion;

import static dev.launcher.companion.Game.await;
import static dev.launcher.companion.Game.launcher;
import static dev.launcher.companion.Game.mod;
import static dev.launcher.companion.Game.printedSince;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Frames from the launcher (job 2), do-not-disturb and bad frames. */
class LauncherFramesTest {

    @Test
    void framesFromTheLauncherReachTheGame() throws Exception {
        int printed = Game.printedMark();
        // A ready frame is expected to set the username; no dnd field is given, and dnd is
        // asserted false below.
        launcher.sendLine("{\"t\":\"ready\",\"user\":{\"username\":\"Ann\"}}");
        launcher.sendLine("{\"t\":\"state\",\"friends\":[{\"user\":{\"id\":\"u1\",\"username\":\"Bob\",\"presence\":{\"state\":\"playing\"}}}],"
            + "\"invites\":[],\"channels\":[{\"id\":\"c1\",\"title\":\"One\",\"type\":\"text\"}]}");
        launcher.sendLine("{\"t\":\"chat.message\",\"message\":{\"channelId\":\"c1\",\"author\":{\"username\":\"Bob\"},\"content\":\"hi\"}}");
        launcher.sendLine("{\"t\":\"chat.history\",\"channelId\":\"c1\",\"messages\":[{\"channelId\":\"c1\",\"author\":null,\"content\":\"old\"}]}");
        launcher.sendLine("{\"t\":\"invite.received\",\"invite\":{\"id\":\"i1\",\"from\":{\"username\":\"Bob\"},"
            + "\"server\":{\"name\":\"Bob's\",\"host\":\"127.0.0.1\",\"port\":" + Game.PORT + "}}}");
        launcher.sendLine("{\"t\":\"notification\",\"data\":{\"title\":\"Note\",\"body\":\"text\"}}");
        launcher.sendLine("{\"t\":\"toast\",\"text\":\"from toast\"}");
        launcher.sendLine("{\"t\":\"error\",\"message\":\"from error\"}");
        // A frame of an unknown type is sent in among the valid ones; the error toast after it
        // shows that handling went on.
        launcher.sendLine("{\"t\":\"something.new\"}");
        // The error toast is sent after every frame above, so once it shows, the checks below need
        // no waits of their own.
        await("error toast", () -> printedSince(printed).contains(" — from error"));
        CompanionState state = mod().state();
        assertEquals("Ann", state.username());
        assertFalse(state.dnd());
        // A friend whose presence state is "playing" is expected to appear as "в игре".
        assertEquals(new CompanionState.Friend("u1", "Bob", "в игре", true, ""), state.friends().get(0));
        assertTrue(state.channels().get(0).canWrite());
        // A history line with a null author is expected to show "система" as its author.
        assertEquals(java.util.List.of(new CompanionState.ChatLine("c1", "система", "old")), state.chat("c1"));
        assertEquals(new CompanionState.Invite("i1", "Bob", "Bob's", "127.0.0.1", Game.PORT), state.invites().get(0));
        // The notification is printed as a toast of its title and body.
        assertTrue(printedSince(printed).contains("[Toast] Note — text"));
        assertTrue(printedSince(printed).contains(" — from toast"));

        int mark = Game.mark();
        // One presence update with a state and one with a null presence; the game is expected to
        // answer with a request frame whose "what" is "friends".
        launcher.sendLine("{\"t\":\"presence.updated\",\"userId\":\"u1\",\"presence\":{\"state\":\"online\"}}");
        launcher.sendLine("{\"t\":\"presence.updated\",\"userId\":\"u1\",\"presence\":null}");
        assertEquals("friends", Game.expect(mark, "request").get("what").getAsString());

        // Leaves first, so the connect frame has to make the game join again.
        Game.command("leave");
        launcher.sendLine("{\"t\":\"connect\",\"host\":\"127.0.0.1\",\"port\":" + Game.PORT + "}");
        await("joined", () -> Game.client.method_1558() != null);
    }

    @Test
    void doNotDisturbHoldsBackNotificationsOnly() throws Exception {
        int printed = Game.printedMark();
        // dnd true arrives with ready, so notifications after it are held back while plain toasts
        // still show.
        launcher.sendLine("{\"t\":\"ready\",\"user\":{\"username\":\"Steve\"},\"dnd\":true}");
        launcher.sendLine("{\"t\":\"notification\",\"data\":{\"title\":\"Quiet\",\"body\":\"text\"}}");
        launcher.sendLine("{\"t\":\"toast\",\"text\":\"still shown\"}");
        await("toast", () -> printedSince(printed).contains(" — still shown"));
        // Checked only after the later toast has printed, so the notification has had time to
        // print if it were going to.
        assertFalse(printedSince(printed).contains("[Toast] Quiet"));
        launcher.sendLine("{\"t\":\"ready\",\"user\":{\"username\":\"Steve\"},\"dnd\":false}");
        // dnd is turned off again so later tests do not start with it on.
        await("dnd off", () -> !mod().state().dnd());
    }

    @Test
    void badFramesAreOnlyLogged() throws Exception {
        int printed = Game.printedMark();
        // Sent raw through each connection instead of through sendLine.
        launcher.getConnections().forEach(game -> game.send("{not json"));
        // A chat.message with no message and a frame with no "t" must also be dropped.
        launcher.sendLine("{\"t\":\"chat.message\"}");
        launcher.sendLine("{\"text\":\"no type\"}");
        launcher.sendLine("{\"t\":\"toast\",\"text\":\"after the bad ones\"}");
        // The toast sent after the bad frames shows the game kept reading.
        await("toast", () -> printedSince(printed).contains(" — after the bad ones"));
    }
}
