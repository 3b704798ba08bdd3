package net.minecraft;

/** Minecraft stand-in: Toast. */
public interface class_368 {
}
