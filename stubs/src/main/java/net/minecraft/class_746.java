package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Minecraft stand-in: ClientPlayerEntity, with position, health, worn armour, effects and walking. */
public final class class_746 {
    private final UUID uuid;
    double x = 0.5, y = 64, z = 0.5;
    float health = 20;
    final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    final List<class_1293> effects = new ArrayList<>();
    int walkTicks;
    /** Distance walked and the stride, which follows the speed: what view bobbing reads. */
    float walked, stride;

    class_746(UUID uuid) {
        this.uuid = uuid;
    }

    /** isDead. */
    public boolean method_29504() {
        return health <= 0;
    }

    /** getBlockPos. */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public UUID method_5667() {
        return uuid;
    }

    /** getArmor: the armour points of what is worn. */
    public int method_6096() {
        return equipment.values().stream().mapToInt(piece -> piece.armor).sum();
    }

    /** getEquippedStack. */
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** getStatusEffects. */
    public Collection<class_1293> method_6026() {
        return Collections.unmodifiableList(effects);
    }

    void tick() {
        effects.removeIf(effect -> !effect.tick());
        float speed = walkTicks > 0 && !method_29504() ? 0.2f : 0f;
        if (speed > 0) {
            walkTicks--;
            x += speed;
        }
        walked += speed;
        stride += ((speed > 0 ? 0.1f : 0f) - stride) * 0.4f;
        if (stride < 0.001f) stride = 0;
    }
}
