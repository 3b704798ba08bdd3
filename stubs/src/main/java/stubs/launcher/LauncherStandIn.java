package stubs.launcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in of the launcher's bridge. Serves a WebSocket on loopback, writes the connection file
 * (port, token) for the game, refuses a hello with a wrong token, answers from its state file (user,
 * do-not-disturb, friends, invites, channels, messages), and sends every line typed on its standard
 * input to the game as one frame.
 */
public class LauncherStandIn extends WebSocketServer {
    private final String token = HexFormat.of().formatHex(new SecureRandom().generateSeed(16));
    private final JsonObject state;
    private final Set<WebSocket> games = ConcurrentHashMap.newKeySet();
    private final CountDownLatch started = new CountDownLatch(1);

    public LauncherStandIn(JsonObject state) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        LauncherStandIn launcher = new LauncherStandIn(JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject());
        launcher.start(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) launcher.sendLine(line.trim());
        }
        launcher.stop();
    }

    /** Starts listening on a free loopback port and writes the connection file. */
    public void start(Path connectionFile) throws Exception {
        start();
        started.await();
        JsonObject connection = new JsonObject();
        connection.addProperty("port", getPort());
        connection.addProperty("token", token);
        Files.writeString(connectionFile, connection.toString());
        System.out.println("Connection file " + connectionFile.toAbsolutePath() + " (port " + getPort() + ")");
    }

    /** Sends a typed line to the game as it is; a line that isn't JSON is refused. */
    public void sendLine(String line) {
        try {
            JsonParser.parseString(line).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException error) {
            System.out.println("Not a JSON object, not sent: " + line);
            return;
        }
        games.forEach(game -> game.send(line));
        System.out.println("-> " + line + (games.isEmpty() ? " (no game connected)" : ""));
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("Game connected from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        games.remove(conn);
        System.out.println("Game closed the connection: " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception error) {
        System.out.println("WebSocket error: " + error);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        System.out.println("<- " + text);
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String type = frame.get("t").getAsString();
        if (!games.contains(conn)) {
            if (!"hello".equals(type) || !token.equals(frame.get("token").getAsString())) {
                conn.close(1008, "bad token");
                return;
            }
            games.add(conn);
            JsonObject ready = frame("ready");
            ready.add("user", state.get("user"));
            ready.add("dnd", state.get("dnd"));
            send(conn, ready);
            return;
        }
        switch (type) {
            case "request" -> {
                if ("friends".equals(frame.get("what").getAsString())) {
                    send(conn, stateFrame());
                } else {
                    String channelId = frame.getAsJsonObject("params").get("channelId").getAsString();
                    JsonObject history = frame("chat.history");
                    history.addProperty("channelId", channelId);
                    history.add("messages", messages(channelId));
                    send(conn, history);
                }
            }
            case "chat.send" -> chat(conn, frame);
            case "invite.answer" -> {
                JsonObject invite = takeInvite(frame.get("inviteId").getAsString());
                if (invite != null && "accept".equals(frame.get("action").getAsString())) {
                    JsonObject connect = frame("connect");
                    connect.add("host", invite.getAsJsonObject("server").get("host"));
                    connect.add("port", invite.getAsJsonObject("server").get("port"));
                    send(conn, connect);
                }
            }
            case "invite.create" -> {
                JsonObject toast = frame("toast");
                toast.addProperty("text", "Приглашение отправлено: " + friendName(frame.get("toUserId").getAsString()));
                send(conn, toast);
            }
            case "server.joined" -> System.out.println("The game joined " + frame.get("host").getAsString() + ":" + frame.get("port").getAsInt());
            case "server.left" -> System.out.println("The game left its server");
            default -> System.out.println("Unknown frame ignored");
        }
    }

    private void chat(WebSocket conn, JsonObject frame) {
        String channelId = frame.get("channelId").getAsString();
        JsonObject channel = null;
        for (JsonElement element : state.getAsJsonArray("channels")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(channelId)) channel = element.getAsJsonObject();
        }
        if (channel == null || (channel.has("canWrite") && !channel.get("canWrite").getAsBoolean())) {
            JsonObject rejected = frame("chat.rejected");
            rejected.add("clientNonce", frame.get("clientNonce"));
            rejected.addProperty("reason", channel == null ? "Нет такого канала" : "В этот канал писать нельзя");
            send(conn, rejected);
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("channelId", channelId);
        message.add("author", state.get("user"));
        message.add("content", frame.get("content"));
        message.add("clientNonce", frame.get("clientNonce"));
        JsonObject all = state.getAsJsonObject("messages");
        if (!all.has(channelId)) all.add(channelId, new JsonArray());
        all.getAsJsonArray(channelId).add(message);
        JsonObject echo = frame("chat.message");
        echo.add("message", message);
        send(conn, echo);
    }

    private JsonArray messages(String channelId) {
        JsonArray messages = new JsonArray();
        JsonObject all = state.getAsJsonObject("messages");
        if (all.has(channelId)) {
            for (JsonElement element : all.getAsJsonArray(channelId)) {
                JsonObject message = element.getAsJsonObject().deepCopy();
                message.addProperty("channelId", channelId);
                messages.add(message);
            }
        }
        return messages;
    }

    private JsonObject stateFrame() {
        JsonObject frame = frame("state");
        JsonArray friends = new JsonArray();
        for (JsonElement friend : state.getAsJsonArray("friends")) {
            JsonObject relation = new JsonObject();
            relation.add("user", friend);
            friends.add(relation);
        }
        frame.add("friends", friends);
        frame.add("invites", state.get("invites"));
        frame.add("channels", state.get("channels"));
        return frame;
    }

    private JsonObject takeInvite(String id) {
        JsonArray invites = state.getAsJsonArray("invites");
        for (int i = 0; i < invites.size(); i++) {
            if (invites.get(i).getAsJsonObject().get("id").getAsString().equals(id)) return invites.remove(i).getAsJsonObject();
        }
        return null;
    }

    private String friendName(String userId) {
        for (JsonElement friend : state.getAsJsonArray("friends")) {
            if (friend.getAsJsonObject().get("id").getAsString().equals(userId)) return friend.getAsJsonObject().get("username").getAsString();
        }
        return userId;
    }

    private static JsonObject frame(String type) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", type);
        return frame;
    }

    private static void send(WebSocket conn, JsonObject frame) {
        System.out.println("-> " + frame);
        conn.send(frame.toString());
    }
}
