package net.minecraft;

/** Minecraft stand-in: InGameHud; the game's own part is the crosshair. */
public final class class_329 {
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (!class_310.method_1551().field_1690.field_1842) {
            int x = context.method_51421() / 2, y = context.method_51443() / 2;
            context.method_25294(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
            context.method_25294(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
        }
    }
}
