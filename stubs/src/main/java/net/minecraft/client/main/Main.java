package net.minecraft.client.main;

import net.minecraft.Console;
import net.minecraft.class_310;

/** Minecraft stand-in: the game's main class. Starts the client with its console and runs it until it quits. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        class_310 client = new class_310();
        Console.start(client);
        client.run();
        System.exit(0);
    }
}
