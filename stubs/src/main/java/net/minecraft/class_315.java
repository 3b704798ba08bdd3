package net.minecraft;

/** Minecraft stand-in: GameOptions. */
public final class class_315 {
    /** hudHidden, toggled by F1. */
    public boolean field_1842;
    int fov = 70;
}
