package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Minecraft stand-in: DrawContext, drawing fills and text into the frame with AWT at the GUI scale. */
public class class_332 {
    private final Graphics2D graphics;
    private final int width, height;

    public class_332(BufferedImage frame, int scale) {
        graphics = frame.createGraphics();
        graphics.scale(scale, scale);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        width = frame.getWidth() / scale;
        height = frame.getHeight() / scale;
    }

    /** fill: the rectangle between two corners, in packed ARGB. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawTextWithShadow: the text's top left at x, y; gives the x where it ends. */
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        graphics.setFont(renderer.font);
        int baseline = y + renderer.ascent();
        graphics.setColor(new Color((color >>> 2 & 0x3F3F3F) | (color & 0xFF000000), true));
        graphics.drawString(text.getString(), x + 1, baseline + 1);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text.getString(), x, baseline);
        return x + renderer.method_1727(text.getString());
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }
}
