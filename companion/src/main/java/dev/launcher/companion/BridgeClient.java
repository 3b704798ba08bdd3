package dev.launcher.companion;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import org.slf4j.Logger;

/** Connection to the launcher: reads the port and token from the file named by the
 * launcher.bridge.file property and connects to the launcher's local WebSocket. */
public final class BridgeClient {

    /**
     * Name of the system property that carries the path of the connection file.
     */
    private static final String PROPERTY = "launcher.bridge.file";

    private final Logger logger;
    private final Consumer<JsonObject> onFrame;
    private volatile WebSocket socket;
    /** The last frame handed to the socket: the next one waits for it, as one send at a time is allowed. */
    private CompletableFuture<?> sending = CompletableFuture.completedFuture(null);
    private final StringBuilder buffer = new StringBuilder();

    public BridgeClient(Logger logger, Consumer<JsonObject> onFrame) {
        this.logger = logger;
        this.onFrame = onFrame;
    }

    /** Is there a launcher bridge at all (the property with the connection file is set). */
    public static boolean isAvailable() {
        return System.getProperty(PROPERTY) != null;
    }

    /** Read the connection data (the file is deleted afterwards) and connect asynchronously. */
    public void connect(String mcVersion, String loaderVersion) {
        // Without the property there is nothing to connect to, and the call does nothing.
        String path = System.getProperty(PROPERTY);
        if (path == null) {
            return;
        }

        Path file = Path.of(path);
        JsonObject handshake;
        try {
            handshake = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException error) {
            logger.warn("Не удалось прочитать данные подключения к лаунчеру", error);
            return;
        } finally {
            try {
                Files.deleteIfExists(file);
            } catch (IOException ignored) {
            }
        }

        int port = handshake.get("port").getAsInt();
        String token = handshake.get("token").getAsString();

        // Connects only to the loopback address. The hello with the token goes out as soon as the
        // socket opens. A failure is only logged: socket stays null, so send() drops frames and
        // isConnected() stays false.
        HttpClient.newHttpClient().newWebSocketBuilder()
            .buildAsync(URI.create("ws://127.0.0.1:" + port), new Listener())
            .thenAccept(ws -> {
                socket = ws;
                JsonObject hello = new JsonObject();
                hello.addProperty("t", "hello");
                hello.addProperty("token", token);
                hello.addProperty("mcVersion", mcVersion);
                hello.addProperty("loaderVersion", loaderVersion);
                send(hello);
                logger.info("Оверлей подключён к лаунчеру");
            })
            .exceptionally(failure -> {
                logger.warn("Лаунчер недоступен, оверлей работать не будет: {}", failure.getMessage());
                return null;
            });
    }

    /** Is there a live connection to the launcher. */
    public boolean isConnected() {
        WebSocket current = socket;
        return current != null && !current.isOutputClosed();
    }

    /**
     * Frames sent before the socket opens, or after it is cleared, are dropped without notice.
     * Each frame is sent as one complete text message, after the frame before it.
     */
    public synchronized void send(JsonObject frame) {
        WebSocket current = socket;
        if (current == null) {
            return;
        }
        String text = frame.toString();
        sending = sending.handle((done, failure) -> current).thenCompose(ws -> ws.sendText(text, true));
    }

    // === Typed wrappers over the protocol ===

    public void serverJoined(String host, int port) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "server.joined");
        frame.addProperty("host", host);
        frame.addProperty("port", port);
        send(frame);
    }

    public void serverLeft() {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "server.left");
        send(frame);
    }

    /** Answer a game invite. */
    public void answerInvite(String inviteId, String action) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "invite.answer");
        frame.addProperty("inviteId", inviteId);
        frame.addProperty("action", action);
        send(frame);
    }

    public void invite(String toUserId, String host, int port) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "invite.create");
        frame.addProperty("toUserId", toUserId);
        frame.addProperty("host", host);
        frame.addProperty("port", port);
        send(frame);
    }

    /** Send a text message. */
    public void sendChat(String channelId, String content, String clientNonce) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "chat.send");
        frame.addProperty("channelId", channelId);
        frame.addProperty("content", content);
        frame.addProperty("clientNonce", clientNonce);
        send(frame);
    }

    /** Ask the launcher for a part of its state, e.g. "friends". */
    public void requestState(String what) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "request");
        frame.addProperty("what", what);
        frame.add("params", new JsonObject());
        send(frame);
    }

    /** Ask for the message history of a channel. */
    public void requestHistory(String channelId) {
        JsonObject params = new JsonObject();
        params.addProperty("channelId", channelId);
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "request");
        frame.addProperty("what", "history");
        frame.add("params", params);
        send(frame);
    }

    /** Cleanly close the connection (when the game is closing). */
    public void close() {
        // Clearing socket right after sendClose turns every later send() into a no-op.
        WebSocket current = socket;
        if (current != null) {
            current.sendClose(WebSocket.NORMAL_CLOSURE, "game_stopping");
            socket = null;
        }
    }

    /** Handler of WebSocket events: accumulate the full message and pass it to {@code onFrame}. */
    private final class Listener implements WebSocket.Listener {

        /**
         * The WebSocket API delivers nothing until request() is called. One message is requested
         * at a time, and each onText call asks for the next.
         */
        @Override
        public void onOpen(WebSocket webSocket) {
            webSocket.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            // A message may arrive in several parts. They are joined in buffer until last is true,
            // then the buffer is emptied for the next message.
            buffer.append(data);
            if (last) {
                String payload = buffer.toString();
                buffer.setLength(0);
                // Both bad JSON and exceptions thrown by onFrame are caught, so one bad frame does
                // not skip the request(1) below and stop the stream.
                try {
                    onFrame.accept(JsonParser.parseString(payload).getAsJsonObject());
                } catch (RuntimeException error) {
                    logger.warn("Лаунчер прислал непонятный ответ", error);
                }
            }
            webSocket.request(1);
            // Returning null lets the WebSocket reuse data at once; buffer already holds a copy.
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            logger.warn("Связь с лаунчером потеряна: {}", error.getMessage());
            // Clearing socket makes isConnected() false and send() a no-op.
            socket = null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            logger.info("Лаунчер закрыл соединение: {}", reason);
            socket = null;
            return null;
        }
    }
}
