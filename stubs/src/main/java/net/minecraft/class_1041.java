package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

/** Minecraft stand-in: Window, a real GLFW window (no OpenGL) whose input reaches the current screen. */
public final class class_1041 {
    private final long handle;

    private class_1041(long handle) {
        this.handle = handle;
    }

    /** Null when there is no display. */
    static class_1041 open(class_310 client, int width, int height, int scale) {
        if (!glfwInit()) return null;
        glfwDefaultWindowHints();
        // No OpenGL context is made, unlike in the game's window, so nothing can be drawn into
        // this one.
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        long handle = glfwCreateWindow(width, height, "Minecraft 1.21", 0, 0);
        // Here a failed window gives null, where the game stops with an error.
        if (handle == 0) return null;
        glfwSetWindowPos(handle, 0, 0);
        class_1041 window = new class_1041(handle);
        glfwSetKeyCallback(handle, (h, key, scancode, action, mods) -> {
            if (action == GLFW_RELEASE) return;
            class_437 screen = client.field_1755;
            if (key == GLFW_KEY_F2 && action == GLFW_PRESS) {
                client.saveScreenshot();
            } else if (screen != null) {
                screen.method_25404(key, scancode, mods);
            } else if (key == GLFW_KEY_F1 && action == GLFW_PRESS) {
                client.field_1690.field_1842 = !client.field_1690.field_1842;
            }
        });
        glfwSetCharModsCallback(handle, (h, codepoint, mods) -> {
            for (char chr : Character.toChars(codepoint)) {
                if (client.field_1755 != null) client.field_1755.method_25400(chr, mods);
            }
        });
        glfwSetMouseButtonCallback(handle, (h, button, action, mods) -> {
            double[] at = window.cursor(scale);
            // Only presses reach the screen, while the game also passes releases and drags to it.
            if (action == GLFW_PRESS && client.field_1755 != null) client.field_1755.method_25402(at[0], at[1], button);
        });
        glfwSetScrollCallback(handle, (h, horizontal, vertical) -> {
            double[] at = window.cursor(scale);
            if (client.field_1755 != null) client.field_1755.method_25401(at[0], at[1], horizontal, vertical);
        });
        return window;
    }

    /** getHandle. */
    public long method_4490() {
        return handle;
    }

    /** The cursor in GUI pixels. */
    double[] cursor(int scale) {
        double[] x = new double[1], y = new double[1];
        glfwGetCursorPos(handle, x, y);
        return new double[] {x[0] / scale, y[0] / scale};
    }

    boolean poll() {
        glfwPollEvents();
        return !glfwWindowShouldClose(handle);
    }

    void close() {
        glfwDestroyWindow(handle);
        glfwTerminate();
    }
}
