package dev.launcher.companion;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Проверяет сочетание Tab+Shift для оверлея напрямую через GLFW.
 */
public final class KeyBindings {

    /** Предыдущее состояние клавиши, чтобы реагировать на переход «не нажата → нажата», а не на зажатие. */
    private static boolean wasPressed;

    private KeyBindings() {
    }

    public static void register() {
        // Сочетание опрашивается напрямую, регистрировать нечего.
    }

    /** true ровно один раз, когда при зажатом Shift нажимают Tab. */
    public static boolean wasOverlayPressed() {
        class_310 client = class_310.method_1551();
        // Without a window this returns false and leaves wasPressed unchanged.
        if (client.method_22683() == null) return false;
        long handle = client.method_22683().method_4490();
        boolean tab = isDown(handle, GLFW.GLFW_KEY_TAB);
        boolean shift = isDown(handle, GLFW.GLFW_KEY_LEFT_SHIFT)
                || isDown(handle, GLFW.GLFW_KEY_RIGHT_SHIFT);
        // The edge is tracked on Tab alone, so holding Tab and then pressing Shift does not fire.
        // Either Shift key counts.
        boolean pressed = tab && !wasPressed && shift;
        // State updates only when this is called, so it must be polled every frame to catch each
        // press.
        wasPressed = tab;
        return pressed;
    }

    private static boolean isDown(long handle, int key) {
        return GLFW.glfwGetKey(handle, key) == GLFW.GLFW_PRESS;
    }
}
