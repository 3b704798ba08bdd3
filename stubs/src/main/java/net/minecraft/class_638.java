package net.minecraft;

/** Minecraft stand-in: ClientWorld, a world known by its dimension. */
public final class class_638 {
    private final class_5321<class_638> dimension;

    public class_638(String dimensionPath) {
        dimension = new class_5321<>(new class_2960(dimensionPath));
    }

    public class_5321<class_638> method_27983() {
        return dimension;
    }
}
