package dev.launcher.companion.compat;

import net.minecraft.class_1293;
import net.minecraft.class_2561;
import net.minecraft.class_4081;

/** Version-stable {@code class_1293} (StatusEffectInstance) accessors. */
public final class EffectCompat {
    private EffectCompat() {}

    /** Effect display name. */
    public static class_2561 name(class_1293 effect) {
        // The effect type is reached through the instance's holder value.
        return effect.method_5579().comp_349().method_5560();
    }

    /** True if the effect's category is beneficial. */
    public static boolean beneficial(class_1293 effect) {
        // This compares identity with one category constant, so every other category yields false.
        return effect.method_5579().comp_349().method_18792() == class_4081.field_18271;
    }
}
