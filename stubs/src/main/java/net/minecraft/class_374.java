package net.minecraft;

/** Minecraft stand-in: ToastManager; a toast shown is printed on standard output. */
public final class class_374 {
    public void method_1999(class_368 toast) {
        System.out.println("[Toast] " + toast);
    }
}
