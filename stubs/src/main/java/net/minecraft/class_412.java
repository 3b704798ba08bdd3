package net.minecraft;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Minecraft stand-in: ConnectScreen, opening a real TCP connection to the server. */
public class class_412 extends class_437 {
    private final class_437 parent;

    private class_412(class_437 parent) {
        super(class_2561.method_43470("Подключение к серверу…"));
        this.parent = parent;
    }

    /** connect: leaves the current world, shows this screen and connects in the background. */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
            boolean quickPlay, class_9112 cookies) {
        // quickPlay and cookies are ignored here, unlike Minecraft.
        client.disconnect();
        class_412 screen = new class_412(parent);
        client.method_1507(screen);
        Thread thread = new Thread(() -> {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address.method_2952(), address.method_2954()), 5000);
                client.execute(() -> {
                    if (client.field_1755 == screen) {
                        client.joinServer(info, socket);
                    } else {
                        close(socket);
                    }
                });
            } catch (IOException error) {
                close(socket);
                client.execute(() -> {
                    if (client.field_1755 == screen) {
                        client.method_1507(new class_419(parent, class_2561.method_43470("Не удалось подключиться к серверу"),
                            class_2561.method_43470(String.valueOf(error.getMessage()))));
                    }
                });
            }
        }, "Server connector");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void method_25419() {
        // Unlike Minecraft, closing doesn't cancel the attempt; a connection made later is closed
        // because this screen is no longer shown.
        field_22787.method_1507(parent);
    }
}
