package net.minecraft;

/** Minecraft stand-in: CookieStorage, carried from one server to the next on a transfer. */
public final class class_9112 {
}
