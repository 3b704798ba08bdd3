package net.minecraft;

/** Minecraft stand-in: SystemToast, a title and a line of text. */
public final class class_370 implements class_368 {
    private final class_2561 title;
    private final class_2561 description;

    /**
     * The type is ignored here; Minecraft's SystemToast keeps it.
     */
    public class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        return title.getString() + " — " + description.getString();
    }

    /** SystemToast.Type. */
    public static final class class_9037 {
        public static final class_9037 field_47588 = new class_9037();
    }
}
