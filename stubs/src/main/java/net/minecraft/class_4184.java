package net.minecraft;

/** Minecraft stand-in: Camera. */
public final class class_4184 {
}
