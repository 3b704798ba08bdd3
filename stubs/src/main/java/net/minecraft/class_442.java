package net.minecraft;

/** Minecraft stand-in: TitleScreen. */
public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft 1.21"));
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
