package net.minecraft;

/** Minecraft stand-in: MatrixStack, here only the translation that view bobbing applies. */
public final class class_4587 {
    float x, y, z;

    public void method_46416(float dx, float dy, float dz) {
        x += dx;
        y += dy;
        z += dz;
    }
}
