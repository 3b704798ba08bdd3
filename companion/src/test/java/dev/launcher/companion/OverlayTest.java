/*
 * Drives the overlay as a player would: real Shift+Tab chords through xdotool, and calls to the
 * open screen's key, char, click and scroll methods on the game thread. Results are read back by
 * drawing the screen into Game.Drawn and searching its texts, and from the frames the shared
 * launcher got after a mark. open() gives each test the same start: joined, no screen, an empty
 * state frame applied, the overlay open on Chat, and two channels in state with Общий drawn.
 */
package dev.launcher.companion;

import static dev.launcher.companion.Game.await;
import static dev.launcher.companion.Game.click;
import static dev.launcher.companion.Game.client;
import static dev.launcher.companion.Game.draw;
import static dev.launcher.companion.Game.key;
import static dev.launcher.companion.Game.launcher;
import static dev.launcher.companion.Game.mod;
import static dev.launcher.companion.Game.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_419;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;

/** The overlay (6) and its Chat (7), Friends (8) and Settings (9) tabs, with the rules under them. */
class OverlayTest {

    /** Opens a fresh overlay on the Chat tab once the launcher's own state has arrived. */
    private static OverlayScreen open() throws Exception {
        Game.join();
        Game.closeScreen();
        // An empty state frame is applied first; the await below waits until there are two
        // channels and Общий is on screen.
        mod().state().applyState(new JsonObject());
        OverlayScreen screen = Game.openOverlay();
        await("state", () -> mod().state().channels().size() == 2 && draw().find("Общий") != null);
        return screen;
    }

    private static List<String> sentChat(int mark) {
        // Only frames after the mark are read, so chat sent by earlier tests is left out; the
        // result is the content of each chat.send frame in order.
        return launcher.frames.subList(mark, launcher.frames.size()).stream()
            .filter(f -> f.get("t").getAsString().equals("chat.send")).map(f -> f.get("content").getAsString()).toList();
    }

    private static void paste(String text) throws Exception {
        Game.onGame(() -> {
            // Sets the text through client.field_1774 on the game thread, then Ctrl+V is pressed
            // as a real key chord.
            client.field_1774.method_1455(text);
            return null;
        });
        Game.hold("ctrl", "v");
    }

    @Test
    void shiftTabOpensAndClosesTheOverlayOnlyWhereItMay() throws Exception {
        // After leaving, the overlay opens over the title screen, and a second Shift+Tab returns
        // to class_442.
        Game.command("leave");
        Game.openOverlay();
        Game.hold("shift", "Tab");
        await("title screen", () -> client.field_1755 instanceof class_442);
        // The overlay must also open from the servers screen and while joined in game.
        Game.command("servers");
        Game.openOverlay();
        Game.join();
        Game.openOverlay();
        Game.hold("shift", "Tab");
        await("closed", () -> client.field_1755 == null);
        Game.onGame(() -> {
            // With a class_419 screen open, Shift+Tab must leave that screen in place.
            client.method_1507(new class_419(null, class_2561.method_43470("-"), class_2561.method_43470("-")));
            return null;
        });
        Game.hold("shift", "Tab");
        // Checked without await, since nothing is meant to change.
        assertTrue(client.field_1755 instanceof class_419);
    }

    @Test
    void chatTabSendsOnlyToWritableChannels() throws Exception {
        int mark = Game.mark();
        open();
        await("history", () -> draw().find("Alex: Всем привет!") != null);
        // Right arrow moves to the next channel, which cannot be written to and shows "писать сюда
        // нельзя".
        key(GLFW_KEY_RIGHT);
        await("news", () -> draw().find("Admin: Сервер обновлён до 1.21") != null);
        assertTrue(draw().find("писать сюда нельзя") != null);
        // "x" and Enter on that channel must send nothing; Backspace then removes the x, and Left
        // goes back to the first channel.
        type("x");
        key(GLFW_KEY_ENTER);
        key(GLFW_KEY_BACKSPACE);
        key(GLFW_KEY_LEFT);
        // Input made only of spaces must not be sent.
        type("   ");
        key(GLFW_KEY_ENTER);
        // "hello!" with one Backspace is expected to be sent as "hello".
        type("hello!");
        key(GLFW_KEY_BACKSPACE);
        key(GLFW_KEY_ENTER);
        await("echo", () -> draw().find("Steve: hello") != null);
        // The newline in the pasted text is expected to be sent as a space: "two lines".
        paste("two\nlines");
        key(GLFW_KEY_ENTER);
        // 502 characters are typed but only 500 are expected to be sent, 499 "a" and one "b", so
        // input stops at 500 characters.
        type("a".repeat(499) + "bcd");
        key(GLFW_KEY_ENTER);
        await("sent", () -> sentChat(mark).size() == 3);
        assertEquals(List.of("hello", "two lines", "a".repeat(499) + "b"), sentChat(mark));
        // Moving to news must have asked the launcher for its history with exactly this frame.
        assertTrue(launcher.frames.subList(mark, launcher.frames.size()).stream().anyMatch(f ->
            f.toString().equals("{\"t\":\"request\",\"what\":\"history\",\"params\":{\"channelId\":\"news\"}}")));
    }

    @Test
    void chatScrollStopsAtTheOldestLine() throws Exception {
        OverlayScreen screen = open();
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 40; i++) lines.append(i == 0 ? "" : ",").append("{\"channelId\":\"general\",\"content\":\"line ").append(i).append("\"}");
        launcher.sendLine("{\"t\":\"chat.history\",\"channelId\":\"general\",\"messages\":[" + lines + "]}");
        await("history", () -> draw().find("система: line 39") != null);
        for (int i = 0; i < 20; i++) Game.onGame(() -> screen.method_25401(0, 0, 0, 1));
        assertEquals("система: line 0", draw().texts.stream().filter(t -> ((String) t[0]).startsWith("система")).findFirst().get()[0]);
        Game.onGame(() -> screen.method_25401(0, 0, 0, -1));
        key(GLFW_KEY_DOWN);
        assertEquals("система: line 6", draw().texts.stream().filter(t -> ((String) t[0]).startsWith("система")).findFirst().get()[0]);
    }

    @Test
    void rejectedMessageComesBackOnlyIntoAnEmptyInput() throws Exception {
        OverlayScreen screen = open();
        int printed = Game.printedMark();
        // This state frame makes news writable with canWrite true.
        launcher.sendLine("{\"t\":\"state\",\"channels\":[{\"id\":\"general\",\"title\":\"Общий\",\"type\":\"text\"},"
            + "{\"id\":\"news\",\"title\":\"Новости\",\"type\":\"text\",\"canWrite\":true}]}");
        key(GLFW_KEY_RIGHT);
        // "_" is read as the input cursor being drawn; news must be selected and writable.
        await("news writable", () -> draw().find("_") != null && draw().find("Новости") != null);
        type("first");
        key(GLFW_KEY_ENTER);
        // After the send is rejected, "first" comes back into the empty input, drawn as "first_".
        await("restored", () -> draw().find("first_") != null);
        // Enter and typing "z" happen in one game-thread task, so "z" is in the input before the
        // second rejection arrives; because of &&, "z" is typed only if method_25404 returns true.
        Game.onGame(() -> screen.method_25404(GLFW_KEY_ENTER, 0, 0) && screen.method_25400('z', 0));
        // Three pieces after the split means the rejection message has been printed twice since
        // the mark.
        await("second rejection", () -> Game.printedSince(printed).split("Сообщение не ушло").length == 3);
        Game.ticks(2);
        // Two ticks later the input must still read "z", since the rejected text comes back only
        // into an empty input.
        assertTrue(draw().find("z_") != null);
    }

    @Test
    void friendsTabAnswersInvitesAndInvitesFriendsHere() throws Exception {
        open();
        click("Друзья");
        await("invite", () -> draw().find("Alex → Выживание у Алекса") != null);
        Game.Drawn drawn = draw();
        for (String row : List.of("Друзья · здесь 1", "Alex — здесь", "Kate — в лаунчере", "Ivan — не в сети")) {
            assertTrue(drawn.find(row) != null, row);
        }
        int mark = Game.mark();
        int printed = Game.printedMark();
        // find picks the first "позвать" drawn; the invite it sends is expected to go to u-kate on
        // PORT.
        click("позвать");
        JsonObject invite = Game.expect(mark, "invite.create");
        assertEquals("u-kate", invite.get("toUserId").getAsString());
        assertEquals(Game.PORT, invite.get("port").getAsInt());
        await("toast", () -> Game.printedSince(printed).contains(" — Приглашение отправлено: Kate"));
        // Accepting answers inv-1, and the game is expected to join a server whose field_3752
        // reads Приглашение.
        click("Зайти");
        assertEquals("inv-1", Game.expect(mark, "invite.answer").get("inviteId").getAsString());
        await("joined from the invite", () -> client.method_1558() != null && client.method_1558().field_3752.equals("Приглашение"));

        // Starts over from a fresh overlay on the Friends tab before a second invite is sent.
        open();
        click("Друзья");
        launcher.sendLine("{\"t\":\"invite.received\",\"invite\":{\"id\":\"i2\",\"from\":{\"username\":\"Kate\"},"
            + "\"server\":{\"name\":\"Мини-игры\",\"host\":\"127.0.0.1\",\"port\":25565}}}");
        await("second invite", () -> draw().find("Kate → Мини-игры") != null);
        int declined = Game.mark();
        click("Отклонить");
        assertEquals("decline", Game.expect(declined, "invite.answer").get("action").getAsString());
        // Declining must also remove the invite from state.
        assertTrue(mod().state().invites().isEmpty());
    }

    @Test
    void settingsSaveAtOnceAndLoadBack() throws Exception {
        OverlayScreen screen = open();
        click("Настройки");
        // The corner button shows the current corner; each click is expected to move to the next
        // corner and save at once, since CompanionConfig.load reads the file: topLeft goes to
        // topRight, and four clicks come back to topLeft.
        click("слева вверху");
        assertEquals("topRight", CompanionConfig.load().hudCorner);
        click("справа вверху");
        click("справа внизу");
        click("слева внизу");
        assertEquals("topLeft", CompanionConfig.load().hudCorner);
        assertTrue(draw().find(mod().deaths().last().describe()) != null);
        click("копировать");
        // Copying is expected to put the last death point's coords on client.field_1774.
        assertEquals(mod().deaths().last().coords(), Game.onGame(() -> client.field_1774.method_1460()));
        // Five scroll steps of -1 are done before the Камера не качается row is looked for.
        for (int i = 0; i < 5; i++) Game.onGame(() -> screen.method_25401(0, 0, 0, -1));
        toggle("Камера не качается");
        assertTrue(CompanionConfig.load().steadyCamera);
        toggle("Камера не качается");
        assertFalse(CompanionConfig.load().steadyCamera);
    }

    private static void toggle(String label) throws Exception {
        Game.Drawn drawn = draw();
        Object[] row = drawn.find(label);
        // Clicks the вкл or выкл text drawn on the same y as the label, so the switch is found by
        // its row; if the label is not drawn, row is null and this throws.
        Game.clickAt(drawn.texts.stream().filter(t -> t[2].equals(row[2]) && List.of("вкл", "выкл").contains(t[0])).findFirst().get());
    }
}
