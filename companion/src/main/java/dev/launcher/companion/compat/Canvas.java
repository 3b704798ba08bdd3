/*
 * Wraps one draw context given at construction and forwards fill, text and size calls to it, so
 * callers draw through these fixed methods.
 */
package dev.launcher.companion.compat;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Version-stable 2D drawing surface used by renderers (wraps DrawContext/GuiGraphics). */
public final class Canvas {
    private final class_332 ctx;
    public Canvas(class_332 ctx) { this.ctx = ctx; }
    /**
     * Coordinates and colour pass through unchanged, with no clipping or corner reordering.
     */
    public void fill(int x1, int y1, int x2, int y2, int argb) { ctx.method_25294(x1, y1, x2, y2, argb); }
    public void text(class_327 font, class_2561 text, int x, int y, int argb) { ctx.method_27535(font, text, x, y, argb); }
    public int width() { return ctx.method_51421(); }
    public int height() { return ctx.method_51443(); }
}
