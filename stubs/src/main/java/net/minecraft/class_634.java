package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Minecraft stand-in: ClientPlayNetworkHandler. Holds the connection to the server (none in single
 * player), pings it every second and keeps the round trip as the own player's latency; a lost
 * connection shows the disconnected screen.
 */
public final class class_634 {
    private final Socket socket;
    private final UUID playerId;
    private final class_640 entry = new class_640();
    private volatile boolean closed;

    class_634(class_310 client, Socket socket, UUID playerId) {
        this.socket = socket;
        this.playerId = playerId;
        if (socket == null) return;
        Thread thread = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                 Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
                while (true) {
                    long sent = System.nanoTime();
                    out.write("ping\n");
                    out.flush();
                    if (in.readLine() == null) break;
                    entry.latency = (int) ((System.nanoTime() - sent) / 1_000_000);
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException ignored) {
                // the connection is gone either way
            }
            if (!closed) client.execute(() -> client.connectionLost(this));
        }, "Netty Client IO");
        thread.setDaemon(true);
        thread.start();
    }

    /** getPlayerListEntry: only the own player is listed. */
    public class_640 method_2871(UUID id) {
        return playerId.equals(id) ? entry : null;
    }

    void close() {
        closed = true;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
