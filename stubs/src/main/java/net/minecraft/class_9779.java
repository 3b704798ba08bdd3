package net.minecraft;

/** Minecraft stand-in: RenderTickCounter. */
public final class class_9779 {
}
