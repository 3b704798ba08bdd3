package net.minecraft;

/** Minecraft stand-in: ServerAddress, "host" or "host:port" (25565 by default). */
public final class class_639 {
    private final String host;
    private final int port;

    public class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static class_639 method_2950(String address) {
        // Splits at the last colon; Minecraft also reads bracketed IPv6 and rejects ports out of
        // range.
        int colon = address.lastIndexOf(':');
        if (colon < 0) return new class_639(address, 25565);
        try {
            return new class_639(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        } catch (NumberFormatException error) {
            return new class_639("server.invalid", 25565);
        }
    }

    public String method_2952() {
        return host;
    }

    public int method_2954() {
        return port;
    }
}
