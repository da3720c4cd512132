/*
 * Client-only NeoForge mod entry point that defines a client config spec, wraps each value in
 * static getters and setters that save on every change, and registers a settings screen for the
 * mod list. The nested ClientEvents class decides on every movement-input update and client tick
 * whether the open screen allows movement: no text typing, no focused search field, and the
 * screen's category enabled. While it does, it copies the physical state of the enabled movement
 * keys into the key mappings and the player's input, then resyncs the mappings once when movement
 * stops. On each screen render it can also turn the camera with the mouse while an
 * Alt/middle-button activation mode holds. The toggle state for that mode is tracked on tick. The
 * button position is migrated lazily from legacy grid values on first read.
 */
package bogdan.tokarev.invmoveplus_neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.HangingSignEditScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.sdl.SDLScancode;

/**
 * dist = CLIENT keeps the mod from loading on a dedicated server, which is why client classes can
 * be referenced freely below.
 */
@Mod(value = InvMovePlus.ID, dist = Dist.CLIENT)
public class InvMovePlus {
    public static final String ID = "invmove_plus";

    // ===== Config =====
    public static final ModConfigSpec SPEC;
    /**
     * Each value is read through a static getter below on every call, so a changed setting takes
     * effect on the next tick or frame without a restart.
     */
    public static final ModConfigSpec.BooleanValue KEY_FORWARD, KEY_BACK, KEY_LEFT, KEY_RIGHT, KEY_JUMP, KEY_SNEAK, KEY_SPRINT,
            SCREEN_INVENTORY, SCREEN_CONTAINERS, SCREEN_CHAT, SCREEN_OTHER,
            BLOCK_TYPING, BLOCK_SNEAK, BLOCK_SEARCH, CAMERA, SHOW_BUTTON;
    /**
     * ACTIVATION selects one of seven camera modes; GRID_X/GRID_Y and CONFIG_VERSION exist only to
     * drive migrateButton.
     */
    public static final ModConfigSpec.IntValue ACTIVATION, GRID_X, GRID_Y, BUTTON_X, BUTTON_Y, BUTTON_SIZE, CONFIG_VERSION;

    static {
        // push/pop nest values into the sections keys, screens and exceptions; every define after
        // the last pop lands at the top level, so moving a define across a pop changes its path in
        // the saved file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Movement keys that work while a screen is open").push("keys");
        KEY_FORWARD = b.define("keyForward", true);
        KEY_BACK = b.define("keyBack", true);
        KEY_LEFT = b.define("keyLeft", true);
        KEY_RIGHT = b.define("keyRight", true);
        KEY_JUMP = b.define("keyJump", true);
        KEY_SNEAK = b.define("keySneak", true);
        KEY_SPRINT = b.define("keySprint", true);
        b.pop();
        b.comment("Screens where movement works").push("screens");
        SCREEN_INVENTORY = b.define("screenInventory", true);
        SCREEN_CONTAINERS = b.define("screenContainers", true);
        SCREEN_CHAT = b.define("screenChat", false);
        SCREEN_OTHER = b.define("screenOther", false);
        b.pop();
        b.comment("Exceptions").push("exceptions");
        BLOCK_TYPING = b.comment("Movement keys never move you while any text field is focused").define("blockWhileTyping", true);
        BLOCK_SNEAK = b.comment("Holding Shift in containers never sneaks you (safe shift-clicking)").define("blockSneakInInventory", true);
        BLOCK_SEARCH = b.comment("Movement keys never move you while a search field is focused (recipe book, creative inventory, JEI)").define("blockInSearchFields", true);
        b.pop();

        CAMERA = b.define("camera", true);
        // Modes 0, 1, 2 and 5 are checked per frame in render; modes 3, 4 and 6 flip the toggled
        // flag on key-press edges in tick.
        ACTIVATION = b.comment("0 hold Alt or middle; 1 hold Alt; 2 hold middle; 3 toggle with Alt; 4 toggle with middle; 5 hold both; 6 press Alt or middle (toggle)")
                .defineInRange("cameraActivation", 0, 0, 6);
        SHOW_BUTTON = b.define("showButton", true);
        // Legacy grid position, kept only for migration of old configs
        GRID_X = b.defineInRange("buttonGridX", 0, -100, 100);
        GRID_Y = b.defineInRange("buttonGridY", 0, -100, 100);
        // Button position in pixels, always relative to the inventory window corner
        BUTTON_X = b.comment("Legs button position in pixels relative to the inventory window (set visually in the settings screen)")
                .defineInRange("buttonX", 159, -400, 400);
        BUTTON_Y = b.defineInRange("buttonY", 2, -400, 400);
        // 0=S 12px, 1=M 16px, 2=L 24px, 3=XL 32px
        BUTTON_SIZE = b.comment("0 = S (12 px), 1 = M (16 px), 2 = L (24 px), 3 = XL (32 px)")
                .defineInRange("buttonSize", 1, 0, 3);
        // Defaults to 0, so a fresh config also passes through migrateButton once; with zero grid
        // values that only bumps the version to 3.
        CONFIG_VERSION = b.defineInRange("configVersion", 0, 0, 99);
        SPEC = b.build();
    }

    /**
     * Indexed by the buttonSize value, so index 0..3 maps to 12, 16, 24 and 32 pixels.
     */
    private static final int[] BUTTON_SIZES = {12, 16, 24, 32};

    public static boolean keyForward() { return KEY_FORWARD.get(); }
    public static boolean keyBack() { return KEY_BACK.get(); }
    public static boolean keyLeft() { return KEY_LEFT.get(); }
    public static boolean keyRight() { return KEY_RIGHT.get(); }
    public static boolean keyJump() { return KEY_JUMP.get(); }
    public static boolean keySneak() { return KEY_SNEAK.get(); }
    public static boolean keySprint() { return KEY_SPRINT.get(); }
    public static boolean screenInventory() { return SCREEN_INVENTORY.get(); }
    public static boolean screenContainers() { return SCREEN_CONTAINERS.get(); }
    public static boolean screenChat() { return SCREEN_CHAT.get(); }
    public static boolean screenOther() { return SCREEN_OTHER.get(); }
    public static boolean blockWhileTyping() { return BLOCK_TYPING.get(); }
    public static boolean blockSneakInInventory() { return BLOCK_SNEAK.get(); }
    public static boolean cameraOn() { return CAMERA.get(); }
    public static int activation() { return ACTIVATION.get(); }
    public static boolean visible() { return SHOW_BUTTON.get(); }
    public static int gridX() { return GRID_X.get(); }
    public static int gridY() { return GRID_Y.get(); }
    // ===== New pixel position, migrated once from the legacy grid values =====
    private static boolean migrated;
    private static void migrateButton() {
        // While the spec is not loaded yet this returns without setting migrated, so a later call
        // retries instead of skipping the migration for good.
        if (migrated || !SPEC.isLoaded()) return;
        migrated = true;
        try {
            // version 3 always has pixel values; older saves used the grid
            if (CONFIG_VERSION.get() < 3) {
                // Only nonzero grid values are converted, each grid step being 10 px; for example
                // grid (2, -1) gives buttonX 159 + 20 = 179 and buttonY 11 - 10 = 1.
                if (GRID_X.get() != 0 || GRID_Y.get() != 0) {
                    BUTTON_X.set(159 + GRID_X.get() * 10);
                    BUTTON_Y.set(11 + GRID_Y.get() * 10);
                }
                // The version is raised even when the grid was zero, so later sessions skip the
                // conversion. Any exception in this block is swallowed with migrated already true,
                // so there is no retry.
                CONFIG_VERSION.set(3);
                SPEC.save();
            }
        } catch (Throwable ignored) {}
    }
    /**
     * Migrating before reading means even the first read returns pixel values converted from an
     * old grid config.
     */
    public static int buttonX() { migrateButton(); return BUTTON_X.get(); }
    public static int buttonY() { migrateButton(); return BUTTON_Y.get(); }
    public static int buttonSizeIdx() { return BUTTON_SIZE.get(); }
    /**
     * The index is clamped before lookup, so for example 2 yields 24 px and an out-of-range 7
     * yields 32 px instead of throwing.
     */
    public static int buttonSizePx() { return BUTTON_SIZES[Math.max(0, Math.min(BUTTON_SIZES.length - 1, BUTTON_SIZE.get()))]; }
    public static boolean blockInSearch() { return BLOCK_SEARCH.get(); }

    /**
     * Every setter writes the file immediately after changing the in-memory value.
     */
    public static void setKeyForward(boolean v) { KEY_FORWARD.set(v); SPEC.save(); }
    public static void setKeyBack(boolean v) { KEY_BACK.set(v); SPEC.save(); }
    public static void setKeyLeft(boolean v) { KEY_LEFT.set(v); SPEC.save(); }
    public static void setKeyRight(boolean v) { KEY_RIGHT.set(v); SPEC.save(); }
    public static void setKeyJump(boolean v) { KEY_JUMP.set(v); SPEC.save(); }
    public static void setKeySneak(boolean v) { KEY_SNEAK.set(v); SPEC.save(); }
    public static void setKeySprint(boolean v) { KEY_SPRINT.set(v); SPEC.save(); }
    public static void setScreenInventory(boolean v) { SCREEN_INVENTORY.set(v); SPEC.save(); }
    public static void setScreenContainers(boolean v) { SCREEN_CONTAINERS.set(v); SPEC.save(); }
    public static void setScreenChat(boolean v) { SCREEN_CHAT.set(v); SPEC.save(); }
    public static void setScreenOther(boolean v) { SCREEN_OTHER.set(v); SPEC.save(); }
    public static void setBlockWhileTyping(boolean v) { BLOCK_TYPING.set(v); SPEC.save(); }
    public static void setBlockSneakInInventory(boolean v) { BLOCK_SNEAK.set(v); SPEC.save(); }
    public static void setCamera(boolean v) { CAMERA.set(v); SPEC.save(); }
    /**
     * Clamped to the seven modes, so for example 9 is stored as 6.
     */
    public static void setActivation(int v) { ACTIVATION.set(Math.max(0, Math.min(6, v))); SPEC.save(); }
    public static void setVisible(boolean v) { SHOW_BUTTON.set(v); SPEC.save(); }

    /** Sets the button's pixel position, clamped to -400..400, and saves it. */
    public static void setButtonPos(int x, int y) { setButtonPos(x, y, true); }
    /**
     * Migration runs first so a pending grid conversion cannot later overwrite the coordinates set
     * here. With save false the value changes only in memory until some later save.
     */
    public static void setButtonPos(int x, int y, boolean save) {
        migrateButton();
        BUTTON_X.set(Math.max(-400, Math.min(400, x)));
        BUTTON_Y.set(Math.max(-400, Math.min(400, y)));
        if (save) SPEC.save();
    }
    /** Sets the button size index, clamped to the known sizes. */
    public static void setButtonSizeIdx(int v) {
        // Clamped like buttonSizePx, so a stored index is always valid for BUTTON_SIZES.
        BUTTON_SIZE.set(Math.max(0, Math.min(BUTTON_SIZES.length - 1, v)));
        SPEC.save();
    }
    public static void setBlockInSearch(boolean v) { BLOCK_SEARCH.set(v); SPEC.save(); }

    /**
     * Registers SPEC as a CLIENT config and provides the factory that opens VisualSettingsScreen,
     * with the calling screen as parent, from the mod list.
     */
    public InvMovePlus(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (modContainer, parent) -> new VisualSettingsScreen(parent));
    }

    @EventBusSubscriber(modid = ID, value = Dist.CLIENT)
    public static class ClientEvents {
        /**
         * wasAlt and wasMiddle hold the previous tick's button state for edge detection. toggled
         * is the toggle-mode camera flag. lastMoving is the previous tick's result of active().
         */
        private static boolean wasAlt, wasMiddle, toggled, lastMoving;
        /**
         * Last cursor position seen in render; cursorInitialized is cleared on screen init and
         * while no screen is open, so the first frame only records a position instead of turning
         * by a stale delta.
         */
        private static double prevX, prevY; private static boolean cursorInitialized;

        /**
         * Reads the physical device state rather than KeyMapping.isDown, because tick overwrites
         * the mappings. For mouse bindings it tests bit (code - 1) of the SDL button mask, for
         * example code 3 tests bit 2.
         */
        private static boolean down(KeyMapping k) {
            int code = k.getKey().getValue();
            if (k.getKey().getType() == InputConstants.Type.MOUSE)
                return (SDLMouse.SDL_GetMouseState(null, null) & (1 << (code - 1))) != 0;
            return code >= 0 && InputConstants.isKeyDown(code);
        }

        /**
         * Either Alt key counts.
         */
        private static boolean altDown() {
            return InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_LALT) || InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_RALT);
        }

        // ===== Text fields: movement is always blocked while one is focused =====
        private static boolean typing(Screen s) {
            // With the option off this returns false, and chat or sign screens are judged only by
            // their category options in active().
            if (!blockWhileTyping()) return false;
            if (s instanceof ChatScreen) return true;
            // Only the screen's direct focus is checked here; deeper nesting is handled by
            // searchFocused when blockInSearch is on.
            if (s.getFocused() instanceof EditBox) return true;          // search fields (creative, recipe book, ...)
            return s instanceof SignEditScreen || s instanceof HangingSignEditScreen || s instanceof BookEditScreen;
        }

        // ===== Deep search of the focused widget for an EditBox =====
        // Search widgets can sit several levels down, so we follow the getFocused() chain and
        // also look reflectively into fields, but only into types that can actually hold an EditBox.
        private static final java.util.Map<Class<?>, java.util.List<java.lang.reflect.Field>> FIELD_CACHE = new java.util.HashMap<>();

        /**
         * Walks at most 8 getFocused() levels, stopping at null or a self-reference so a cyclic
         * container cannot loop. The result is true only when the last element is an EditBox that
         * also reports itself focused.
         */
        private static boolean focusedChainIsEditBox(Screen s) {
            // follow screen -> getFocused() -> ... to its end; the end must be a focused EditBox
            Object f = s.getFocused();
            for (int i = 0; i < 8 && f instanceof net.minecraft.client.gui.components.events.ContainerEventHandler; i++) {
                Object next = ((net.minecraft.client.gui.components.events.ContainerEventHandler) f).getFocused();
                if (next == null || next == f) break;
                f = next;
            }
            return f instanceof EditBox && ((EditBox) f).isFocused();
        }

        /**
         * Per-class cache of whether the class or a superclass declares a field whose type is an
         * EditBox; only field types are inspected, not field contents.
         */
        private static final java.util.Map<Class<?>, Boolean> HAS_EDITBOX = new java.util.HashMap<>();
        private static boolean typeHasEditBox(Class<?> cls) {
            Boolean cached = HAS_EDITBOX.get(cls);
            if (cached != null) return cached;
            boolean found = false;
            // Stops at Object or as soon as one matching field is found.
            for (Class<?> c = cls; c != null && c != Object.class && !found; c = c.getSuperclass())
                for (java.lang.reflect.Field f : c.getDeclaredFields())
                    if (EditBox.class.isAssignableFrom(f.getType())) { found = true; break; }
            HAS_EDITBOX.put(cls, found);
            return found;
        }

        /**
         * Per-class cache of the fields worth reading. These are EditBox fields, plus
         * non-primitive, non-array, non-java.* fields whose own type declares an EditBox field.
         * Everything else is pruned to keep the reflective scan small.
         */
        private static java.util.List<java.lang.reflect.Field> interestingFields(Class<?> cls) {
            java.util.List<java.lang.reflect.Field> cached = FIELD_CACHE.get(cls);
            if (cached != null) return cached;
            java.util.List<java.lang.reflect.Field> out = new java.util.ArrayList<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    Class<?> ft = f.getType();
                    // skip primitives/arrays/JDK internals: they can't contain widgets and
                    // reflecting them from java.base throws InaccessibleObjectException
                    if (!EditBox.class.isAssignableFrom(ft) && (ft.isPrimitive() || ft.isArray() ||
                            ft.getName().startsWith("java.") || !typeHasEditBox(ft))) continue;
                    // A field that cannot be made accessible is still listed; its read then throws
                    // and is skipped in editBoxFocusedIn.
                    try { f.setAccessible(true); } catch (Throwable ignored) {}
                    out.add(f);
                }
            }
            FIELD_CACHE.put(cls, out);
            return out;
        }

        /**
         * The screen is depth 0 and recursion stops past depth 2, so an EditBox is found at most
         * three field hops from the screen. An unfocused EditBox ends that branch without being
         * searched further.
         */
        private static boolean editBoxFocusedIn(Object root, int depth) {
            if (root == null || depth > 2) return false;
            for (java.lang.reflect.Field f : interestingFields(root.getClass())) {
                Object o;
                try { o = f.get(root); } catch (Throwable t) { continue; }
                if (o == null) continue;
                if (o instanceof EditBox) {
                    if (((EditBox) o).isFocused()) return true;
                } else if (editBoxFocusedIn(o, depth + 1)) {
                    return true;
                }
            }
            return false;
        }

        // ===== JEI search (optional dependency, fully reflective) =====
        private static java.lang.reflect.Method jeiRuntimeGetter, jeiOverlayGetter, jeiFocusGetter;
        /**
         * Resolution is attempted once per session; if JEI is absent the getters stay null and
         * every later call returns false without further lookups.
         */
        private static boolean jeiResolved;
        private static boolean jeiSearchFocused() {
            try {
                if (!jeiResolved) {
                    jeiResolved = true;
                    // Two class names and two getter names are tried; the first that resolves
                    // wins. The next lookups use the declared return types of the found methods.
                    for (String internal : new String[]{"mezz.jei.common.Internal", "mezz.jei.Internal"}) {
                        try {
                            Class<?> ic = Class.forName(internal);
                            for (String getter : new String[]{"getRuntime", "getJeiRuntime"}) {
                                try { jeiRuntimeGetter = ic.getMethod(getter); break; } catch (Throwable ignored) {}
                            }
                            if (jeiRuntimeGetter != null) break;
                        } catch (Throwable ignored) {}
                    }
                    if (jeiRuntimeGetter != null) {
                        Class<?> runtimeType = jeiRuntimeGetter.getReturnType();
                        for (String getter : new String[]{"getIngredientListOverlay", "getIngredientFilter"}) {
                            try { jeiOverlayGetter = runtimeType.getMethod(getter); break; } catch (Throwable ignored) {}
                        }
                        if (jeiOverlayGetter != null) {
                            Class<?> overlayType = jeiOverlayGetter.getReturnType();
                            for (String getter : new String[]{"hasKeyboardFocus", "isSearchFocused", "hasFocus"}) {
                                try { jeiFocusGetter = overlayType.getMethod(getter); break; } catch (Throwable ignored) {}
                            }
                        }
                    }
                }
                if (jeiRuntimeGetter == null || jeiOverlayGetter == null || jeiFocusGetter == null) return false;
                // Invoked with a null target, which works only for a static getter; anything else
                // throws and ends in the catch returning false.
                Object runtime = jeiRuntimeGetter.invoke(null); if (runtime == null) return false;
                Object overlay = jeiOverlayGetter.invoke(runtime); if (overlay == null) return false;
                // A null or non-Boolean result counts as not focused.
                return Boolean.TRUE.equals(jeiFocusGetter.invoke(overlay));
            } catch (Throwable t) {
                return false;
            }
        }

        /**
         * The cheap focus-chain check runs first, the reflective field scan only on container
         * screens, and JEI last. An exception in either Minecraft check still falls through to the
         * JEI check.
         */
        private static boolean searchFocused(Screen s) {
            if (s == null) return false;
            try {
                if (focusedChainIsEditBox(s)) return true;
                if (s instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
                        && editBoxFocusedIn(s, 0)) return true;
            } catch (Throwable ignored) {}
            return jeiSearchFocused();
        }

        /**
         * The order sets priority: no screen, typing and a focused search field each block
         * movement before any screen category is consulted.
         */
        private static boolean active() {
            Screen s = Minecraft.getInstance().gui.screen();
            if (s == null) return false;
            if (typing(s)) return false;
            if (blockInSearch() && searchFocused(s)) return false;
            // Checked before the generic container case, so the creative inventory follows the
            // inventory option rather than the containers option.
            if (s instanceof InventoryScreen || s instanceof CreativeModeInventoryScreen) return screenInventory();
            if (s instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen) return screenContainers();
            if (s instanceof ChatScreen) return screenChat();
            return screenOther();
        }

        // blockSneakInInventory exists to make shift-clicking safe
        private static boolean sneakBlocked() {
            // Applies to every AbstractContainerScreen, including the player inventory, so
            // shift-clicking items never makes the player sneak.
            return blockSneakInInventory()
                    && Minecraft.getInstance().gui.screen()
                    instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
        }

        // While a screen allows moving, replace the player's movement input with the raw key state.
        @SubscribeEvent
        public static void onInput(net.neoforged.neoforge.client.event.MovementInputUpdateEvent event) {
            Minecraft mc = Minecraft.getInstance();
            // When inactive, or when the event is for another entity, the input is left exactly as
            // the game computed it.
            if (!active() || mc.player == null || event.getEntity() != mc.player) return;
            writeInput(event.getInput());
        }

        // ClientInput.moveVector is not public, so it is written reflectively
        private static final java.lang.reflect.Field MOVE_VECTOR;
        static {
            java.lang.reflect.Field f = null;
            // If the field cannot be found, MOVE_VECTOR stays null and writeInput sets only
            // keyPresses.
            try { f = ClientInput.class.getDeclaredField("moveVector"); f.setAccessible(true); } catch (Exception ignored) {}
            MOVE_VECTOR = f;
        }

        private static void writeInput(ClientInput input) {
            Minecraft mc = Minecraft.getInstance();
            boolean f = keyForward() && down(mc.options.keyUp);
            boolean b = keyBack() && down(mc.options.keyDown);
            boolean l = keyLeft() && down(mc.options.keyLeft);
            boolean r = keyRight() && down(mc.options.keyRight);
            // Arguments are forward, backward, left, right, jump, shift, sprint; each is true only
            // when its key option is enabled and the bound key is physically down.
            input.keyPresses = new Input(f, b, l, r,
                    keyJump() && down(mc.options.keyJump),
                    keySneak() && !sneakBlocked() && down(mc.options.keyShift),
                    keySprint() && down(mc.options.keySprint));
            if (MOVE_VECTOR != null) try {
                // x is left minus right and y is forward minus back, then normalized, so forward
                // plus left (1, 1) becomes about (0.707, 0.707). Opposing keys cancel to zero
                // before normalizing.
                MOVE_VECTOR.set(input, new Vec2((l ? 1 : 0) - (r ? 1 : 0), (f ? 1 : 0) - (b ? 1 : 0)).normalized());
            } catch (Exception ignored) {}
        }

        @SubscribeEvent
        public static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post e) {
            // Without a player nothing runs, so lastMoving and the toggle state keep their old
            // values until a player exists.
            Minecraft mc = Minecraft.getInstance(); if (mc.player == null) return;
            boolean moving = active();
            if (moving) {
                // 1) mirror the enabled movement keys' physical state into the key mappings
                mc.options.keyUp.setDown(keyForward() && down(mc.options.keyUp));
                mc.options.keyDown.setDown(keyBack() && down(mc.options.keyDown));
                mc.options.keyLeft.setDown(keyLeft() && down(mc.options.keyLeft));
                mc.options.keyRight.setDown(keyRight() && down(mc.options.keyRight));
                mc.options.keyJump.setDown(keyJump() && down(mc.options.keyJump));
                mc.options.keyShift.setDown(keySneak() && !sneakBlocked() && down(mc.options.keyShift));
                mc.options.keySprint.setDown(keySprint() && down(mc.options.keySprint));
                // 2) and write the player's input directly as well
                writeInput(mc.player.input);
            } else if (lastMoving) {
                // movement just stopped: resync the key mappings with the physical keys (once)
                mc.options.keyUp.setDown(down(mc.options.keyUp));
                mc.options.keyDown.setDown(down(mc.options.keyDown));
                mc.options.keyLeft.setDown(down(mc.options.keyLeft));
                mc.options.keyRight.setDown(down(mc.options.keyRight));
                mc.options.keyJump.setDown(down(mc.options.keyJump));
                mc.options.keyShift.setDown(down(mc.options.keyShift));
                mc.options.keySprint.setDown(down(mc.options.keySprint));
            }
            lastMoving = moving;
            boolean alt = altDown(), middle = mc.mouseHandler.isMiddlePressed();
            if (moving && cameraOn()) {
                // Toggles only on a press edge (down now, up last tick); mode 6 flips on an edge
                // of either button.
                if (activation() == 3 && alt && !wasAlt) toggled = !toggled;
                else if (activation() == 4 && middle && !wasMiddle) toggled = !toggled;
                else if (activation() == 6 && ((alt && !wasAlt) || (middle && !wasMiddle))) toggled = !toggled;
            } else toggled = false;
            // Updated every tick, even while inactive, so holding a button across a screen opening
            // does not count as a new press.
            wasAlt = alt; wasMiddle = middle;
        }

        // Adds the settings button to the inventory screens and resets the cursor tracking.
        @SubscribeEvent
        public static void init(ScreenEvent.Init.Post e) {
            Screen s = e.getScreen();
            // The button is added only to the survival and creative inventory screens and only
            // while showButton is on. Clicking it opens VisualSettingsScreen with the inventory as
            // parent.
            if (SHOW_BUTTON.get() && (s instanceof InventoryScreen || s instanceof CreativeModeInventoryScreen))
                e.addListener(new LegsButton(0, 0, b -> Minecraft.getInstance().gui.setScreen(new VisualSettingsScreen(s))));
            // Reset on every screen init so the first rendered frame only records the cursor
            // position.
            cursorInitialized = false;
        }

        @SubscribeEvent
        public static void render(ScreenEvent.Render.Post e) {
            // Runs after each screen frame; with no screen open the tracking is reset so the next
            // screen starts fresh.
            Minecraft mc = Minecraft.getInstance(); if (mc.gui.screen() == null) { cursorInitialized = false; return; }
            double x = mc.mouseHandler.xpos(), y = mc.mouseHandler.ypos();
            if (cursorInitialized && cameraOn() && active() && mc.player != null) {
                boolean alt = altDown(), middle = mc.mouseHandler.isMiddlePressed();
                // Hold modes test the buttons live each frame; modes 3, 4 and 6 fall to default
                // and use the flag kept by tick.
                boolean rotate = switch (activation()) { case 0 -> alt || middle; case 1 -> alt; case 2 -> middle; case 5 -> alt && middle; default -> toggled; };
                if (rotate) {
                    // For example, sensitivity 0.5 gives f = 0.5, f cubed = 0.125 and scale =
                    // 0.125 * 1.2 = 0.15 degrees per pixel of cursor movement.
                    double f = mc.options.sensitivity().get() * 0.6 + 0.2, scale = f * f * f * 8.0 * 0.15;
                    mc.player.setYRot((float) (mc.player.getYRot() + (x - prevX) * scale));
                    // Pitch is clamped to -90..90 so the view cannot flip past straight up or
                    // down.
                    mc.player.setXRot((float) Math.max(-90, Math.min(90, mc.player.getXRot() + (y - prevY) * scale)));
                }
            }
            // The position is recorded every frame, even without rotation, so starting to rotate
            // does not jump by the distance the cursor moved meanwhile.
            prevX = x; prevY = y; cursorInitialized = true;
        }
    }
}
