/*
 * Draws a centred panel with chat, friends and settings tabs, and turns clicks, the wheel and keys
 * into actions on CompanionMod and its state. Each onDraw pass clears and rebuilds the hotspots
 * list while it draws tabs, buttons and rows. onClick then runs the first hotspot that contains
 * the pointer, so a click acts on what the last frame drew. The selected channel, the typed input
 * and three per-tab scroll offsets persist between frames. onScroll and onKey only nudge the
 * offsets, and the next draw clamps them to the content.
 */
package dev.launcher.companion;

import dev.launcher.companion.compat.Canvas;
import dev.launcher.companion.compat.CompatScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

import org.lwjgl.glfw.GLFW;

public final class OverlayScreen extends CompatScreen {
  /**
   * The order of values() fixes the left-to-right order and count of tabs in the strip, and label
   * is the text drawn on each.
   */
  private enum Tab {
    CHAT("Чат"),
    FRIENDS("Друзья"),
    SETTINGS("Настройки");

    private final String label;

    Tab(String label) {
      this.label = label;
    }
  }

  /**
   * Panel size and spacing in pixels; LINE is the height of one text row and the unit
   * drawScrollable divides the body height by.
   */
  private static final int PANEL_W = 320, PANEL_H = 208;
  private static final int PAD = 8, LINE = 10, HEAD = 12, TAB_H = 14, BUTTON_H = 14, INPUT_H = 14;
  /**
   * Maximum input length in chars; append keeps typed and pasted text within it.
   */
  private static final int INPUT_LIMIT = 500;

  private static final int COLOR_PANEL = 0xE0101218;
  private static final int COLOR_BORDER = 0x50FFFFFF;
  private static final int COLOR_TITLE = 0xFFFFFFFF;
  private static final int COLOR_SECTION = 0xFF8A93AD;
  private static final int COLOR_TEXT = 0xFFC8C8C8;
  private static final int COLOR_ONLINE = 0xFF7FD97F;
  private static final int COLOR_DIM = 0xFF808080;
  private static final int COLOR_BUTTON = 0xFF2A3040;
  private static final int COLOR_BUTTON_HOVER = 0xFF3C4658;
  private static final int COLOR_TAB = 0xFF1A1F2A;
  private static final int COLOR_TAB_ACTIVE = 0xFF3C4658;
  private static final int COLOR_INPUT = 0xFF1A1F2A;
  private static final int COLOR_SCROLLBAR = 0x60FFFFFF;

  private final CompanionMod mod;
  // Области кликов собираются заново при каждой отрисовке.
  private final List<Hotspot> hotspots = new ArrayList<>();
  /**
   * Selects which body onDraw renders and whether the chat keys and typed characters are handled.
   */
  private Tab tab = Tab.CHAT;
  /**
   * Null when there are no channels; otherwise ensureChannel keeps it pointing at a listed
   * channel.
   */
  private String channelId;
  private String input = "";
  /**
   * chatScroll counts lines hidden below the view, measured from the newest line; friendsScroll
   * and settingsScroll are the index of the first row shown. All three may overshoot until the
   * next draw clamps them.
   */
  private int chatScroll, friendsScroll, settingsScroll;
  /**
   * Panel origin from the latest draw; buttons placed against the right edge and the row lambdas
   * read it during the same frame.
   */
  private int panelX, panelY;

  /**
   * Clickable rectangle with half-open bounds: x1 and y1 inclusive, x2 and y2 exclusive, the same
   * test drawButton uses for hover.
   */
  private record Hotspot(int x1, int y1, int x2, int y2, Runnable action) {
    boolean contains(double x, double y) {
      return x >= x1 && x < x2 && y >= y1 && y < y2;
    }
  }

  public OverlayScreen(CompanionMod mod) {
    super(class_2561.method_43470("Sonar"));
    this.mod = mod;
  }

  @Override
  protected void method_25426() {
    // Picks a channel and requests its history as soon as method_25426 runs, rather than waiting
    // for the first chat frame.
    ensureChannel();
  }

  // Выбранный канал помним по id, а не по позиции в списке.
  private void ensureChannel() {
    // Falls back to the first channel when nothing is selected or the stored id has vanished from
    // the list.
    if (channelId == null || currentChannel() == null) selectChannel(0);
  }

  private void selectChannel(int index) {
    List<CompanionState.Channel> channels = mod.state().channels();
    if (channels.isEmpty()) {
      channelId = null;
      return;
    }
    // floorMod wraps both ways: with 4 channels, index -1 becomes 3 and index 4 becomes 0. If
    // channelIndex returned -1, the arrows pass 0 or -2, which select channel 0 or 2.
    String next = channels.get(Math.floorMod(index, channels.size())).id();
    // Reselecting the current channel keeps its scroll position and sends no new history request.
    if (next.equals(channelId)) return;
    channelId = next;
    chatScroll = 0;
    mod.requestHistory(next);
  }

  /**
   * Linear search by id; -1 means channelId is null or no longer listed.
   */
  private int channelIndex() {
    List<CompanionState.Channel> channels = mod.state().channels();
    for (int i = 0; i < channels.size(); i++)
      if (channels.get(i).id().equals(channelId)) return i;
    return -1;
  }

  private CompanionState.Channel currentChannel() {
    int index = channelIndex();
    return index < 0 ? null : mod.state().channels().get(index);
  }

  @Override
  protected void onDraw(Canvas context, int mouseX, int mouseY, float delta) {
    // The previous frame's hotspots are dropped first, so every button drawn below must register
    // itself again.
    hotspots.clear();
    // Recomputed every frame from field_22789 and field_22790, so the panel follows changes to
    // them.
    panelX = (field_22789 - PANEL_W) / 2;
    panelY = (field_22790 - PANEL_H) / 2;
    context.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, COLOR_PANEL);
    drawBorder(context, panelX, panelY, PANEL_W, PANEL_H);

    int left = panelX + PAD;
    int y = panelY + PAD;
    context.text(
        this.field_22793,
        class_2561.method_43470("Sonar · " + mod.state().username()),
        left,
        y,
        COLOR_TITLE);
    // The top-right × button runs method_25419 when clicked.
    drawButton(
        context, panelX + PANEL_W - PAD - HEAD, y - 3, HEAD, HEAD, "×", mouseX, mouseY, this::method_25419);
    y += HEAD + 2;

    y = drawTabs(context, left, y, mouseX, mouseY);

    int bodyTop = y;
    // The body stops above the footer line. On the chat tab it also stops above the 14-px input
    // and a 3-px gap, so bottom is panelY + 190, or panelY + 173 on chat.
    int bodyBottom = panelY + PANEL_H - PAD - LINE - (tab == Tab.CHAT ? INPUT_H + 3 : 0);
    switch (tab) {
      case CHAT -> renderChat(context, left, bodyTop, bodyBottom, mouseX, mouseY);
      case FRIENDS -> renderFriends(context, left, bodyTop, bodyBottom, mouseX, mouseY);
      case SETTINGS -> renderSettings(context, left, bodyTop, bodyBottom, mouseX, mouseY);
    }

    context.text(
        this.field_22793,
        class_2561.method_43470(footerHint()),
        left,
        panelY + PANEL_H - PAD - 7,
        COLOR_DIM);
  }

  private String footerHint() {
    return switch (tab) {
      case CHAT -> "Shift+Tab — закрыть · ←→ канал · колесо — прокрутка";
      case FRIENDS -> "Shift+Tab — закрыть · колесо — прокрутка";
      case SETTINGS -> "Shift+Tab — закрыть · всё сохраняется сразу";
    };
  }

  private int drawTabs(Canvas context, int left, int y, int mouseX, int mouseY) {
    Tab[] tabs = Tab.values();
    // The 304-px inner width is split evenly: 304 / 3 = 101 px per tab, each filled 2 px narrower
    // to leave a gap.
    int width = (PANEL_W - PAD * 2) / tabs.length;
    for (int i = 0; i < tabs.length; i++) {
      Tab item = tabs[i];
      int x = left + i * width;
      boolean active = item == tab;
      context.fill(x, y, x + width - 2, y + TAB_H, active ? COLOR_TAB_ACTIVE : COLOR_TAB);
      // Pending invites are advertised on the friends tab; two invites give "Друзья +2".
      String label =
          item == Tab.FRIENDS && !mod.state().invites().isEmpty()
              ? item.label + " +" + mod.state().invites().size()
              : item.label;
      int textX = x + (width - 2 - this.field_22793.method_1727(label)) / 2;
      context.text(
          this.field_22793, class_2561.method_43470(label), textX, y + 3, active ? COLOR_TITLE : COLOR_TEXT);
      // The lambda captures this tab's item, so a click switches tabs and the new body appears on
      // the next frame.
      hotspots.add(new Hotspot(x, y, x + width - 2, y + TAB_H, () -> tab = item));
    }
    // Skips the 14-px tab strip plus a 4-px gap.
    return y + TAB_H + 4;
  }

  private void renderChat(Canvas context, int left, int top, int bottom, int mouseX, int mouseY) {
    // Called every frame, so a channel removed from the state is replaced before chat lines are
    // fetched for channelId.
    ensureChannel();
    CompanionState.Channel channel = currentChannel();
    int y = drawChannelHeader(context, channel, left, top, mouseX, mouseY);

    List<CompanionState.ChatLine> chat = mod.state().chat(channelId);
    List<String> lines = new ArrayList<>();
    for (CompanionState.ChatLine line : chat)
      lines.add(clip(line.author() + ": " + line.content(), PANEL_W));
    // The clamped offset is stored back, so scrolling past either end does not build up.
    chatScroll = drawScrollable(context, lines, left, y, bottom, chatScroll, "пусто");

    drawInput(context, channel, left, bottom + 2);
  }

  private int drawChannelHeader(
      Canvas context, CompanionState.Channel channel, int left, int y, int mouseX, int mouseY) {
    // With no channel, no arrow buttons are registered, yet the header still takes HEAD pixels.
    if (channel == null) {
      context.text(this.field_22793, class_2561.method_43470("нет каналов"), left, y + 2, COLOR_DIM);
      return y + HEAD;
    }
    drawButton(context, left, y, HEAD, HEAD, "<", mouseX, mouseY, () -> selectChannel(channelIndex() - 1));
    drawButton(
        context,
        panelX + PANEL_W - PAD - HEAD,
        y,
        HEAD,
        HEAD,
        ">",
        mouseX,
        mouseY,
        () -> selectChannel(channelIndex() + 1));

    // clip removes another 16 px, so the title gets at most 264 px, then it is centred across the
    // 304-px inner width.
    String title = clip(channel.title(), PANEL_W - 40);
    context.text(
        this.field_22793,
        class_2561.method_43470(title),
        left + (PANEL_W - PAD * 2 - this.field_22793.method_1727(title)) / 2,
        y + 2,
        COLOR_SECTION);
    return y + HEAD + 2;
  }

  private void drawInput(Canvas context, CompanionState.Channel channel, int left, int y) {
    // The field is editable only when a channel exists and canWrite is true; submit checks the
    // same condition.
    boolean writable = channel != null && channel.canWrite();
    int right = panelX + PANEL_W - PAD;
    context.fill(left, y, right, y + INPUT_H, COLOR_INPUT);
    // tail keeps the end of the input within 296 px so the latest text stays visible; "_" marks
    // the insertion point, which is always at the end.
    String shown =
        writable ? tail(input, right - left - 8) + "_" : "писать сюда нельзя";
    context.text(
        this.field_22793,
        class_2561.method_43470(shown),
        left + 3,
        y + 3,
        writable ? COLOR_TITLE : COLOR_DIM);
  }

  private void renderFriends(Canvas context, int left, int top, int bottom, int mouseX, int mouseY) {
    CompanionState state = mod.state();
    // Rows are rebuilt every frame: each invite adds a text row of LINE and a button row of LINE +
    // 8, followed by the friends section and one row per friend.
    List<PanelRow> rows = new ArrayList<>();
    for (CompanionState.Invite current : state.invites()) {
      rows.add(
          new PanelRow(
              LINE,
              (ctx, x, y, mx, my) ->
                  ctx.text(
                      this.field_22793,
                      class_2561.method_43470(
                          clip(current.from() + " → " + current.serverName(), PANEL_W)),
                      x,
                      y,
                      COLOR_ONLINE)));
      rows.add(
          new PanelRow(
              LINE + 8,
              (ctx, x, y, mx, my) -> {
                drawButton(
                    ctx,
                    x,
                    y,
                    68,
                    BUTTON_H,
                    "Зайти",
                    mx,
                    my,
                    () -> mod.bridge().answerInvite(current.id(), "accept"));
                // Declining also removes the invite from local state at once, so it disappears on
                // the next frame; the accept button does not do this.
                drawButton(
                    ctx,
                    x + 72,
                    y,
                    68,
                    BUTTON_H,
                    "Отклонить",
                    mx,
                    my,
                    () -> {
                      mod.bridge().answerInvite(current.id(), "decline");
                      mod.state().removeInvite(current.id());
                    });
              }));
    }

    List<CompanionState.Friend> friends = state.friends();
    // Counts the friends mod.isHere reports as present; the count appears in the section title
    // only when it is above zero.
    long here = friends.stream().filter(mod::isHere).count();
    rows.add(
        section(here > 0 ? "Друзья · здесь " + here : "Друзья"));
    if (friends.isEmpty()) {
      rows.add(
          new PanelRow(LINE, (ctx, x, y, mx, my) ->
              ctx.text(
                  this.field_22793, class_2561.method_43470("никого нет в сети"), x, y, COLOR_DIM)));
    } else {
      for (CompanionState.Friend friend : friends)
        rows.add(
            new PanelRow(
                LINE,
                (ctx, x, y, mx, my) -> drawFriend(ctx, friend, x, y, mx, my)));
    }
    // The clamped offset is stored back, as on the chat tab.
    friendsScroll = drawRows(context, rows, left, top, bottom, friendsScroll, mouseX, mouseY);
  }

  private int drawFriend(Canvas context, CompanionState.Friend friend, int left, int y, int mouseX, int mouseY) {
    boolean here = mod.isHere(friend);
    // The invite button appears only for friends not already here, and only while
    // mod.currentServer() is non-null.
    boolean canInvite = !here && mod.currentServer() != null;
    String text =
        here ? friend.username() + " — здесь" : friend.username() + " — " + friend.presence();
    context.text(
        this.field_22793,
        class_2561.method_43470(clip(text, canInvite ? PANEL_W - 56 : PANEL_W)),
        left,
        y,
        here || friend.playing() ? COLOR_ONLINE : COLOR_TEXT);
    if (canInvite)
      drawButton(
          context,
          panelX + PANEL_W - PAD - 46,
          y - 2,
          46,
          HEAD,
          "позвать",
          mouseX,
          mouseY,
          () -> mod.inviteHere(friend.id()));
    return y + LINE;
  }

  private void renderSettings(Canvas context, int left, int top, int bottom, int mouseX, int mouseY) {
    CompanionConfig config = mod.config();
    List<PanelRow> rows = new ArrayList<>();

    // The death row appears only when last() returns a point; its button passes death.coords() to
    // field_1774.method_1455.
    DeathLog.Point death = mod.deaths().last();
    if (death != null) {
      rows.add(section("Последняя гибель"));
      rows.add(
          new PanelRow(
              LINE + 4,
              (ctx, x, y, mx, my) -> {
                ctx.text(
                    this.field_22793,
                    class_2561.method_43470(clip(death.describe(), PANEL_W - 60)),
                    x,
                    y,
                    COLOR_TEXT);
                drawButton(
                    ctx,
                    panelX + PANEL_W - PAD - 56,
                    y - 2,
                    56,
                    HEAD,
                    "копировать",
                    mx,
                    my,
                    () -> field_22787.field_1774.method_1455(death.coords()));
              }));
    }

    rows.add(section("Поверх игры"));
    rows.add(toggle("Показывать сведения", config.hud, () -> config.hud = !config.hud));
    // Sub-options are built only while hud is on, so switching it changes the row count; drawRows
    // re-clamps settingsScroll on the next frame.
    if (config.hud) {
      rows.add(toggle("Координаты", config.hudCoords, () -> config.hudCoords = !config.hudCoords));
      rows.add(toggle("Пинг", config.hudPing, () -> config.hudPing = !config.hudPing));
      rows.add(toggle("Броня", config.hudArmor, () -> config.hudArmor = !config.hudArmor));
      rows.add(toggle("Зелья", config.hudEffects, () -> config.hudEffects = !config.hudEffects));
      rows.add(
          new PanelRow(
              LINE + 6,
              (ctx, x, y, mx, my) -> {
                ctx.text(this.field_22793, class_2561.method_43470("Угол экрана"), x, y + 2, COLOR_TEXT);
                drawButton(
                    ctx,
                    panelX + PANEL_W - PAD - 84,
                    y,
                    84,
                    BUTTON_H,
                    config.cornerLabel(),
                    mx,
                    my,
                    () -> {
                      // Cycling the corner saves at once, like every toggle.
                      config.nextCorner();
                      config.save();
                    });
              }));
    }

    rows.add(section("В игре"));
    rows.add(toggle("Запоминать место гибели", config.deathPoints, () -> config.deathPoints = !config.deathPoints));
    rows.add(toggle("Камера не качается", config.steadyCamera, () -> config.steadyCamera = !config.steadyCamera));
    rows.add(toggle("Зум по C", config.zoom, () -> config.zoom = !config.zoom));
    rows.add(toggle("Возвращаться на сервер", config.autoReconnect, () -> config.autoReconnect = !config.autoReconnect));
    rows.add(toggle("Тишина: без всплывашек игры", config.quietGame, () -> config.quietGame = !config.quietGame));

    settingsScroll = drawRows(context, rows, left, top, bottom, settingsScroll, mouseX, mouseY);
  }

  private PanelRow section(String title) {
    return new PanelRow(
        LINE + 2,
        (ctx, x, y, mx, my) ->
            ctx.text(this.field_22793, class_2561.method_43470(title), x, y + 2, COLOR_SECTION));
  }

  /**
   * on is captured each time the row is built, which is every frame, so the label follows the
   * config; the action flips the field, then the whole config is saved.
   */
  private PanelRow toggle(String label, boolean on, Runnable action) {
    return new PanelRow(
        LINE + 6,
        (ctx, x, y, mx, my) -> {
          ctx.text(this.field_22793, class_2561.method_43470(label), x, y + 3, COLOR_TEXT);
          drawButton(
              ctx,
              panelX + PANEL_W - PAD - 40,
              y,
              40,
              BUTTON_H,
              on ? "вкл" : "выкл",
              mx,
              my,
              () -> {
                action.run();
                mod.config().save();
              });
        });
  }

  // Рисуем хвост списка: offset отсчитывается в строках от конца.
  private int drawScrollable(
      Canvas context, List<String> lines, int left, int top, int bottom, int offset, String empty) {
    if (lines.isEmpty()) {
      context.text(this.field_22793, class_2561.method_43470(empty), left, top, COLOR_DIM);
      // An empty list also resets the offset to 0.
      return 0;
    }
    int rows = Math.max(1, (bottom - top) / LINE);
    int hidden = Math.max(0, lines.size() - rows);
    offset = Math.min(Math.max(offset, 0), hidden);
    int end = lines.size() - offset;
    int start = Math.max(0, end - rows);
    int y = top;
    for (int i = start; i < end; i++) {
      context.text(this.field_22793, class_2561.method_43470(lines.get(i)), left, y, COLOR_TEXT);
      y += LINE;
    }
    drawScrollbar(context, top, bottom, lines.size(), rows, start);
    return offset;
  }

  private void drawScrollbar(Canvas context, int top, int bottom, int total, int rows, int first) {
    // No bar when everything fits or the area has no height.
    if (total <= rows || bottom <= top) return;
    int track = bottom - top;
    // The thumb is proportional but at least 6 px. With track 100, rows 10 and total 50, the thumb
    // is 20 px, and first 40 places it at top + 80, the bottom of the track.
    int thumb = Math.max(6, track * rows / total);
    int y = top + (track - thumb) * first / Math.max(1, total - rows);
    int x = panelX + PANEL_W - 3;
    context.fill(x, y, x + 2, y + thumb, COLOR_SCROLLBAR);
  }

  private int drawRows(
      Canvas context,
      List<PanelRow> rows,
      int left,
      int top,
      int bottom,
      int offset,
      int mouseX,
      int mouseY) {
    int budget = bottom - top;
    // last ends as the smallest start index whose remaining rows all fit the budget, which is the
    // largest allowed offset. Example: heights 12,16,16,16,16 with budget 50 sum from the end to
    // 16, 32 and 48, then 64 fails, so last is 2.
    int last = rows.size();
    while (last > 0 && heightOf(rows, last - 1) + heightFrom(rows, last) <= budget) last--;
    offset = Math.min(Math.max(offset, 0), last);

    int y = top;
    int drawn = 0;
    for (int i = offset; i < rows.size(); i++) {
      PanelRow row = rows.get(i);
      // Stops at the first row that would cross bottom; rows left undrawn register no hotspots.
      if (y + row.height() > bottom) break;
      row.draw().draw(context, left, y, mouseX, mouseY);
      y += row.height();
      drawn++;
    }
    // The scrollbar treats the rows actually drawn, at least 1, as the visible window.
    drawScrollbar(context, top, bottom, rows.size(), Math.max(drawn, 1), offset);
    return offset;
  }

  /**
   * Sum of the heights from index from to the end; from equal to the size gives 0.
   */
  private static int heightFrom(List<PanelRow> rows, int from) {
    int height = 0;
    for (int i = from; i < rows.size(); i++) height += rows.get(i).height();
    return height;
  }

  private static int heightOf(List<PanelRow> rows, int index) {
    return rows.get(index).height();
  }

  @Override
  protected boolean onScroll(double mouseX, double mouseY, double amount) {
    // Any wheel movement becomes 3 units in its direction, whatever its size; a zero amount is not
    // consumed.
    int step = (int) Math.signum(amount) * 3;
    if (step == 0) return false;
    switch (tab) {
      // The chat offset counts from the newest line, so wheel up adds to it to show older lines,
      // while the row lists subtract to move toward the top. Only the lower bound is applied here;
      // the next draw clamps the upper one.
      case CHAT -> chatScroll = Math.max(0, chatScroll + step);
      case FRIENDS -> friendsScroll = Math.max(0, friendsScroll - step);
      case SETTINGS -> settingsScroll = Math.max(0, settingsScroll - step);
    }
    return true;
  }

  /**
   * Four 1-px strips lying inside the given rectangle's edges.
   */
  private void drawBorder(Canvas context, int x, int y, int width, int height) {
    context.fill(x, y, x + width, y + 1, COLOR_BORDER);
    context.fill(x, y + height - 1, x + width, y + height, COLOR_BORDER);
    context.fill(x, y, x + 1, y + height, COLOR_BORDER);
    context.fill(x + width - 1, y, x + width, y + height, COLOR_BORDER);
  }

  private void drawButton(
      Canvas context, int x, int y, int width, int height, String label, int mouseX, int mouseY, Runnable action) {
    // Uses the same half-open test as Hotspot.contains, so the highlight matches what a click
    // would hit.
    boolean hover = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    context.fill(x, y, x + width, y + height, hover ? COLOR_BUTTON_HOVER : COLOR_BUTTON);
    int textX = x + (width - this.field_22793.method_1727(label)) / 2;
    // Centres the label assuming 8-px glyphs, so a 14-px button puts it 3 px down.
    int textY = y + (height - 8) / 2;
    context.text(this.field_22793, class_2561.method_43470(label), textX, textY, COLOR_TITLE);
    // Each drawn button adds its hotspot in draw order, and onClick searches them in that order.
    hotspots.add(new Hotspot(x, y, x + width, y + height, action));
  }

  // Обрезаем по ширине в пикселях и добавляем многоточие.
  private String clip(String text, int available) {
    // Both paddings are subtracted, so clip(text, PANEL_W) allows 288 px.
    int limit = available - PAD * 2;
    if (this.field_22793.method_1727(text) <= limit) return text;
    String cut = text;
    // Drops one trailing char at a time until the text plus the ellipsis fits, always keeping at
    // least one char even if that still overflows.
    while (cut.length() > 1 && this.field_22793.method_1727(cut + "…") > limit)
      cut = cut.substring(0, cut.length() - 1);
    return cut + "…";
  }

  private String tail(String text, int limit) {
    // Drops leading chars until the rest fits, keeping at least one; an empty input stays empty.
    String cut = text;
    while (cut.length() > 1 && this.field_22793.method_1727(cut) > limit) cut = cut.substring(1);
    return cut;
  }

  @Override
  protected boolean onClick(double mouseX, double mouseY, int button) {
    // Only the left button acts; other buttons are reported as unhandled.
    if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
    // The first match in registration order wins and stops the search.
    for (Hotspot hotspot : hotspots) {
      if (hotspot.contains(mouseX, mouseY)) {
        hotspot.action().run();
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onKey(int keyCode) {
    // Tab on its own is consumed with no action.
    if (keyCode == GLFW.GLFW_KEY_TAB) return true;
    // Стрелки вверх и вниз прокручивают на любой вкладке.
    if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN)
      return onScroll(0, 0, keyCode == GLFW.GLFW_KEY_UP ? 1 : -1);
    // Editing and channel keys apply only on the chat tab; elsewhere they are reported as
    // unhandled.
    if (tab != Tab.CHAT) return false;
    return switch (keyCode) {
      case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
        submit();
        yield true;
      }
      case GLFW.GLFW_KEY_BACKSPACE -> {
        // There is no cursor, so Backspace always removes the last char.
        if (!input.isEmpty()) input = input.substring(0, input.length() - 1);
        yield true;
      }
      case GLFW.GLFW_KEY_RIGHT -> {
        selectChannel(channelIndex() + 1);
        yield true;
      }
      case GLFW.GLFW_KEY_LEFT -> {
        selectChannel(channelIndex() - 1);
        yield true;
      }
      case GLFW.GLFW_KEY_V -> {
        // Plain V is left unhandled here; only Ctrl+V appends the text returned by
        // field_1774.method_1460.
        if (!controlDown()) yield false;
        append(field_22787.field_1774.method_1460());
        yield true;
      }
      default -> false;
    };
  }

  @Override
  protected boolean onChar(String text) {
    // Typed characters reach the input only on the chat tab.
    if (tab != Tab.CHAT) return false;
    append(text);
    return true;
  }

  // Годится и левый, и правый Ctrl.
  private boolean controlDown() {
    // Reads the live key state through the handle from method_22683().method_4490(), not from
    // event modifiers.
    long handle = field_22787.method_22683().method_4490();
    return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
        || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
  }

  private void append(String text) {
    // Line breaks and tabs become spaces so the input stays on one line. Example: with 498 chars
    // stored, a 4-char paste keeps only its first 2.
    String cleaned = text.replaceAll("[\\r\\n\\t]", " ");
    if (input.length() + cleaned.length() > INPUT_LIMIT)
      cleaned = cleaned.substring(0, Math.max(0, INPUT_LIMIT - input.length()));
    input += cleaned;
  }

  private void submit() {
    CompanionState.Channel channel = currentChannel();
    // Whitespace at both ends is trimmed; a missing channel, an unwritable channel or empty text
    // leaves the input untouched.
    String text = input.trim();
    if (channel == null || !channel.canWrite() || text.isEmpty()) return;
    mod.sendChat(channel.id(), text);
    input = "";
    // Resetting to 0 brings the view back to the newest lines after sending.
    chatScroll = 0;
  }

  // Подставляем текст, только если поле ввода ещё пустое.
  public void restoreInput(String text) {
    if (input.isEmpty()) input = text;
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  /**
   * The declared height alone drives layout, clipping and scrolling in drawRows; what the drawer
   * paints is never measured.
   */
  private record PanelRow(int height, Drawer draw) {}

  /**
   * Receives the row's top-left corner and the mouse position, so buttons drawn inside can test
   * hover and register hotspots.
   */
  private interface Drawer {
    void draw(Canvas context, int x, int y, int mouseX, int mouseY);
  }
}
