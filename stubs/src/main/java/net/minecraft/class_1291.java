package net.minecraft;

/** Minecraft stand-in: StatusEffect, its name and category. */
public final class class_1291 {
    private final class_4081 category;
    private final class_2561 name;

    public class_1291(class_4081 category, class_2561 name) {
        this.category = category;
        this.name = name;
    }

    /**
     * Gives back the given text, not a translated name.
     */
    public class_2561 method_5560() {
        return name;
    }

    public class_4081 method_18792() {
        return category;
    }
}
