package net.minecraft;

/** Minecraft stand-in: DisconnectedScreen, with the reason the connection ended. */
public class class_419 extends class_437 {
    private final class_437 parent;
    private final class_2561 reason;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        String text = reason.getString();
        // The reason is one unwrapped line centred at y 50; the game's own screen wraps a long
        // reason over several lines.
        context.method_27535(field_22793, reason, (field_22789 - field_22793.method_1727(text)) / 2, 50, 0xFFAAAAAA);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
