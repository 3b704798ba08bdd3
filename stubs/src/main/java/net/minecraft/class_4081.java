package net.minecraft;

/** Minecraft stand-in: StatusEffectCategory. */
public enum class_4081 {
    field_18271, // beneficial
    field_18272  // harmful
}
