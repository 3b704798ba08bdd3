package net.minecraft;

/** Minecraft stand-in: MultiplayerScreen, the server list. */
public class class_500 extends class_437 {
    private final class_437 parent;

    public class_500(class_437 parent) {
        // The title here is a fixed literal, where the game's own screen uses a translated title.
        super(class_2561.method_43470("Сетевая игра"));
        this.parent = parent;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
