/*
 * Builds a server entry from a host and port, then opens the game's connect screen for it. A newly
 * created class_442 screen is passed along with it.
 */
package dev.launcher.companion.compat;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

/** Version-stable game-entry helpers. */
public final class GameCompat {
    private GameCompat() {}

    /**
     * Opens the vanilla "Connecting" screen targeting a server.
     */
    public static void connect(class_310 client, String host, int port) {
        // The address is joined as "host:port", so port 25565 appends ":25565", and the next step
        // parses it back into an address.
        class_642 entry = new class_642("Приглашение", host + ":" + port, class_642.class_8678.field_45611);
        class_412.method_36877(new class_442(), client, class_639.method_2950(entry.field_3761), entry, false, null);
    }
}
