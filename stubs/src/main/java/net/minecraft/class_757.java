package net.minecraft;

import org.joml.Matrix4f;

/** Minecraft stand-in: GameRenderer, the field of view and the bobbing of the view and the hand. */
public final class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    /** What the last frame used: the field of view and the view's and the hand's bobbing. */
    volatile double lastFov;
    volatile class_4587 viewBob = new class_4587(), handBob = new class_4587();

    class_757(class_310 client) {
        this.client = client;
    }

    void renderWorld(float tickDelta) {
        double fov = method_3196(camera, tickDelta, true);
        lastFov = fov;
        class_4587 view = new class_4587();
        method_3186(view, tickDelta);
        viewBob = view;
        method_3172(camera, tickDelta, new Matrix4f().perspective((float) Math.toRadians(fov), 854f / 480f, 0.05f, 256f));
    }

    /** renderHand: the hand bobs with the view. */
    private void method_3172(class_4184 camera, float tickDelta, Matrix4f projection) {
        class_4587 hand = new class_4587();
        method_3186(hand, tickDelta);
        handBob = hand;
    }

    /** bobView: follows the player's stride. */
    private void method_3186(class_4587 matrices, float tickDelta) {
        class_746 player = client.field_1724;
        if (player == null) return;
        double phase = player.walked * Math.PI;
        matrices.method_46416((float) (Math.sin(phase) * player.stride * 0.5), (float) -Math.abs(Math.cos(phase) * player.stride), 0);
    }

    /** getFov. */
    private double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        return client.field_1690.fov;
    }
}
