package dev.launcher.companion.compat;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Custom-screen base that routes the framework's render and input callbacks to version-neutral hooks.
 */
public abstract class CompatScreen extends class_437 {
    protected CompatScreen(class_2561 title) { super(title); }

    /** Paint using the stable {@link Canvas}. */
    protected abstract void onDraw(Canvas context, int mx, int my, float delta);

    /** @return true if consumed. */
    protected abstract boolean onKey(int keyCode);
    protected abstract boolean onClick(double mx, double my, int button);
    protected abstract boolean onChar(String chr);
    protected abstract boolean onScroll(double mx, double my, double amount);

    // Drawing is delegated to onDraw; the default background is suppressed.
    public void method_25394(class_332 g, int mx, int my, float delta) { onDraw(new Canvas(g), mx, my, delta); }

    /**
     * An empty body draws nothing here, so onDraw must paint any backdrop it wants itself.
     */
    public void method_25420(class_332 g, int mx, int my, float delta) {}

    /**
     * The hook runs first, and the framework's handling runs only when it returns false, so
     * returning true also blocks default key actions.
     */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) { return onKey(keyCode) || super.method_25404(keyCode, scanCode, modifiers); }
    @Override public boolean method_25402(double mx, double my, int button) { return onClick(mx, my, button) || super.method_25402(mx, my, button); }
    /**
     * Each char becomes a one-character String, and the modifiers are dropped.
     */
    @Override public boolean method_25400(char chr, int modifiers) { return onChar(String.valueOf(chr)) || super.method_25400(chr, modifiers); }
    /**
     * Only the vertical amount reaches onScroll, and horizontal scrolling reaches the superclass
     * only if the hook declines.
     */
    @Override public boolean method_25401(double mx, double my, double horizontal, double vertical) { return onScroll(mx, my, vertical) || super.method_25401(mx, my, horizontal, vertical); }
}
