package net.minecraft;

/** Minecraft stand-in: PlayerListEntry, a player's entry with the latency the server measured. */
public final class class_640 {
    volatile int latency;

    public int method_2959() {
        return latency;
    }
}
