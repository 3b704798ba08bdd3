package dev.launcher.companion;

import com.google.gson.JsonObject;

import dev.launcher.companion.compat.GameCompat;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;
import net.minecraft.class_419;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client entry point of the launcher overlay: the in-game interface and the connection to the launcher. */
public final class CompanionMod implements ClientModInitializer {

    public static final String MOD_ID = "launcher-companion";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Default Minecraft server port when the address is given without a port. */
    private static final int DEFAULT_PORT = 25565;

    /**
     * Set in onInitializeClient and null before it runs.
     */
    private static CompanionMod instance;

    // Shared instance for the other classes of the mod.
    public static CompanionMod instance() {
        return instance;
    }

    private final CompanionState state = new CompanionState();
    /**
     * Defaults until onInitializeClient loads the files, so the getters never return null.
     */
    private CompanionConfig config = new CompanionConfig();
    private DeathLog deaths = new DeathLog();
    /**
     * Stays null when no launcher is present; every use of the bridge checks for this.
     */
    private BridgeClient bridge;
    /** The server we are currently on ("host:port"), or null outside the multiplayer. */
    private String currentServer;
    /** Were we dead last tick: the death point is recorded on the living → dead edge. */
    private boolean wasDead;
    /** Where we connected to last — where the auto-reconnect comes back to. */
    private String lastServer;
    /**
     * Tries left for lastServer. Reset to MAX_RECONNECTS whenever a different server is joined.
     */
    private int reconnectsLeft;
    private int reconnectDelay = RECONNECT_DELAY_TICKS;

    private static final int MAX_RECONNECTS = 3;
    private static final int RECONNECT_DELAY_TICKS = 100; // 5 seconds between tries

    public CompanionState state() {
        return state;
    }

    public CompanionConfig config() {
        return config;
    }

    public DeathLog deaths() {
        return deaths;
    }

    public BridgeClient bridge() {
        return bridge;
    }

    public String currentServer() {
        return currentServer;
    }

    @Override
    public void onInitializeClient() {
        instance = this;
        // Config and death log load before the launcher check, so death points work without a
        // launcher.
        config = CompanionConfig.load();
        deaths = DeathLog.load();

        if (!BridgeClient.isAvailable()) {
            LOGGER.info("Лаунчер не обнаружен, оверлей отключён");
            return;
        }

        bridge = new BridgeClient(LOGGER, this::handleFrame);
        String mcVersion = FabricLoader.getInstance().getModContainer("minecraft")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("unknown");
        String loaderVersion = FabricLoader.getInstance().getModContainer("fabricloader")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("unknown");
        bridge.connect(mcVersion, loaderVersion);
        // The launcher gets a normal close when the game closes.
        Runtime.getRuntime().addShutdownHook(new Thread(bridge::close, "Launcher bridge close"));

        // Registered only when a launcher is present; onClientTick reads the key only in that
        // case.
        KeyBindings.register();

        LOGGER.info("Оверлей лаунчера готов");
    }

    public void onClientTick(class_310 client) {
        // Recording deaths does not depend on the launcher connection.
        trackDeath(client);

        if (bridge == null) {
            return;
        }

        trackServer(client);
        trackReconnect(client);

        if (KeyBindings.wasOverlayPressed()) {
            toggleOverlay(client);
        }

        if (state.consumeRefreshFlag()) {
            bridge.requestState("friends");
        }
    }

    /** Track the current server by its address and tell the launcher about joins and leaves. */
    private void trackServer(class_310 client) {
        class_642 info = client.method_1558();
        String address = info == null ? null : info.field_3761;
        // With no entry or no address we are not on a server. serverLeft is sent once, when that
        // change happens.
        if (address == null) {
            if (currentServer != null) {
                currentServer = null;
                bridge.serverLeft();
            }
            return;
        }
        class_639 parsed = class_639.method_2950(address);
        String normalized = normalizeAddress(parsed.method_2952(), parsed.method_2954());
        // Comparing normalized strings sends serverJoined only on a change, not every tick. A
        // direct switch to another server sends serverJoined without a serverLeft. lastServer
        // survives leaving, so the reconnect still has a target.
        if (!normalized.equals(currentServer)) {
            currentServer = normalized;
            lastServer = normalized;
            reconnectsLeft = MAX_RECONNECTS;
            bridge.serverJoined(parsed.method_2952(), parsed.method_2954());
        }
    }

    /** Auto-reconnect: while the disconnected screen is shown, retry the last server a few times. */
    private void trackReconnect(class_310 client) {
        boolean disconnected = client.field_1755 instanceof class_419;
        // Any tick off the disconnected screen, or with the option off or the tries used up,
        // restarts the countdown. Example: 100 ticks is 5 s at 20 ticks per second, so three tries
        // span about 15 s.
        if (!disconnected || !config.autoReconnect || lastServer == null
            || reconnectsLeft <= 0) {
            reconnectDelay = RECONNECT_DELAY_TICKS;
            return;
        }
        if (--reconnectDelay > 0) {
            return;
        }
        reconnectDelay = RECONNECT_DELAY_TICKS;
        reconnectsLeft--;
        // lastServer always comes from normalizeAddress, so it has a colon, and the last one
        // splits off the port.
        int colon = lastServer.lastIndexOf(':');
        String host = lastServer.substring(0, colon);
        int port = Integer.parseInt(lastServer.substring(colon + 1));
        toast("Возвращаюсь на сервер", lastServer);
        connectToServer(host, port);
    }

    /** Death point: recorded once when the player goes from living to dead. */
    private void trackDeath(class_310 client) {
        class_746 player = client.field_1724;
        boolean dead = player != null && player.method_29504();
        // The world check is needed because dimensionName reads it.
        if (dead && !wasDead && config.deathPoints && client.field_1687 != null) {
            class_2338 pos = player.method_24515();
            DeathLog.Point point = new DeathLog.Point(
                pos.method_10263(),
                pos.method_10264(),
                pos.method_10260(),
                dimensionName(client),
                currentServer == null ? "" : currentServer,
                System.currentTimeMillis()
            );
            deaths.add(point);
            toast("Место гибели записано", point.describe());
        }
        // Updated every tick, even with death points off. Turning the option on while already dead
        // records nothing until the next death.
        wasDead = dead;
    }

    private static String dimensionName(class_310 client) {
        String path = client.field_1687.method_27983().method_29177().method_12832();
        return switch (path) {
            case "overworld" -> "Обычный мир";
            case "the_nether" -> "Нижний мир";
            case "the_end" -> "Край";
            // Other dimensions show their raw path.
            default -> path;
        };
    }

    /** The server address in one form: "host:port" in lowercase - otherwise
     * the launcher and the mod treat the same server differently. */
    public static String normalizeAddress(String host, int port) {
        // Example: ("Play.Host", 25566) gives "play.host:25566".
        return host.toLowerCase(Locale.ROOT) + ":" + port;
    }

    /** The same for the "host" and "host:port" strings the launcher uses:
     * an address without a port (or with a broken one) gets the default port 25565. */
    public static String normalizeAddress(String address) {
        if (address == null || address.isEmpty()) {
            // An empty result never equals currentServer, which always contains a colon.
            return "";
        }
        int colon = address.lastIndexOf(':');
        // Example: "Play.Host" gives "play.host:25565".
        if (colon < 0) {
            return normalizeAddress(address, DEFAULT_PORT);
        }
        try {
            return normalizeAddress(address.substring(0, colon),
                Integer.parseInt(address.substring(colon + 1)));
        } catch (NumberFormatException error) {
            return normalizeAddress(address, DEFAULT_PORT);
        }
    }

    /** Is the friend on the same server as we are right now. */
    public boolean isHere(CompanionState.Friend friend) {
        return currentServer != null
            && !friend.serverHost().isEmpty()
            && currentServer.equals(normalizeAddress(friend.serverHost()));
    }

    /** Invite the friend to the current server. */
    public void inviteHere(String userId) {
        if (bridge == null || currentServer == null) {
            return;
        }
        // currentServer always holds host:port, so the split and the parse succeed.
        int colon = currentServer.lastIndexOf(':');
        String host = currentServer.substring(0, colon);
        int port = Integer.parseInt(currentServer.substring(colon + 1));
        bridge.invite(userId, host, port);
    }

    /** Our sent messages by nonce → text: if the launcher rejects the message,
     * the text goes back into the input. The oldest entry is dropped when the map overflows. */
    private final LinkedHashMap<String, String> pendingChat =
        new LinkedHashMap<>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                // Insertion order plus this limit keep the newest 16 nonces. When a 17th is added
                // the oldest is dropped; a later rejection of that one restores no text but still
                // shows the toast.
                return size() > PENDING_LIMIT;
            }
        };
    private static final int PENDING_LIMIT = 16;

    /** Whether the toast being added right now is one of ours. */
    private static boolean ownToast;

    public static boolean isOwnToast() {
        return ownToast;
    }

    /** Send a message to the channel: the nonce links the launcher's answer to the sent text. */
    public void sendChat(String channelId, String content) {
        if (bridge == null || channelId == null) {
            return;
        }
        String nonce = UUID.randomUUID().toString();
        // Locked because frames arrive on the WebSocket callback thread, while sendChat runs on
        // its caller's thread.
        synchronized (pendingChat) {
            pendingChat.put(nonce, content);
        }
        bridge.sendChat(channelId, content, nonce);
    }

    /** The launcher rejected the message: give the text back into the input of the open overlay. */
    private void chatRejected(String nonce, String reason) {
        String text;
        synchronized (pendingChat) {
            text = pendingChat.remove(nonce);
        }
        class_310 client = class_310.method_1551();
        // The screen is touched only inside client.execute, not on the WebSocket thread that
        // delivered the frame.
        client.execute(() -> {
            if (text != null && client.field_1755 instanceof OverlayScreen screen) {
                screen.restoreInput(text);
            }
        });
        toast("Сообщение не ушло", reason);
    }

    /** Ask for the history of the open channel. */
    public void requestHistory(String channelId) {
        if (bridge != null && channelId != null) {
            bridge.requestHistory(channelId);
        }
    }

    private void toggleOverlay(class_310 client) {
        // The same key closes the overlay when it is already open.
        if (client.field_1755 instanceof OverlayScreen) {
            client.method_1507(null);
            return;
        }
        // The overlay opens in game, on the title screen or on the server list,
        // not over other screens.
        if (client.field_1755 != null
            && !(client.field_1755 instanceof class_442)
            && !(client.field_1755 instanceof class_500)) {
            return;
        }
        // Ask for fresh data before opening.
        bridge.requestState("friends");
        client.method_1507(new OverlayScreen(this));
    }

    public boolean isOverlayOpen() {
        return class_310.method_1551().field_1755 instanceof OverlayScreen;
    }

    private void handleFrame(JsonObject frame) {
        // Unknown frame types are ignored.
        switch (frame.get("t").getAsString()) {
            case "ready" -> state.applyReady(frame);
            case "state" -> state.applyState(frame);
            case "invite.received" -> state.addInvite(frame.getAsJsonObject("invite"));
            case "notification" -> showToast(frame.getAsJsonObject("data"));
            case "chat.message" -> {
                JsonObject message = frame.getAsJsonObject("message");
                state.addChatLine(message);
                // An echo of our own message confirms it too.
                if (message.has("clientNonce") && !message.get("clientNonce").isJsonNull()) {
                    synchronized (pendingChat) {
                        pendingChat.remove(message.get("clientNonce").getAsString());
                    }
                }
            }
            case "chat.rejected" -> chatRejected(
                frame.get("clientNonce").getAsString(),
                frame.get("reason").getAsString()
            );
            case "chat.history" -> state.applyHistory(
                frame.get("channelId").getAsString(),
                frame.getAsJsonArray("messages")
            );
            // Only whether presence is non-null is passed on.
            case "presence.updated" -> state.updatePresence(
                frame.get("userId").getAsString(),
                !frame.get("presence").isJsonNull()
            );
            case "connect" -> connectToServer(frame.get("host").getAsString(), frame.get("port").getAsInt());
            case "toast" -> toast("Sonar", frame.get("text").getAsString());
            case "error" -> toast("Sonar", frame.get("message").getAsString());
            default -> {
            }
        }
    }

    private void showToast(JsonObject notification) {
        // Do-not-disturb mode: no notification toasts.
        if (state.dnd()) {
            return;
        }
        toast(notification.get("title").getAsString(), notification.get("body").getAsString());
    }

    private void toast(String title, String body) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            // True only while the add call runs inside client.execute, so code reacting to that
            // toast can tell it is ours. finally clears the flag even if adding throws.
            ownToast = true;
            try {
                client.method_1566().method_1999(
                    new class_370(class_370.class_9037.field_47588,
                        class_2561.method_43470(title), class_2561.method_43470(body)));
            } finally {
                ownToast = false;
            }
        });
    }

    /** Join the server the launcher asked to open. */
    public void connectToServer(String host, int port) {
        class_310 client = class_310.method_1551();
        // Handed to client.execute because launcher frames call this from the WebSocket thread.
        client.execute(() -> GameCompat.connect(client, host, port));
    }
}
