package net.minecraft;

/** Minecraft stand-in: ItemStack, here an armour piece with its armour points and durability. */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(0, 0, 0);

    final int armor;
    private final int maxDamage;
    private final int damage;

    public class_1799(int armor, int maxDamage, int damage) {
        this.armor = armor;
        this.maxDamage = maxDamage;
        this.damage = damage;
    }

    /**
     * Only field_8037 counts as empty here, while the game also treats zero-count stacks as empty.
     */
    public boolean method_7960() {
        return this == field_8037;
    }

    public boolean method_7963() {
        return maxDamage > 0;
    }

    public int method_7936() {
        return maxDamage;
    }

    public int method_7919() {
        return damage;
    }
}
