package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Minecraft stand-in: Keyboard, here its clipboard through GLFW. */
public final class class_309 {
    private final class_310 client;

    class_309(class_310 client) {
        this.client = client;
    }

    public void method_1455(String text) {
        if (client.method_22683() != null) GLFW.glfwSetClipboardString(client.method_22683().method_4490(), text);
    }

    public String method_1460() {
        String text = client.method_22683() == null ? null : GLFW.glfwGetClipboardString(client.method_22683().method_4490());
        return text == null ? "" : text;
    }
}
