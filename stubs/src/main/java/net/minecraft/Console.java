package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Part of the Minecraft stand-in: a console on standard input for what the player, the world or a
 * server would do. Each command runs on the game thread and prints its outcome.
 */
public final class Console {
    private static final String HELP = "commands: kill | respawn | tp <x> <y> <z> | dim <overworld|the_nether|the_end|...>"
        + " | walk <ticks> | effect <name> <level> <seconds> <good|bad> | armor <head|chest|legs|feet> <points> <max> <used>"
        + " | armor <slot> off | toast <text> | connect <host[:port]> | singleplayer | servers | leave | camera | quit";

    private Console() {
    }

    public static void start(class_310 client) {
        Thread thread = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isBlank()) command(client, line.trim());
                }
            } catch (IOException ignored) {
            }
        }, "Console");
        thread.setDaemon(true);
        thread.start();
    }

    public static void command(class_310 client, String line) {
        client.execute(() -> {
            try {
                System.out.println("> " + run(client, line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : ""));
            } catch (RuntimeException error) {
                System.out.println("> " + error.getMessage() + "\n" + HELP);
            }
        });
    }

    private static String run(class_310 client, String name, String rest) {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        class_746 player = client.field_1724;
        switch (name) {
            case "connect" -> {
                class_642 entry = new class_642("Сервер", rest, class_642.class_8678.field_45611);
                class_412.method_36877(new class_500(new class_442()), client, class_639.method_2950(rest), entry, false, null);
                return "connecting to " + rest;
            }
            case "singleplayer" -> {
                client.openSingleplayer();
                return "in a single-player world";
            }
            case "servers" -> {
                client.method_1507(new class_500(client.field_1755 == null ? new class_442() : client.field_1755));
                return "server list";
            }
            case "leave" -> {
                client.disconnect();
                client.method_1507(null);
                return "left to the title screen";
            }
            case "toast" -> {
                client.method_1566().method_1999(new class_370(class_370.class_9037.field_47588,
                    class_2561.method_43470("Minecraft"), class_2561.method_43470(rest)));
                return "toast sent";
            }
            case "quit" -> {
                client.scheduleStop();
                return "quitting";
            }
            case "camera" -> {
                class_4587 view = client.gameRenderer.viewBob, hand = client.gameRenderer.handBob;
                return String.format(Locale.ROOT, "pos %s · dim %s · screen %s · fov %.2f · view bob %.4f %.4f · hand bob %.4f %.4f",
                    player == null ? "-" : player.x + " " + player.y + " " + player.z,
                    client.field_1687 == null ? "-" : client.field_1687.method_27983().method_29177().method_12832(),
                    client.field_1755 == null ? "-" : client.field_1755.getClass().getSimpleName(),
                    client.gameRenderer.lastFov, view.x, view.y, hand.x, hand.y);
            }
            default -> {
                // The rest needs a player in a world.
            }
        }
        if (player == null) throw new IllegalStateException(name + ": not in a world");
        switch (name) {
            // Health is set straight to zero, without the damage and death handling the game goes
            // through.
            case "kill" -> player.health = 0;
            case "respawn" -> {
                // The player comes back at this fixed spot with full health, not at the world's
                // spawn point as in the game.
                player.health = 20;
                player.x = 0.5;
                player.y = 64;
                player.z = 0.5;
            }
            case "tp" -> {
                player.x = Double.parseDouble(args[0]);
                player.y = Double.parseDouble(args[1]);
                player.z = Double.parseDouble(args[2]);
            }
            // The client's world is replaced at once by one built from the name, while the game
            // changes dimension only when the server sends the new world.
            case "dim" -> client.field_1687 = new class_638(args[0]);
            case "walk" -> player.walkTicks = Integer.parseInt(args[0]);
            case "effect" -> {
                class_1291 type = new class_1291("good".equals(args[3]) ? class_4081.field_18271 : class_4081.field_18272,
                    class_2561.method_43470(args[0]));
                player.effects.add(new class_1293(() -> type, Integer.parseInt(args[2]) * 20, Integer.parseInt(args[1]) - 1));
            }
            case "armor" -> {
                class_1304 slot = class_1304.values()[java.util.List.of("head", "chest", "legs", "feet").indexOf(args[0])];
                if ("off".equals(args[1])) {
                    player.equipment.remove(slot);
                } else {
                    player.equipment.put(slot, new class_1799(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3])));
                }
            }
            default -> throw new IllegalArgumentException("unknown command: " + name);
        }
        return name + " done";
    }
}
