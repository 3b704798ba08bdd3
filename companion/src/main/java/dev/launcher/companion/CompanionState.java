/*
 * Holds the companion's data model: own nickname and do-not-disturb mode, friends, invites,
 * channels and recent chat lines, all parsed from Gson JSON payloads. Writers replace the data
 * wholesale (applyState, applyHistory) or change it one entry at a time (addInvite, removeInvite,
 * addChatLine). Readers hand out snapshot copies. Every public method is synchronized on the
 * instance, so readers never see a half-applied payload. updatePresence only raises a refresh
 * flag, and consumeRefreshFlag reads and clears it.
 */
package dev.launcher.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Потокобезопасное состояние компаньона: друзья, приглашения, каналы и чат.
 * Никаких сетевых вызовов отсюда — только модель данных.
 */
public final class CompanionState {

    /** Друг и его присутствие. */
    public record Friend(String id, String username, String presence, boolean playing, String serverHost) {}

    /** Входящее приглашение. */
    public record Invite(String id, String from, String serverName, String host, int port) {}

    /** Канал чата. */
    public record Channel(String id, String title, String type, boolean canWrite) {}

    /** Строка чата. */
    public record ChatLine(String channelId, String author, String content) {}

    /**
     * applyState rebuilds friends, invites and channels from scratch; only invites are also edited
     * one entry at a time.
     */
    private final List<Friend> friends = new ArrayList<>();
    private final List<Invite> invites = new ArrayList<>();
    private final List<Channel> channels = new ArrayList<>();
    /**
     * One list holds the lines of every channel in arrival order; CHAT_LIMIT caps the combined
     * total, not each channel separately.
     */
    private final List<ChatLine> chat = new ArrayList<>();
    /**
     * Stays "" until applyReady runs.
     */
    private String username = "";
    private boolean dnd;

    /** Нужно ли запросить полное состояние заново. */
    private volatile boolean requestRefresh;
    private static final int CHAT_LIMIT = 100;

    /** Кадр готовности: свой ник и режим «не беспокоить». */
    public synchronized void applyReady(JsonObject payload) {
        JsonObject user = payload.getAsJsonObject("user");
        // A user object without "username" leaves the nickname empty; a payload without "user" is
        // not guarded here.
        this.username = user.has("username") ? user.get("username").getAsString() : "";
        // A missing "dnd" key means the mode is off.
        this.dnd = payload.has("dnd") && payload.get("dnd").getAsBoolean();
    }

    /** Полное состояние: свежие друзья, приглашения и каналы. */
    public synchronized void applyState(JsonObject payload) {
        // Clearing first means a section absent from the payload ends up empty instead of keeping
        // stale entries.
        friends.clear();
        invites.clear();
        channels.clear();
        JsonArray friendArray = payload.getAsJsonArray("friends");
        if (friendArray != null) {
            for (JsonElement element : friendArray) {
                JsonObject relation = element.getAsJsonObject();
                // Each friends element is a relation object whose nested "user" object carries the
                // fields parseFriend reads.
                friends.add(parseFriend(relation.getAsJsonObject("user")));
            }
        }
        JsonArray inviteArray = payload.getAsJsonArray("invites");
        if (inviteArray != null) {
            for (JsonElement element : inviteArray) {
                invites.add(parseInvite(element.getAsJsonObject()));
            }
        }
        JsonArray channelArray = payload.getAsJsonArray("channels");
        if (channelArray != null) {
            for (JsonElement element : channelArray) {
                JsonObject channel = element.getAsJsonObject();
                // When "canWrite" is absent, the channel is treated as writable (true).
                channels.add(new Channel(
                        channel.get("id").getAsString(),
                        channel.get("title").getAsString(),
                        channel.get("type").getAsString(),
                        !channel.has("canWrite") || channel.get("canWrite").getAsBoolean()));
            }
        }
    }

    private static Friend parseFriend(JsonObject user) {
        String id = user.get("id").getAsString();
        String username = user.get("username").getAsString();
        boolean playing = false;
        String presence = "не в сети";
        String serverHost = "";
        // Absent or JSON-null presence leaves the "не в сети" defaults. State "playing" with
        // serverHost "a.b" gives presence "a.b"; "playing" without a host gives "в игре"; any
        // other state gives "в лаунчере" with playing false.
        if (user.has("presence") && !user.get("presence").isJsonNull()) {
            JsonObject p = user.getAsJsonObject("presence");
            String state = p.get("state").getAsString();
            playing = "playing".equals(state);
            if (playing) {
                serverHost = p.has("serverHost") ? p.get("serverHost").getAsString() : "";
                presence = serverHost.isEmpty() ? "в игре" : serverHost;
            } else {
                presence = "в лаунчере";
            }
        }
        return new Friend(id, username, presence, playing, serverHost);
    }

    public synchronized void addInvite(JsonObject invite) {
        Invite parsed = parseInvite(invite);
        // Dropping any invite with the same id first makes a re-sent invite replace the old one
        // rather than duplicate it; the new copy goes to the end.
        invites.removeIf(i -> i.id().equals(parsed.id()));
        invites.add(parsed);
    }

    /** Убирает приглашение по id. */
    public synchronized void removeInvite(String id) {
        invites.removeIf(i -> i.id().equals(id));
    }

    public synchronized void addChatLine(JsonObject message) {
        // After the append, lines are trimmed from index 0, so the oldest line goes first whatever
        // its channel: the 101st line evicts the first one stored.
        chat.add(parseLine(message));
        while (chat.size() > CHAT_LIMIT) chat.remove(0);
    }

    /** Заменяет историю канала целиком. */
    public synchronized void applyHistory(String channelId, JsonArray messages) {
        // The channel's old lines are removed and its history is appended at the end. With 30
        // lines of other channels and an 80-line history, the total is 110, so trimming drops the
        // 10 oldest lines of the other channels.
        chat.removeIf(line -> line.channelId().equals(channelId));
        List<ChatLine> fromHistory = new ArrayList<>();
        for (JsonElement entry : messages) {
            fromHistory.add(parseLine(entry.getAsJsonObject()));
        }
        chat.addAll(fromHistory);
        while (chat.size() > CHAT_LIMIT) chat.remove(0);
    }

    private static ChatLine parseLine(JsonObject message) {
        String author = "система";
        if (message.has("author") && !message.get("author").isJsonNull()) {
            // An absent or JSON-null author yields the author "система".
            author = message.getAsJsonObject("author").get("username").getAsString();
        }
        return new ChatLine(
                message.get("channelId").getAsString(),
                author,
                message.get("content").getAsString());
    }

    /** Друг вышел из сети — проще перечитать полный список, чем править его точечно. */
    public synchronized void updatePresence(String userId, boolean online) {
        // Only online == false sets the flag; it then stays set until consumeRefreshFlag reads it.
        if (!online) {
            requestRefresh = true;
        }
    }

    private static Invite parseInvite(JsonObject invite) {
        JsonObject server = invite.getAsJsonObject("server");
        return new Invite(
                invite.get("id").getAsString(),
                invite.getAsJsonObject("from").get("username").getAsString(),
                server.get("name").getAsString(),
                server.get("host").getAsString(),
                server.get("port").getAsInt());
    }

    /** Забирает накопленный флаг и сбрасывает его. */
    public synchronized boolean consumeRefreshFlag() {
        // Reading and clearing under the same lock as updatePresence means each raised flag is
        // reported by exactly one call.
        boolean flag = requestRefresh;
        requestRefresh = false;
        return flag;
    }

    public synchronized List<Friend> friends() {
        // List.copyOf gives an unmodifiable snapshot, so later updates don't show up in a list
        // already handed out.
        return List.copyOf(friends);
    }

    public synchronized List<Invite> invites() {
        return List.copyOf(invites);
    }

    public synchronized List<Channel> channels() {
        return List.copyOf(channels);
    }

    public synchronized List<ChatLine> chat(String channelId) {
        // A null channel id yields an empty list; otherwise the filtered lines keep their stored
        // order, in an unmodifiable list.
        if (channelId == null) return List.of();
        return chat.stream().filter(line -> line.channelId().equals(channelId)).toList();
    }

    public synchronized String username() {
        return username;
    }

    public synchronized boolean dnd() {
        return dnd;
    }
}
