/*
 * Lets the player keep moving, jumping, sneaking and sprinting while chosen screens are open, and
 * turn the camera by moving the cursor while an activation key or button is held or toggled.
 * Settings live in static fields, are read once from a properties file at client start and
 * rewritten on every setter call. Each client tick asks screenAllowed, then copies filtered
 * physical key states into the key mappings and writes the player's input; onInputUpdated, called
 * from outside this class, repeats the input write. Screens register a render listener that turns
 * cursor movement into yaw and pitch, gated by the toggle state the tick keeps.
 */
package bogdan.tokarev.invmoveplus_fabric;

import bogdan.tokarev.invmoveplus_fabric.mixin.ClientInputAccessor;
import bogdan.tokarev.invmoveplus_fabric.mixin.KeyMappingAccessor;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.HangingSignEditScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.sdl.SDLScancode;

@Environment(EnvType.CLIENT)
public final class InvMovePlusClient implements ClientModInitializer {
  /**
   * Per-key switches: a false value makes that key read as released while a screen is open, even
   * if physically held.
   */
  private static boolean keyForward = true, keyBack = true, keyLeft = true, keyRight = true;
  private static boolean keyJump = true, keySneak = true, keySprint = true;
  /**
   * Which screen kinds allow movement; screenAllowed checks them in a fixed order, so a screen
   * matches only the first kind that applies.
   */
  private static boolean screenInventory = true, screenContainers = true,
                         screenChat = false, screenOther = false;
  private static boolean blockWhileTyping = true, blockSneakInInventory = true, blockInSearchFields = true;
  private static boolean camera = true;
  private static int cameraActivation = 0;  // modes listed in the config header in save()
  private static boolean showButton = true;
  private static int buttonX = 159, buttonY = 2;     // button position in screen pixels
  private static final int[] BUTTON_SIZES = {12, 16, 24, 32};
  private static int buttonSize = 1;                // index into BUTTON_SIZES (default 16x16)

  /**
   * Previous-tick Alt and middle-button states for press-edge detection, the toggle-mode camera
   * flag, and whether the last tick applied movement.
   */
  private static boolean wasAlt, wasMiddle, toggled, lastMoving;
  /**
   * cursorReady false means lastX and lastY are stale, so rotate records the position instead of
   * turning.
   */
  private static boolean cursorReady;
  private static double lastX, lastY;

  /**
   * Resolved once when the class loads, inside the loader's config directory.
   */
  private static final Path CONFIG =
      FabricLoader.getInstance().getConfigDir().resolve("InvMove_Plus.properties");

  /**
   * Parses and clamps into [min, max]; a missing key parses the fallback, a non-number returns the
   * fallback unclamped. Example: "9" for cameraActivation gives 6, "abc" gives 0.
   */
  private static int bounded(Properties p, String key, int fallback, int min, int max) {
    try { return Math.max(min, Math.min(max, Integer.parseInt(p.getProperty(key, Integer.toString(fallback))))); }
    catch (NumberFormatException ex) { return fallback; }
  }
  /**
   * Boolean.parseBoolean yields false for any text other than "true" ignoring case, so a mistyped
   * value turns an option off.
   */
  private static boolean bool(Properties p, String key, boolean fallback) {
    return Boolean.parseBoolean(p.getProperty(key, Boolean.toString(fallback)));
  }

  /**
   * A missing or unreadable file leaves the Properties empty, so every option takes its default.
   */
  private static void load() {
    Properties p = new Properties();
    if (Files.exists(CONFIG))
      try (InputStream in = Files.newInputStream(CONFIG)) { p.load(in); } catch (IOException ignored) {}
    keyForward = bool(p, "keyForward", true);
    keyBack = bool(p, "keyBack", true);
    keyLeft = bool(p, "keyLeft", true);
    keyRight = bool(p, "keyRight", true);
    keyJump = bool(p, "keyJump", true);
    keySneak = bool(p, "keySneak", true);
    keySprint = bool(p, "keySprint", true);
    screenInventory = bool(p, "screenInventory", true);
    screenContainers = bool(p, "screenContainers", true);
    screenChat = bool(p, "screenChat", false);
    screenOther = bool(p, "screenOther", false);
    blockWhileTyping = bool(p, "blockWhileTyping", true);
    blockInSearchFields = bool(p, "blockInSearchFields", true);
    blockSneakInInventory = bool(p, "blockSneakInInventory", true);
    camera = bool(p, "camera", true);
    cameraActivation = bounded(p, "cameraActivation", 0, 0, 6);
    showButton = bool(p, "showButton", true);
    // When neither position form is present, buttonX and buttonY keep their current static values.
    if (p.getProperty("buttonX") != null) {
      buttonX = bounded(p, "buttonX", 159, -400, 400);
      buttonY = bounded(p, "buttonY", 2, -400, 400);
    } else if (p.getProperty("buttonGridX") != null || p.getProperty("buttonGridY") != null) {
      // migrate the older grid-based position to screen pixels
      buttonX = 159 + bounded(p, "buttonGridX", 0, -100, 100) * 10;
      // Grid cells are 10 pixels from a base of (159, 11); a stored grid (2, -1) becomes pixels
      // (179, 1).
      buttonY = 11 + bounded(p, "buttonGridY", 0, -100, 100) * 10;
    }
    buttonSize = bounded(p, "buttonSize", 1, 0, BUTTON_SIZES.length - 1);
    // Writing back immediately creates the file on first run and drops the old grid keys, since
    // save writes only the current key set.
    save();
  }

  /**
   * Rebuilds the whole file from the fields each time; write errors are ignored, so settings then
   * last only for this session.
   */
  private static void save() {
    Properties p = new Properties();
    p.setProperty("configVersion", "3");
    p.setProperty("keyForward", Boolean.toString(keyForward));
    p.setProperty("keyBack", Boolean.toString(keyBack));
    p.setProperty("keyLeft", Boolean.toString(keyLeft));
    p.setProperty("keyRight", Boolean.toString(keyRight));
    p.setProperty("keyJump", Boolean.toString(keyJump));
    p.setProperty("keySneak", Boolean.toString(keySneak));
    p.setProperty("keySprint", Boolean.toString(keySprint));
    p.setProperty("screenInventory", Boolean.toString(screenInventory));
    p.setProperty("screenContainers", Boolean.toString(screenContainers));
    p.setProperty("screenChat", Boolean.toString(screenChat));
    p.setProperty("screenOther", Boolean.toString(screenOther));
    p.setProperty("blockWhileTyping", Boolean.toString(blockWhileTyping));
    p.setProperty("blockInSearchFields", Boolean.toString(blockInSearchFields));
    p.setProperty("blockSneakInInventory", Boolean.toString(blockSneakInInventory));
    p.setProperty("camera", Boolean.toString(camera));
    p.setProperty("cameraActivation", Integer.toString(cameraActivation));
    p.setProperty("showButton", Boolean.toString(showButton));
    p.setProperty("buttonX", Integer.toString(buttonX));
    p.setProperty("buttonY", Integer.toString(buttonY));
    p.setProperty("buttonSize", Integer.toString(buttonSize));
    try (OutputStream out = Files.newOutputStream(CONFIG)) {
      p.store(out, "InvMove_Plus 0.6.0 - cameraActivation: "
          + "0 hold Alt or middle; 1 hold Alt; 2 hold middle; "
          + "3 Alt toggle; 4 middle toggle; 5 hold both; 6 press Alt or middle (toggle)");
    } catch (IOException ignored) {}
  }

  /**
   * Plain reads of the static settings; the setters below clamp numeric input to the ranges load
   * uses and persist at once.
   */
  public static boolean keyForward() { return keyForward; }
  public static boolean keyBack() { return keyBack; }
  public static boolean keyLeft() { return keyLeft; }
  public static boolean keyRight() { return keyRight; }
  public static boolean keyJump() { return keyJump; }
  public static boolean keySneak() { return keySneak; }
  public static boolean keySprint() { return keySprint; }
  public static boolean screenInventory() { return screenInventory; }
  public static boolean screenContainers() { return screenContainers; }
  public static boolean screenChat() { return screenChat; }
  public static boolean screenOther() { return screenOther; }
  public static boolean blockWhileTyping() { return blockWhileTyping; }
  public static boolean blockSneakInInventory() { return blockSneakInInventory; }
  public static boolean blockInSearch() { return blockInSearchFields; }
  public static boolean cameraOn() { return camera; }
  public static int activation() { return cameraActivation; }
  public static boolean visible() { return showButton; }
  public static int buttonX() { return buttonX; }
  public static int buttonY() { return buttonY; }
  public static int buttonSizeIdx() { return buttonSize; }
  /**
   * Clamps again so the array lookup stays in bounds whatever index is stored.
   */
  public static int buttonSizePx() { return BUTTON_SIZES[Math.max(0, Math.min(BUTTON_SIZES.length - 1, buttonSize))]; }

  public static void setKeyForward(boolean v) { keyForward = v; save(); }
  public static void setKeyBack(boolean v) { keyBack = v; save(); }
  public static void setKeyLeft(boolean v) { keyLeft = v; save(); }
  public static void setKeyRight(boolean v) { keyRight = v; save(); }
  public static void setKeyJump(boolean v) { keyJump = v; save(); }
  public static void setKeySneak(boolean v) { keySneak = v; save(); }
  public static void setKeySprint(boolean v) { keySprint = v; save(); }
  public static void setScreenInventory(boolean v) { screenInventory = v; save(); }
  public static void setScreenContainers(boolean v) { screenContainers = v; save(); }
  public static void setScreenChat(boolean v) { screenChat = v; save(); }
  public static void setScreenOther(boolean v) { screenOther = v; save(); }
  public static void setBlockWhileTyping(boolean v) { blockWhileTyping = v; save(); }
  public static void setBlockSneakInInventory(boolean v) { blockSneakInInventory = v; save(); }
  public static void setCamera(boolean v) { camera = v; save(); }
  public static void setActivation(int v) { cameraActivation = Math.max(0, Math.min(6, v)); save(); }
  public static void setVisible(boolean v) { showButton = v; save(); }
  public static void setButtonPos(int x, int y) { setButtonPos(x, y, true); }
  /**
   * Passing saveNow false lets a caller move the button repeatedly and persist once afterwards
   * through the two-argument overload.
   */
  public static void setButtonPos(int x, int y, boolean saveNow) { buttonX = Math.max(-400, Math.min(400, x)); buttonY = Math.max(-400, Math.min(400, y)); if (saveNow) save(); }
  public static void setButtonSizeIdx(int v) { buttonSize = Math.max(0, Math.min(BUTTON_SIZES.length - 1, v)); save(); }
  public static void setBlockInSearch(boolean v) { blockInSearchFields = v; save(); }

  private static boolean middleMouse() {
    return Minecraft.getInstance().mouseHandler.isMiddlePressed();
  }

  private static boolean altDown() {
    return InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_LALT)
        || InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_RALT);
  }

  /**
   * Reads the physical device instead of the mapping's own down flag, because the tick handler
   * writes those flags from this result.
   */
  private static boolean down(KeyMapping k) {
    InputConstants.Key key = ((KeyMappingAccessor) k).invmove_plus$getKey();
    if (key.getType() == InputConstants.Type.MOUSE) {
      // Mouse buttons are read from SDL's current button state mask.
      return (SDLMouse.SDL_GetMouseState(null, null) & (1 << (key.getValue() - 1))) != 0;
    }
    // Negative key values are treated as not pressed.
    return key.getValue() >= 0 && InputConstants.isKeyDown(key.getValue());
  }

  /**
   * Called only with a non-null screen; with blockWhileTyping off every screen counts as not
   * typing.
   */
  private static boolean typing(Screen s) {
    if (!blockWhileTyping) return false;
    if (s instanceof ChatScreen) return true;
    if (s.getFocused() instanceof EditBox) return true;
    return s instanceof SignEditScreen || s instanceof HangingSignEditScreen
        || s instanceof BookEditScreen;
  }

  // --- reflective detection of whatever container the search field lives in ---
  // Cache of declared fields we are allowed to read, keyed by class. Walks up superclasses.
  private static final java.util.Map<Class<?>, java.util.List<java.lang.reflect.Field>> FIELD_CACHE = new java.util.HashMap<>();

  /**
   * Follows nested focus up to 8 levels, stopping on null or a container that reports itself as
   * focused, so a cyclic focus chain cannot loop forever.
   */
  private static boolean focusedChainIsEditBox(Screen s) {
    Object f = s.getFocused();
    for (int i = 0; i < 8 && f instanceof net.minecraft.client.gui.components.events.ContainerEventHandler; i++) {
      Object next = ((net.minecraft.client.gui.components.events.ContainerEventHandler) f).getFocused();
      if (next == null || next == f) break;
      f = next;
    }
    return f instanceof EditBox && ((EditBox) f).isFocused();
  }

  // Per-type cache: does this class (or its superclasses) declare any EditBox field?
  private static final java.util.Map<Class<?>, Boolean> HAS_EDITBOX = new java.util.HashMap<>();

  /**
   * Caches negative results too, so each class's fields are scanned at most once.
   */
  private static boolean typeHasEditBox(Class<?> cls) {
    Boolean cached = HAS_EDITBOX.get(cls);
    if (cached != null) return cached;
    boolean result = false;
    for (Class<?> c = cls; c != null && c != Object.class && !result; c = c.getSuperclass()) {
      for (java.lang.reflect.Field f : c.getDeclaredFields()) {
        if (EditBox.class.isAssignableFrom(f.getType())) {
          result = true;
          break;
        }
      }
    }
    HAS_EDITBOX.put(cls, result);
    return result;
  }

  /**
   * Collects fields worth descending into; the per-class result is cached, and a field whose
   * setAccessible fails is still listed and later skipped when reading it throws.
   */
  private static java.util.List<java.lang.reflect.Field> interestingFields(Class<?> cls) {
    java.util.List<java.lang.reflect.Field> cached = FIELD_CACHE.get(cls);
    if (cached != null) return cached;
    java.util.List<java.lang.reflect.Field> out = new java.util.ArrayList<>();
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
      for (java.lang.reflect.Field f : c.getDeclaredFields()) {
        Class<?> ft = f.getType();
        // Keep EditBox fields and any non-JDK reference type whose class (or a superclass)
        // declares an EditBox field.
        boolean keep = EditBox.class.isAssignableFrom(ft)
            || (!ft.isPrimitive() && !ft.isArray()
                && !ft.getName().startsWith("java.")
                && typeHasEditBox(ft));
        if (!keep) continue;
        try { f.setAccessible(true); } catch (Throwable ignored) {}
        out.add(f);
      }
    }
    FIELD_CACHE.put(cls, out);
    return out;
  }

  /**
   * Searches the root at depth 0 and nested objects to depth 2, which also bounds reference cycles
   * between objects.
   */
  private static boolean editBoxFocusedIn(Object root, int depth) {
    if (root == null || depth > 2) return false;
    for (java.lang.reflect.Field f : interestingFields(root.getClass())) {
      Object o;
      try { o = f.get(root); } catch (Throwable t) { continue; }
      if (o == null) continue;
      // A found but unfocused EditBox is not descended into; only its focus matters.
      if (o instanceof EditBox) {
        if (((EditBox) o).isFocused()) return true;
        continue;
      }
      if (editBoxFocusedIn(o, depth + 1)) return true;
    }
    return false;
  }

  // Asks JEI, if installed, through reflection whether its ingredient search has keyboard
  // focus. Returns false when JEI is absent or the lookup fails.
  private static boolean jeiSearchFocused() {
    try {
      if (!jeiResolved) {
        // Set before the lookup so a failed resolution is never retried; the Method fields stay
        // null and every later call returns false.
        jeiResolved = true;
        // Try known class and method names; the first that resolves is used.
        for (String internal : new String[] { "mezz.jei.common.Internal", "mezz.jei.Internal" }) {
          try {
            Class<?> ic = Class.forName(internal);
            for (String getter : new String[] { "getRuntime", "getJeiRuntime" }) {
              try { jeiRuntimeGetter = ic.getMethod(getter); break; } catch (Throwable ignored) {}
            }
            if (jeiRuntimeGetter != null) break;
          } catch (Throwable ignored) {}
        }
        if (jeiRuntimeGetter != null) {
          Class<?> runtimeType = jeiRuntimeGetter.getReturnType();
          for (String getter : new String[] { "getIngredientListOverlay", "getIngredientFilter" }) {
            try { jeiOverlayGetter = runtimeType.getMethod(getter); break; } catch (Throwable ignored) {}
          }
          if (jeiOverlayGetter != null) {
            Class<?> overlayType = jeiOverlayGetter.getReturnType();
            for (String getter : new String[] { "hasKeyboardFocus", "isSearchFocused", "hasFocus" }) {
              try { jeiFocusGetter = overlayType.getMethod(getter); break; } catch (Throwable ignored) {}
            }
          }
        }
      }
      if (jeiRuntimeGetter == null || jeiOverlayGetter == null || jeiFocusGetter == null) return false;
      // The runtime getter is invoked as static, hence the null receiver.
      Object runtime = jeiRuntimeGetter.invoke(null);
      if (runtime == null) return false;
      Object overlay = jeiOverlayGetter.invoke(runtime);
      if (overlay == null) return false;
      // Boolean.TRUE.equals maps a null or non-Boolean result to false.
      return Boolean.TRUE.equals(jeiFocusGetter.invoke(overlay));
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Reflection handles resolved on the first jeiSearchFocused call and reused after.
   */
  private static boolean jeiResolved;
  private static java.lang.reflect.Method jeiRuntimeGetter;
  private static java.lang.reflect.Method jeiOverlayGetter;
  private static java.lang.reflect.Method jeiFocusGetter;

  /**
   * Reflection errors from the first two checks are swallowed so the JEI check still runs.
   */
  private static boolean searchFocused(Screen s) {
    if (s == null) return false;
    try {
      if (focusedChainIsEditBox(s)) return true;
      if (s instanceof AbstractContainerScreen && editBoxFocusedIn(s, 0)) return true;
    } catch (Throwable ignored) {}
    return jeiSearchFocused();
  }

  /**
   * Order matters: the blocking checks run before the category checks, and the inventory and
   * creative screens are tested before the general container branch, which would otherwise also
   * match them.
   */
  private static boolean screenAllowed() {
    var s = Minecraft.getInstance().gui.screen();
    if (s == null) return false;
    if (typing(s)) return false;                                 // any text input, always
    if (blockInSearchFields && searchFocused(s)) return false;   // focused search fields, when enabled
    if (s instanceof InventoryScreen || s instanceof CreativeModeInventoryScreen) return screenInventory;
    if (s instanceof AbstractContainerScreen<?>) return screenContainers;
    // Reached only when blockWhileTyping is off, since typing already rejects ChatScreen
    // otherwise.
    if (s instanceof ChatScreen) return screenChat;
    return screenOther;
  }

  /**
   * Applies to every container screen, including the player inventory.
   */
  private static boolean sneakBlocked() {
    var s = Minecraft.getInstance().gui.screen();
    return blockSneakInInventory && s instanceof AbstractContainerScreen<?>;
  }

  /** Writes movement/sneak/sprint/jump into a player's input for the current tick. */
  private static void writeInput(ClientInput input) {
    Minecraft mc = Minecraft.getInstance();
    // Direction flags are kept apart because they feed both the Input record and the move vector.
    boolean f = keyForward   && down(mc.options.keyUp);
    boolean b = keyBack      && down(mc.options.keyDown);
    boolean l = keyLeft      && down(mc.options.keyLeft);
    boolean r = keyRight     && down(mc.options.keyRight);
    // Input takes forward, backward, left, right, jump, sneak and sprint in that order.
    input.keyPresses = new Input(f, b, l, r,
        keyJump   && down(mc.options.keyJump),
        keySneak  && !sneakBlocked() && down(mc.options.keyShift),
        keySprint && down(mc.options.keySprint));
    // Normalized per-axis vector: both held directions on an axis cancel to 0.
    ((ClientInputAccessor) input).invmove_plus$setMoveVector(
        new Vec2((l ? 1 : 0) - (r ? 1 : 0), (f ? 1 : 0) - (b ? 1 : 0)).normalized());
  }

  /**
   * Mixin hook called after the client input is updated; overwrites it while the
   * current screen allows movement.
   */
  public static void onInputUpdated(ClientInput input) {
    // When movement is not allowed the input built by the game is left untouched.
    if (!screenAllowed()) return;
    writeInput(input);
  }

  @Override
  public void onInitializeClient() {
    load();

    // Keeps the movement key states in sync while the screen allows movement, writes the
    // player's input and drives the "toggle" camera modes.
    ClientTickEvents.END_CLIENT_TICK.register(mc -> {
      // A null player, as on the title screen, disables everything below, including the input
      // write that dereferences it.
      boolean moving = screenAllowed() && mc.player != null;
      if (moving) {
        // The mapping states are overwritten every tick so game code reading the mappings sees the
        // same filtered keys as the written input.
        mc.options.keyUp.setDown(keyForward && down(mc.options.keyUp));
        mc.options.keyDown.setDown(keyBack && down(mc.options.keyDown));
        mc.options.keyLeft.setDown(keyLeft && down(mc.options.keyLeft));
        mc.options.keyRight.setDown(keyRight && down(mc.options.keyRight));
        mc.options.keyJump.setDown(keyJump && down(mc.options.keyJump));
        mc.options.keyShift.setDown(keySneak && !sneakBlocked() && down(mc.options.keyShift));
        mc.options.keySprint.setDown(keySprint && down(mc.options.keySprint));
        writeInput(mc.player.input);
      } else if (lastMoving) {
        // Movement just ended: reset the key states to the physical keys.
        mc.options.keyUp.setDown(down(mc.options.keyUp));
        mc.options.keyDown.setDown(down(mc.options.keyDown));
        mc.options.keyLeft.setDown(down(mc.options.keyLeft));
        mc.options.keyRight.setDown(down(mc.options.keyRight));
        mc.options.keyJump.setDown(down(mc.options.keyJump));
        mc.options.keyShift.setDown(down(mc.options.keyShift));
        mc.options.keySprint.setDown(down(mc.options.keySprint));
      }
      // Kept so the reset branch runs only on the first tick after movement stops.
      lastMoving = moving;

      // Sampled every tick, even while not moving, so a key already held when movement starts is
      // not taken as a fresh press.
      boolean alt = altDown(), middle = middleMouse();
      if (moving && camera) {
        // Modes 3, 4 and 6 flip the toggle on a press edge: down now and up on the previous tick.
        if ((cameraActivation == 3 && alt && !wasAlt)
            || (cameraActivation == 4 && middle && !wasMiddle)
            || (cameraActivation == 6 && ((alt && !wasAlt) || (middle && !wasMiddle)))) {
          toggled = !toggled;
        }
      } else {
        // Leaving an allowed screen or turning the camera off clears the toggle, so each screen
        // starts with the camera not turning.
        toggled = false;
      }
      wasAlt = alt;
      wasMiddle = middle;
    });

    ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> {
      // The button is added only to the survival and creative inventory screens; pressing it opens
      // the settings screen with the current screen passed in.
      if (showButton && (screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen))
        Screens.getWidgets(screen).add(new LegsButton(0, 0,
            b -> mc.gui.setScreen(new VisualSettingsScreen(screen))));
      // screenOther is read when the screen is created, so changing it affects only screens opened
      // later; screenAllowed still gates each frame.
      if (screen instanceof AbstractContainerScreen<?> || screen instanceof ChatScreen || screenOther) {
        // Makes the first render frame of a new screen only record the cursor, so a stale last
        // position cannot cause a jump.
        cursorReady = false;
        ScreenEvents.afterForeground(screen).register((s, draw, mouseX, mouseY, delta) -> rotate());
      }
    });
  }

  /**
   * Runs after each foreground render of a registered screen and turns the cursor's movement since
   * the last frame into rotation.
   */
  private static void rotate() {
    Minecraft mc = Minecraft.getInstance();
    if (mc.gui.screen() == null) { cursorReady = false; return; }  // gameplay: vanilla handles the look
    double x = mc.mouseHandler.xpos(), y = mc.mouseHandler.ypos();
    // All conditions are rechecked per frame because settings and the screen can change while the
    // listener stays registered.
    if (cursorReady && camera && screenAllowed() && mc.player != null) {
      boolean alt = altDown(), middle = middleMouse();
      boolean enabled = cameraActivation == 0 ? (alt || middle)  // hold Alt or middle
          : (cameraActivation == 1 ? alt                            // hold Alt
          : cameraActivation == 2 ? middle                          // hold middle
          : cameraActivation == 5 ? (alt && middle)                 // hold Alt and middle
          : toggled);                                                // 3/4/6: Alt/middle toggles
      if (enabled) {
        // With sensitivity 0.5, f is 0.5 and scale is 0.5³ × 8 × 0.15 = 0.15 degrees per pixel, so
        // a 100-pixel move turns 15 degrees.
        double f = mc.options.sensitivity().get() * 0.6 + 0.2;
        double scale = f * f * f * 8 * 0.15;
        mc.player.setYRot((float) (mc.player.getYRot() + (x - lastX) * scale));
        // Pitch is clamped to the range -90 to 90 degrees; yaw is not wrapped.
        mc.player.setXRot((float) Math.max(-90, Math.min(90, mc.player.getXRot() + (y - lastY) * scale)));
      }
    }
    // Updated on every frame, even when rotation is off, so enabling it later starts from the
    // current cursor position rather than an old one.
    lastX = x; lastY = y;
    cursorReady = true;
  }
}
