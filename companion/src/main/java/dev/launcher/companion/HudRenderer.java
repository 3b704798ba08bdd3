/*
 * Draws an in-game overlay of text rows: position, ping, armor value with low-durability warnings,
 * and active effects. Each row type is switched on by its own config flag. render collects the
 * rows in a fixed order, then draw measures them and paints a translucent box in the configured
 * corner with the text aligned to that side. Nothing is drawn when the companion instance, the
 * player or field_1687 is missing, when field_1842 is set, or when no row is produced.
 */
package dev.launcher.companion;

import dev.launcher.companion.compat.Canvas;
import dev.launcher.companion.compat.EffectCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_746;

/**
 * HUD в игре: координаты, пинг, броня, эффекты. Каждый элемент включается отдельной
 * галкой.
 */
public final class HudRenderer {

    private static final int PAD = 4;
    private static final int LINE = 10;
    private static final int COLOR_TEXT = 0xFFE0E0E0;
    private static final int COLOR_GOOD = 0xFF7FD97F;
    private static final int COLOR_WARN = 0xFFE8C26A;
    private static final int COLOR_BAD = 0xFFE07A7A;
    private static final int COLOR_BACK = 0x60000000;

    private HudRenderer() {
    }

    /**
     * Stops early unless the companion exists and the hud flag is on, so the per-row flags matter
     * only after that check.
     */
    public static void render(class_310 client, Canvas context) {
        CompanionMod companion = CompanionMod.instance();
        if (companion == null) return;
        CompanionConfig config = companion.config();
        if (!config.hud) return;
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) return;
        // Интерфейс скрыт — HUD тоже не рисуем.
        if (client.field_1690.field_1842) return;

        // Rows appear top to bottom as coordinates, ping, armor, effects.
        List<Row> rows = new ArrayList<>();
        if (config.hudCoords) {
            class_2338 pos = player.method_24515();
            rows.add(new Row(pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260(), COLOR_TEXT));
        }
        if (config.hudPing) {
            int ping = pingOf(client, player);
            // A negative result marks ping as unavailable, and the row is omitted.
            if (ping >= 0) rows.add(new Row(ping + " мс", pingColor(ping)));
        }
        if (config.hudArmor) {
            rows.addAll(armorRows(player));
        }
        if (config.hudEffects) {
            rows.addAll(effectRows(player));
        }
        if (rows.isEmpty()) return;
        draw(client, context, config.hudCorner, rows);
    }

    private record Row(String text, int color) {
    }

    private static void draw(class_310 client, Canvas context,
            String corner, List<Row> rows) {
        int width = 0;
        for (Row row : rows) {
            // The box width comes from the widest row as measured by method_1727.
            width = Math.max(width, client.field_1772.method_1727(row.text));
        }
        int boxWidth = width + PAD * 2;
        // Three rows give 3 * 10 + 8 - 2 = 36 pixels.
        int boxHeight = rows.size() * LINE + PAD * 2 - 2;
        int screenWidth = context.width();
        int screenHeight = context.height();
        // "bottomRight" sets both flags. Any value not ending in "Right" goes left, and any value
        // not starting with "bottom" goes top.
        boolean right = corner.endsWith("Right");
        boolean bottom = corner.startsWith("bottom");
        int x = right ? screenWidth - boxWidth - PAD : PAD;
        // A bottom box sits 40 pixels above the lower edge instead of PAD.
        int y = bottom ? screenHeight - boxHeight - 40 : PAD;
        context.fill(x, y, x + boxWidth, y + boxHeight, COLOR_BACK);
        int textY = y + PAD;
        for (Row row : rows) {
            // On the right side each row is right-aligned by subtracting its own measured width.
            int textX = right ? x + boxWidth - PAD - client.field_1772.method_1727(row.text) : x + PAD;
            context.text(client.field_1772, class_2561.method_43470(row.text), textX, textY, row.color);
            textY += LINE;
        }
    }

    private static int pingOf(class_310 client, class_746 player) {
        // -1 is returned when method_1562 is null, when method_1542 is true, or when there is no
        // entry for the player's id.
        if (client.method_1562() == null || client.method_1542()) return -1;
        class_640 entry = client.method_1562().method_2871(player.method_5667());
        return entry == null ? -1 : entry.method_2959();
    }

    private static int pingColor(int ping) {
        // Under 100 ms shows green, 100 to 249 ms amber, and 250 ms or more red.
        if (ping < 100) return COLOR_GOOD;
        if (ping < 250) return COLOR_WARN;
        return COLOR_BAD;
    }

    private static final int DURABILITY_WARN_PERCENT = 20;

    private static List<Row> armorRows(class_746 player) {
        List<Row> rows = new ArrayList<>();
        rows.add(new Row("броня " + player.method_6096(), COLOR_TEXT));
        // Предупреждаем о каждой детали брони с низкой прочностью отдельно.
        class_1304[] worn = {
                class_1304.field_6169,
                class_1304.field_6174,
                class_1304.field_6172,
                class_1304.field_6166
        };
        String[] names = {"шлем", "нагрудник", "поножи", "ботинки"};
        for (int index = 0; index < worn.length; index++) {
            class_1799 piece = player.method_6118(worn[index]);
            // Skips slots where method_7960 is true or method_7963 is false.
            if (piece.method_7960() || !piece.method_7963()) continue;
            int max = piece.method_7936();
            // Guards the division below against a zero or negative maximum.
            if (max <= 0) continue;
            int left = max - piece.method_7919();
            // Integer math: max 200 with method_7919 returning 170 leaves 30, which is 15%, at or
            // under the 20% threshold, so a warning row is added.
            int percent = left * 100 / max;
            if (percent <= DURABILITY_WARN_PERCENT) {
                rows.add(new Row(names[index] + ": " + percent + "%", COLOR_BAD));
            }
        }
        return rows;
    }

    private static List<Row> effectRows(class_746 player) {
        List<Row> rows = new ArrayList<>();
        for (class_1293 effect : player.method_6026()) {
            String name = EffectCompat.name(effect).getString();
            int amplifier = effect.method_5578();
            // Amplifier 0 adds no suffix; amplifier 1 shows "II".
            if (amplifier > 0) name += " " + roman(amplifier + 1);
            rows.add(new Row(name + " " + time(effect.method_5584()),
                    EffectCompat.beneficial(effect) ? COLOR_GOOD : COLOR_BAD));
        }
        return rows;
    }

    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            // Levels above 5 fall back to plain digits.
            default -> String.valueOf(level);
        };
    }

    private static String time(int ticks) {
        // At 20 ticks per second, 1250 ticks become 62 seconds and print as "1:02".
        int seconds = ticks / 20;
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }
}
