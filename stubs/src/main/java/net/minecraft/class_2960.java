package net.minecraft;

/** Minecraft stand-in: Identifier, "minecraft:" plus a path. */
public final class class_2960 {
    private final String path;

    public class_2960(String path) {
        this.path = path;
    }

    public String method_12832() {
        return path;
    }
}
