package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Minecraft stand-in: Screen, with the game's default key, input and drawing behaviour. */
public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    /** init(client, width, height): called when the screen is shown. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {
    }

    /**
     * Minecraft's Screen renders its background and widgets here; this draws the background and
     * the centred title.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        String title = field_22785.getString();
        context.method_27535(field_22793, field_22785, (field_22789 - field_22793.method_1727(title)) / 2, 20, 0xFFFFFFFF);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xFF202020);
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    /**
     * Returns false here; Minecraft's Screen hands the click to its child elements.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    /** shouldCloseOnEsc. */
    public boolean method_25422() {
        return true;
    }

    /** close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }
}
