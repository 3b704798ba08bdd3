package dev.launcher.companion;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/*
 * Состояние для правок отрисовки: покачивание камеры и зум.
 */
public final class RenderState {
  private static final int ZOOM_KEY = GLFW.GLFW_KEY_C;

  /*
   * Глубина вложенной отрисовки руки; пока она больше нуля, покачивание не отключается.
   */
  private static int handDepth;

  private RenderState() {}

  public static void handStart() {
    handDepth++;
  }

  public static void handEnd() {
    // Never drops below zero, so an unmatched handEnd cannot shift later pairs.
    if (handDepth > 0) handDepth--;
  }

  // Покачивание камеры отключается только вне отрисовки руки.
  public static boolean skipBob() {
    CompanionMod mod = CompanionMod.instance();
    return mod != null && mod.config().steadyCamera && handDepth == 0;
  }

  /*
   * Множитель угла обзора: при зажатой клавише зума возвращает zoomScale.
   */
  public static double fovScale() {
    CompanionMod mod = CompanionMod.instance();
    if (mod == null || !mod.config().zoom) return 1.0;

    class_310 client = class_310.method_1551();
    // Пока открыт какой-либо экран, зум не работает.
    if (client.field_1755 != null || client.method_22683() == null) return 1.0;

    long handle = client.method_22683().method_4490();
    return GLFW.glfwGetKey(handle, ZOOM_KEY) == GLFW.GLFW_PRESS ? mod.config().zoomScale : 1.0;
  }
}
