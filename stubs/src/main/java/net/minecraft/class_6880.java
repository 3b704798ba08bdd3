package net.minecraft;

/** Minecraft stand-in: RegistryEntry, a holder of a registered value. */
public interface class_6880<T> {
    T comp_349();
}
