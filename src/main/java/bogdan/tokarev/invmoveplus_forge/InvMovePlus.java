/*
 * Lets the player keep moving, and optionally turn the camera, while a GUI screen is open, with
 * every option stored in a client config. A static block builds the config spec, the static
 * getters read it on each call, and the setters write a value and save the file at once. The
 * constructor registers that config and a settings-screen factory. The nested event class reads
 * raw key state on each movement-input update and client tick, and writes it into the player's
 * input whenever `active()` accepts the current screen. Render events turn cursor motion into yaw
 * and pitch, using the toggle and key-edge state that the tick handler keeps in shared static
 * fields.
 */
package bogdan.tokarev.invmoveplus_forge;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.sdl.SDLScancode;

@Mod(InvMovePlus.ID)
public class InvMovePlus {
	public static final String ID = "invmove_plus";

	/**
	 * Built once at the end of the static block; every value handle below reads and writes through
	 * it.
	 */
	public static final ForgeConfigSpec SPEC;

	public static final ForgeConfigSpec.BooleanValue KEY_FORWARD, KEY_BACK, KEY_LEFT, KEY_RIGHT;
	public static final ForgeConfigSpec.BooleanValue KEY_JUMP, KEY_SNEAK, KEY_SPRINT;
	public static final ForgeConfigSpec.BooleanValue SCREEN_INVENTORY, SCREEN_CONTAINERS, SCREEN_CHAT, SCREEN_OTHER;
	public static final ForgeConfigSpec.BooleanValue BLOCK_TYPING, BLOCK_SNEAK, BLOCK_SEARCH, CAMERA, SHOW_BUTTON;
	public static final ForgeConfigSpec.IntValue ACTIVATION, GRID_X, GRID_Y, BUTTON_X, BUTTON_Y, BUTTON_SIZE, CONFIG_VERSION;
	/**
	 * Pixel edge lengths indexed by the `buttonSize` option. `migrated` makes the grid-to-pixel
	 * conversion in `migrateButton` run at most once per session.
	 */
	private static final int[] BUTTON_SIZES = {12, 16, 24, 32}; private static boolean migrated;

	static {
		// Each `push`/`pop` pair groups the values between them into a named section. Values
		// defined after the last `pop` sit at the top level of the file.
		ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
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
		// The numbering here is the one `tick` uses for toggle modes (3, 4, 6) and `render` uses
		// for hold modes (0, 1, 2, 5).
		ACTIVATION = b.comment("0 hold Alt or middle; 1 hold Alt; 2 hold middle; 3 toggle with Alt; 4 toggle with middle; 5 hold both; 6 press Alt or middle (toggle)").defineInRange("cameraActivation", 0, 0, 6);
		SHOW_BUTTON = b.define("showButton", true);
		GRID_X = b.defineInRange("buttonGridX", 0, -100, 100);
		GRID_Y = b.defineInRange("buttonGridY", 0, -100, 100);
		BUTTON_X = b.comment("Legs button position in pixels relative to the inventory window (set visually in the settings screen)")
				.defineInRange("buttonX", 159, -400, 400);
		BUTTON_Y = b.defineInRange("buttonY", 2, -400, 400);
		BUTTON_SIZE = b.comment("0 = S (12 px), 1 = M (16 px), 2 = L (24 px), 3 = XL (32 px)").defineInRange("buttonSize", 1, 0, 3);
		// Read only by `migrateButton`: once the stored value is 3 or more, the grid conversion is
		// skipped.
		CONFIG_VERSION = b.defineInRange("configVersion", 0, 0, 99);

		SPEC = b.build();
	}

	/**
	 * The getters query the live config on every call, so a setter's change takes effect at the
	 * next event that reads it.
	 */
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
	/**
	 * Turns nonzero grid offsets into a pixel position when `configVersion` is below 3. For
	 * example, gridX=2 and gridY=-1 give buttonX=179 and buttonY=1. If the spec is not loaded yet,
	 * it returns without setting `migrated`, so a later call retries. Once `migrated` is set, even
	 * a thrown error ends all further attempts.
	 */
	private static void migrateButton() {
		if (migrated || !SPEC.isLoaded()) {
			return;
		}

		migrated = true;

		try {
			if (CONFIG_VERSION.get() < 3) {
				if (GRID_X.get() != 0 || GRID_Y.get() != 0) {
					BUTTON_X.set(159 + GRID_X.get() * 10);
					BUTTON_Y.set(11 + GRID_Y.get() * 10);
				}

				CONFIG_VERSION.set(3);
				SPEC.save();
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Both position getters migrate first, so callers never see the position from before the
	 * conversion.
	 */
	public static int buttonX() { migrateButton(); return BUTTON_X.get(); }
	public static int buttonY() { migrateButton(); return BUTTON_Y.get(); }
	/** Index into BUTTON_SIZES: 0=S, 1=M, 2=L, 3=XL. */
	public static int buttonSizeIdx() { return BUTTON_SIZE.get(); }
	/** Actual button edge in pixels. */
	public static int buttonSizePx() { return BUTTON_SIZES[Math.max(0, Math.min(BUTTON_SIZES.length - 1, BUTTON_SIZE.get()))]; }
	public static boolean blockInSearch() { return BLOCK_SEARCH.get(); }

	/**
	 * Each setter stores the value and writes the config file immediately.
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
	 * Clamps to the same 0–6 range as the spec, so for example 9 is stored as 6.
	 */
	public static void setActivation(int v) { ACTIVATION.set(Math.max(0, Math.min(6, v))); SPEC.save(); }
	public static void setVisible(boolean v) { SHOW_BUTTON.set(v); SPEC.save(); }
	public static void setButtonPos(int x, int y) { setButtonPos(x, y, true); }
	/**
	 * Clamps each axis to ±400, matching the spec range, so 450 becomes 400. Passing `saveNow`
	 * false lets a caller set the position many times and save once later.
	 */
	public static void setButtonPos(int x, int y, boolean saveNow) { migrateButton(); BUTTON_X.set(Math.max(-400, Math.min(400, x))); BUTTON_Y.set(Math.max(-400, Math.min(400, y))); if (saveNow) SPEC.save(); }
	public static void setButtonSizeIdx(int v) { BUTTON_SIZE.set(Math.max(0, Math.min(BUTTON_SIZES.length - 1, v))); SPEC.save(); }
	public static void setBlockInSearch(boolean v) { BLOCK_SEARCH.set(v); SPEC.save(); }

	/**
	 * Registers the spec as a CLIENT config and makes the mod-list config button open the settings
	 * screen with the current screen as its parent.
	 */
	public InvMovePlus() {
		ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SPEC);
		ModLoadingContext.get().registerExtensionPoint(
				ConfigScreenHandler.ConfigScreenFactory.class,
				() -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new VisualSettingsScreen(parent))
		);
	}

	/**
	 * All state here is static and shared by the input, tick, init and render handlers, which are
	 * registered on the Forge bus for the client side only.
	 */
	@Mod.EventBusSubscriber(modid = ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static class ClientEvents {
		/**
		 * `wasAlt`/`wasMiddle` hold the previous tick's button state for edge detection, and
		 * `toggled` is the toggle-mode rotation flag. `lastMoving` lets `tick` resync the mappings
		 * once after movement stops. `cursorInitialized` keeps the first render after a screen
		 * change from using stale `prevX`/`prevY`.
		 */
		private static boolean wasAlt, wasMiddle, toggled, lastMoving, cursorInitialized;
		private static double prevX, prevY;

		/**
		 * Reads the physical key or button instead of the mapping's cached pressed flag. For mouse
		 * bindings, the 1-based button number is turned into an SDL mask bit: button 1 tests bit 0
		 * and button 3 tests bit 2. A negative keyboard code, such as an unbound key, yields
		 * false.
		 */
		private static boolean down(KeyMapping k) {
			int code = k.getKey().getValue();

			if (k.getKey().getType() == InputConstants.Type.MOUSE) {
				return (SDLMouse.SDL_GetMouseState(null, null) & (1 << (code - 1))) != 0;
			}

			return code >= 0 && InputConstants.isKeyDown(code);
		}

		/**
		 * True when either the left or the right Alt key is held.
		 */
		private static boolean altDown() {
			return InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_LALT) || InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_RALT);
		}

		/**
		 * Returns false whenever the option is off. Otherwise chat, a directly focused `EditBox`,
		 * and sign or book editing screens all count as typing, whatever has focus.
		 */
		private static boolean typing(Screen s) {
			if (!blockWhileTyping()) {
				return false;
			}

			if (s instanceof ChatScreen) {
				return true;
			}

			if (s.getFocused() instanceof EditBox) {
				return true;
			}

			// Catches any screen whose fields aren't exposed as EditBox widgets (signs, books).
			return s instanceof net.minecraft.client.gui.screens.inventory.SignEditScreen
					|| s instanceof net.minecraft.client.gui.screens.inventory.HangingSignEditScreen
					|| s instanceof net.minecraft.client.gui.screens.inventory.BookEditScreen;
		}

		// Field introspection results cached per class.
		private static final java.util.Map<Class<?>, java.util.List<java.lang.reflect.Field>> FIELD_CACHE = new java.util.HashMap<>();

		/**
		 * Walks down the focused-child links of nested containers for at most 8 levels, stopping
		 * on null or a self-reference so a cycle cannot loop. It returns true only when the last
		 * element reached is an `EditBox` that reports focus.
		 */
		private static boolean focusedChainIsEditBox(Screen s) {
			Object f = s.getFocused();

			for (int i = 0; i < 8 && f instanceof net.minecraft.client.gui.components.events.ContainerEventHandler; i++) {
				Object next = ((net.minecraft.client.gui.components.events.ContainerEventHandler) f).getFocused();

				if (next == null || next == f) {
					break;
				}

				f = next;
			}

			return f instanceof EditBox && ((EditBox) f).isFocused();
		}

		/**
		 * Per-type memo for `typeHasEditBox`; false results are cached too.
		 */
		private static final java.util.Map<Class<?>, Boolean> HAS_EDITBOX = new java.util.HashMap<>();

		/**
		 * Scans the type and its superclasses up to `Object` for a declared field assignable to
		 * `EditBox`. It looks only at field types and does not descend into them.
		 */
		private static boolean typeHasEditBox(Class<?> cls) {
			Boolean cached = HAS_EDITBOX.get(cls);

			if (cached != null) {
				return cached;
			}

			boolean found = false;

			for (Class<?> c = cls; c != null && c != Object.class && !found; c = c.getSuperclass()) {
				for (java.lang.reflect.Field f : c.getDeclaredFields()) {
					if (EditBox.class.isAssignableFrom(f.getType())) {
						found = true;
						break;
					}
				}
			}

			HAS_EDITBOX.put(cls, found);
			return found;
		}

		/**
		 * Collects the fields, across the whole hierarchy, that either hold an `EditBox` or hold
		 * an object whose type declares one. Each is made accessible where allowed; a failure is
		 * ignored because the later `get` is guarded.
		 */
		private static java.util.List<java.lang.reflect.Field> interestingFields(Class<?> cls) {
			java.util.List<java.lang.reflect.Field> cached = FIELD_CACHE.get(cls);

			if (cached != null) {
				return cached;
			}

			java.util.List<java.lang.reflect.Field> out = new java.util.ArrayList<>();

			for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
				for (java.lang.reflect.Field f : c.getDeclaredFields()) {
					Class<?> ft = f.getType();

					// `java.*` types, primitives and arrays are skipped, so strings and
					// collections are never introspected.
					if (!(EditBox.class.isAssignableFrom(ft) || (!ft.isPrimitive() && !ft.isArray() && !ft.getName().startsWith("java.") && typeHasEditBox(ft)))) {
						continue;
					}

					try {
						f.setAccessible(true);
					} catch (Throwable ignored) {
					}

					out.add(f);
				}
			}

			FIELD_CACHE.put(cls, out);
			return out;
		}

		// Some screens keep search EditBox widgets in their own panel objects instead of
		// renderables, so walk the screen's fields looking for a focused EditBox.
		// Bounded depth to stay cheap and safe.
		private static boolean editBoxFocusedIn(Object root, int depth) {
			// Depth 0 is the screen, so at most two nested objects below it are searched, for
			// example screen → panel → sub-panel.
			if (root == null || depth > 2) {
				return false;
			}

			for (java.lang.reflect.Field f : interestingFields(root.getClass())) {
				Object o;

				try {
					o = f.get(root);
				} catch (Throwable t) {
					continue;
				}

				if (o == null) {
					continue;
				}

				if (o instanceof EditBox) {
					if (((EditBox) o).isFocused()) {
						return true;
					}

					continue;
				}

				// Non-`EditBox` values passed the type filter only because their type declares an
				// `EditBox`, so they are searched one level deeper.
				if (editBoxFocusedIn(o, depth + 1)) {
					return true;
				}
			}

			return false;
		}

		// JEI's ingredient-filter search focus is queried via reflection.
		private static Method jeiRuntimeGetter, jeiOverlayGetter, jeiFocusGetter;
		/**
		 * Set before the lookup runs, so a failed lookup is never retried. The method handles then
		 * stay null and `jeiSearchFocused` always returns false.
		 */
		private static boolean jeiResolved;

		private static boolean jeiSearchFocused() {
			try {
				if (!jeiResolved) {
					jeiResolved = true;

					// Tries each candidate class in turn and stops at the first one that has one
					// of the runtime getter names.
					for (String internal : new String[]{"mezz.jei.common.Internal", "mezz.jei.Internal"}) {
						try {
							Class<?> ic = Class.forName(internal);

							for (String getter : new String[]{"getRuntime", "getJeiRuntime"}) {
								try {
									jeiRuntimeGetter = ic.getMethod(getter);
									break;
								} catch (Throwable ignored) {
								}
							}

							if (jeiRuntimeGetter != null) {
								break;
							}
						} catch (Throwable ignored) {
						}
					}

					if (jeiRuntimeGetter != null) {
						Class<?> runtimeType = jeiRuntimeGetter.getReturnType();

						// The overlay and focus getters are looked up on the declared return types
						// of the previous getters, not on the runtime objects.
						for (String getter : new String[]{"getIngredientListOverlay", "getIngredientFilter"}) {
							try {
								jeiOverlayGetter = runtimeType.getMethod(getter);
								break;
							} catch (Throwable ignored) {
							}
						}

						if (jeiOverlayGetter != null) {
							Class<?> overlayType = jeiOverlayGetter.getReturnType();

							for (String getter : new String[]{"hasKeyboardFocus", "isSearchFocused", "hasFocus"}) {
								try {
									jeiFocusGetter = overlayType.getMethod(getter);
									break;
								} catch (Throwable ignored) {
								}
							}
						}
					}
				}

				if (jeiRuntimeGetter == null || jeiOverlayGetter == null || jeiFocusGetter == null) {
					return false;
				}

				// The runtime getter is static, hence the null receiver. Any exception from here
				// on is caught below and yields false.
				Object runtime = jeiRuntimeGetter.invoke(null);

				if (runtime == null) {
					return false;
				}

				Object overlay = jeiOverlayGetter.invoke(runtime);

				if (overlay == null) {
					return false;
				}

				// A null or non-Boolean result counts as not focused.
				return Boolean.TRUE.equals(jeiFocusGetter.invoke(overlay));
			} catch (Throwable ignored) {
				return false;
			}
		}

		/**
		 * Checks run from cheapest to costliest: the focus chain, then the field walk for
		 * container screens only, then the reflective query. An exception in the first two falls
		 * through to the third.
		 */
		private static boolean searchFocused(Screen s) {
			if (s == null) {
				return false;
			}

			try {
				// Vanilla fast path: follow focusedChild links down to the focused EditBox.
				if (focusedChainIsEditBox(s)) {
					return true;
				}

				// Containers: search their field-held EditBoxes.
				if (s instanceof AbstractContainerScreen && editBoxFocusedIn(s, 0)) {
					return true;
				}
			} catch (Throwable ignored) {
			}

			// JEI is queried reflectively (no hard dependency - reflective and guarded).
			return jeiSearchFocused();
		}

		/**
		 * A null screen returns false, which leaves normal gameplay input untouched. Typing and
		 * search checks come before the screen category. Inventory screens are tested before
		 * `AbstractContainerScreen` because they also extend it and would otherwise follow the
		 * containers option.
		 */
		private static boolean active() {
			Screen s = Minecraft.getInstance().gui.screen();

			if (s == null || typing(s)) {
				return false;
			}

			if (blockInSearch() && searchFocused(s)) {
				return false;
			}

			if (s instanceof InventoryScreen || s instanceof CreativeModeInventoryScreen) {
				return screenInventory();
			}

			if (s instanceof AbstractContainerScreen) {
				return screenContainers();
			}

			if (s instanceof ChatScreen) {
				return screenChat();
			}

			return screenOther();
		}

		/**
		 * Applies to every container screen, the player inventory included.
		 */
		private static boolean sneakBlocked() {
			return blockSneakInInventory() && Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen;
		}

		// Replace the ClientInput's output while a screen is open, so every consumer sees
		// actual WASD regardless of the pressed state cached on the KeyMapping instances.
		@SubscribeEvent
		public static void onInput(MovementInputUpdateEvent event) {
			Minecraft mc = Minecraft.getInstance();

			// Only the local player's input is replaced; updates for any other entity are left
			// alone.
			if (!active() || mc.player == null || event.getEntity() != mc.player) {
				return;
			}

			writeInput(event.getInput());
		}

		// Cached reflective handle to ClientInput.moveVector.
		private static final java.lang.reflect.Field MOVE_VECTOR;

		static {
			// Looks the field up by name. If it is absent, `MOVE_VECTOR` stays null and
			// `writeInput` sets only the key presses.
			java.lang.reflect.Field f = null;

			try {
				f = ClientInput.class.getDeclaredField("moveVector");
				f.setAccessible(true);
			} catch (Exception ignored) {
			}

			MOVE_VECTOR = f;
		}

		/**
		 * Each movement flag is true only when its option is on and the physical key is held. The
		 * move vector is left minus right by forward minus back, then normalized. For example,
		 * forward plus left gives (1,1), about (0.707,0.707); forward plus back cancels to 0.
		 */
		private static void writeInput(ClientInput input) {
			Minecraft mc = Minecraft.getInstance();
			boolean f = keyForward() && down(mc.options.keyUp);
			boolean b = keyBack() && down(mc.options.keyDown);
			boolean l = keyLeft() && down(mc.options.keyLeft);
			boolean r = keyRight() && down(mc.options.keyRight);

			input.keyPresses = new Input(f, b, l, r,
					keyJump() && down(mc.options.keyJump),
					keySneak() && !sneakBlocked() && down(mc.options.keyShift),
					keySprint() && down(mc.options.keySprint));

			if (MOVE_VECTOR != null) {
				try {
					MOVE_VECTOR.set(input, new Vec2((l ? 1 : 0) - (r ? 1 : 0), (f ? 1 : 0) - (b ? 1 : 0)).normalized());
				} catch (Exception ignored) {
				}
			}
		}

		/**
		 * Runs after every client tick while a player exists.
		 */
		@SubscribeEvent
		public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent.Post e) {
			Minecraft mc = Minecraft.getInstance();

			if (mc.player == null) {
				return;
			}

			boolean moving = active();

			if (moving) {
				// Mirror state onto the mappings; movement is also covered by the
				// MovementInputUpdateEvent override.
				mc.options.keyUp.setDown(keyForward() && down(mc.options.keyUp));
				mc.options.keyDown.setDown(keyBack() && down(mc.options.keyDown));
				mc.options.keyLeft.setDown(keyLeft() && down(mc.options.keyLeft));
				mc.options.keyRight.setDown(keyRight() && down(mc.options.keyRight));
				mc.options.keyJump.setDown(keyJump() && down(mc.options.keyJump));
				mc.options.keyShift.setDown(keySneak() && !sneakBlocked() && down(mc.options.keyShift));
				mc.options.keySprint.setDown(keySprint() && down(mc.options.keySprint));
				// Also writes the player's current input, so its tick-time state matches the
				// mirrored mappings.
				writeInput(mc.player.input);
			} else if (lastMoving) {
				// Runs once when movement stops: the mappings return to the raw key state without
				// the option filters, so values set while the screen was open do not persist.
				mc.options.keyUp.setDown(down(mc.options.keyUp));
				mc.options.keyDown.setDown(down(mc.options.keyDown));
				mc.options.keyLeft.setDown(down(mc.options.keyLeft));
				mc.options.keyRight.setDown(down(mc.options.keyRight));
				mc.options.keyJump.setDown(down(mc.options.keyJump));
				mc.options.keyShift.setDown(down(mc.options.keyShift));
				mc.options.keySprint.setDown(down(mc.options.keySprint));
			}

			lastMoving = moving;

			boolean alt = altDown();
			boolean middle = mc.mouseHandler.isMiddlePressed();

			// A toggle flips only on a press edge, meaning down now and up last tick. In mode 3,
			// holding Alt over many ticks flips it once. Leaving the active state or turning the
			// camera option off clears the toggle.
			if (moving && cameraOn()) {
				if ((activation() == 3 && alt && !wasAlt)
						|| (activation() == 4 && middle && !wasMiddle)
						|| (activation() == 6 && ((alt && !wasAlt) || (middle && !wasMiddle)))) {
					toggled = !toggled;
				}
			} else {
				toggled = false;
			}

			// These must be stored after the edge check, or no press would ever register as new.
			wasAlt = alt;
			wasMiddle = middle;
		}

		@SubscribeEvent
		public static void init(ScreenEvent.Init.Post e) {
			Screen screen = e.getScreen();

			if (visible() && (screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen)) {
				e.addListener(new LegsButton(0, 0, b -> Minecraft.getInstance().gui.setScreen(new VisualSettingsScreen(screen))));
			}

			cursorInitialized = false;
		}

		@SubscribeEvent
		public static void render(ScreenEvent.Render.Post e) {
			Minecraft mc = Minecraft.getInstance();

			if (mc.gui.screen() == null) {
				cursorInitialized = false;
				return;
			}

			double x = mc.mouseHandler.xpos(), y = mc.mouseHandler.ypos();

			if (cursorInitialized && cameraOn() && active() && mc.player != null) {
				boolean alt = altDown();
				boolean middle = mc.mouseHandler.isMiddlePressed();

				// Modes 0, 1, 2 and 5 rotate while keys are held; modes 3, 4 and 6 fall to the
				// default and use the flag kept by `tick`.
				boolean rotate = switch (activation()) {
					case 0 -> alt || middle;
					case 1 -> alt;
					case 2 -> middle;
					case 5 -> alt && middle;
					default -> toggled;
				};

				if (rotate) {
					// At sensitivity 0.5, f = 0.5, and 0.125 × 8 × 0.15 gives 0.15 degrees per
					// pixel of cursor motion.
					double f = mc.options.sensitivity().get() * 0.6 + 0.2;
					double scale = f * f * f * 8 * 0.15;
					mc.player.setYRot((float) (mc.player.getYRot() + (x - prevX) * scale));
					// Pitch is clamped to ±90 so the view cannot flip past straight up or down.
					mc.player.setXRot((float) Math.max(-90, Math.min(90, mc.player.getXRot() + (y - prevY) * scale)));
				}
			}

			// Updated every frame, even without rotation, so starting to rotate never applies
			// movement that built up earlier.
			prevX = x;
			prevY = y;
			cursorInitialized = true;
		}
	}
}
