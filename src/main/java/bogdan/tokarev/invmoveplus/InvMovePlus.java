/*
 * Lets the player walk, jump, sneak, sprint and, in mode 3, turn the camera while a container
 * screen is open, on the client only. A static config spec holds the mode, camera activation,
 * button offset and visibility, and the setters clamp and save at once. Each client tick swaps the
 * player's keyboard input for a subclass that reads physical key state, pushes that state into the
 * movement key mappings, and tracks Alt and middle-button press edges for toggle activation.
 * Screen init places an optional small mode button with a hidden close button. Each rendered frame
 * turns cursor motion into yaw and pitch when rotation is enabled.
 */
package bogdan.tokarev.invmoveplus;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.sdl.SDLScancode;

@Mod(value = InvMovePlus.ID, dist = Dist.CLIENT)
public class InvMovePlus {
    public static final String ID = "invmove_plus";
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue MODE;
    public static final ModConfigSpec.IntValue ACTIVATION;
    public static final ModConfigSpec.IntValue GRID_X;
    public static final ModConfigSpec.IntValue GRID_Y;
    public static final ModConfigSpec.BooleanValue SHOW_BUTTON;
    public static final ModConfigSpec.BooleanValue UI_MIGRATED;
    public static int mode() { return MODE.get(); }
    public static int activation() { return ACTIVATION.get(); }
    public static boolean visible() { return SHOW_BUTTON.get(); }
    public static int gridX() { return GRID_X.get(); }
    public static int gridY() { return GRID_Y.get(); }
    /**
     * Clamps to 1..3 before saving, so 0 becomes 1 and 7 becomes 3.
     */
    public static void setMode(int v) { MODE.set(Math.max(1, Math.min(3, v))); SPEC.save(); }
    /**
     * Only 6 survives; every other value, including 1 to 5, is stored as 0.
     */
    public static void setActivation(int v) { ACTIVATION.set(v == 6 ? 6 : 0); SPEC.save(); }
    public static void setVisible(boolean v) { SHOW_BUTTON.set(v); SPEC.save(); }
    // One-time reset of the UI settings to their defaults
    public static void migrateDefaults() { if (!UI_MIGRATED.get()) { MODE.set(3); SHOW_BUTTON.set(false); GRID_X.set(0); GRID_Y.set(0); UI_MIGRATED.set(true); SPEC.save(); } }
    /**
     * Each axis is clamped separately to -100..100; init multiplies these by 10 to get a pixel
     * offset.
     */
    public static void setGrid(int x, int y) { GRID_X.set(Math.max(-100, Math.min(100, x))); GRID_Y.set(Math.max(-100, Math.min(100, y))); SPEC.save(); }
    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        MODE = b.comment("1 vanilla, 2 move, 3 move and rotate").defineInRange("mode", 3, 1, 3);
        ACTIVATION = b.comment("6 toggle Alt or middle (default); 0 hold Alt or middle; 1 hold Alt; 2 hold middle; 3 toggle with Alt; 4 toggle with middle; 5 hold both").defineInRange("cameraActivation", 0, 0, 6);
        SHOW_BUTTON = b.define("showButton", false);
        UI_MIGRATED = b.define("uiDefaultsV041", false);
        GRID_X = b.defineInRange("buttonGridX", 0, -100, 100);
        GRID_Y = b.defineInRange("buttonGridY", 0, -100, 100);
        SPEC = b.build();
    }

    /**
     * Registers the spec as a client config and supplies a config screen factory that builds a
     * VisualSettingsScreen over the parent screen.
     */
    public InvMovePlus(ModContainer c) {
        c.registerConfig(ModConfig.Type.CLIENT, SPEC);
        c.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> new VisualSettingsScreen(parent));
    }

    @EventBusSubscriber(modid = ID, value = Dist.CLIENT)
    public static class ClientEvents {
        /**
         * Previous-tick Alt and middle-button states for edge detection, and the camera toggle
         * flipped by those edges.
         */
        private static boolean wasAlt, wasMiddle, toggled;
        /**
         * Cursor position from the last rendered frame in window pixels; only meaningful once
         * cursorInitialized is true.
         */
        private static double prevX, prevY;
        private static boolean cursorInitialized, wasRightButton, wasLeftButton;
        /**
         * The screen the widgets were added to; checkPopup acts only while that same screen is
         * open.
         */
        private static Screen widgetScreen;
        private static Button widgetMode, widgetClose;
        private static boolean middle() {
            return Minecraft.getInstance().mouseHandler.isMiddlePressed();
        }
        private static boolean alt() { return InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_LALT) || InputConstants.isKeyDown(SDLScancode.SDL_SCANCODE_RALT); }
        // Reads the physical key or mouse button state directly, bypassing screen input capture
        private static boolean down(KeyMapping k) {
            int c = k.getKey().getValue();
            // Mouse bindings test the bit for the button code in SDL's mouse-state mask; keyboard
            // codes below zero, such as an unbound key, read as not pressed.
            if (k.getKey().getType() == InputConstants.Type.MOUSE) return (SDLMouse.SDL_GetMouseState(null, null) & (1 << (c - 1))) != 0;
            return c >= 0 && InputConstants.isKeyDown(c);
        }
        private static boolean active() {
            // Mode 1 never counts as active; InventoryScreen is a container screen too, so the
            // player inventory qualifies.
            return MODE.get() >= 2 && Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen<?>;
        }
        @SubscribeEvent
        public static void onInput(MovementInputUpdateEvent e) {
            Minecraft mc = Minecraft.getInstance();
            // Ignores events for any entity other than the local player.
            if (!active() || mc.player == null || e.getEntity() != mc.player) return;
            writeInput(e.getInput());
        }
        private static final class ContainerKeyboardInput extends KeyboardInput {
            ContainerKeyboardInput(Options o) { super(o); }
            @Override
            public void tick() {
                super.tick();
                // When inactive, the vanilla result from super.tick() stands untouched.
                if (!active()) return;
                Minecraft mc = Minecraft.getInstance();
                boolean f = down(mc.options.keyUp), b = down(mc.options.keyDown), l = down(mc.options.keyLeft), r = down(mc.options.keyRight);
                keyPresses = new Input(f, b, l, r, down(mc.options.keyJump), down(mc.options.keyShift), down(mc.options.keySprint));
                // x is left minus right and y is forward minus back; holding forward and left
                // gives (1, 1), normalized to about (0.707, 0.707) so diagonal movement is not
                // faster.
                moveVector = new Vec2((l ? 1f : 0f) - (r ? 1f : 0f), (f ? 1f : 0f) - (b ? 1f : 0f)).normalized();
            }
        }
        private static void installInput() {
            Minecraft mc = Minecraft.getInstance();
            // The exact class check swaps only the plain vanilla input, so an input already
            // replaced, or a subclass from elsewhere, is left as it is.
            if (mc.player != null && mc.player.input != null && mc.player.input.getClass() == KeyboardInput.class) mc.player.input = new ContainerKeyboardInput(mc.options);
        }
        private static void writeInput(ClientInput input) {
            Minecraft mc = Minecraft.getInstance();
            mc.options.keyUp.setDown(down(mc.options.keyUp)); mc.options.keyDown.setDown(down(mc.options.keyDown));
            mc.options.keyLeft.setDown(down(mc.options.keyLeft)); mc.options.keyRight.setDown(down(mc.options.keyRight));
            mc.options.keyJump.setDown(down(mc.options.keyJump)); mc.options.keyShift.setDown(down(mc.options.keyShift));
            mc.options.keySprint.setDown(down(mc.options.keySprint));
        }
        /**
         * Also installed before the tick, so a fresh player input is swapped in without waiting
         * for the post-tick pass.
         */
        @SubscribeEvent public static void preTick(ClientTickEvent.Pre e) { installInput(); }
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post e) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // migrateDefaults is guarded by its flag, so calling it every tick resets the UI
            // settings only once.
            migrateDefaults(); installInput();
            if (active()) { mc.options.keyUp.setDown(down(mc.options.keyUp)); mc.options.keyDown.setDown(down(mc.options.keyDown)); mc.options.keyLeft.setDown(down(mc.options.keyLeft)); mc.options.keyRight.setDown(down(mc.options.keyRight)); mc.options.keyJump.setDown(down(mc.options.keyJump)); mc.options.keyShift.setDown(down(mc.options.keyShift)); mc.options.keySprint.setDown(down(mc.options.keySprint)); writeInput(mc.player.input); }
            boolean alt = alt();
            boolean middle = middle();
            // Toggle activations are 3 (Alt), 4 (middle) and 6 (either); each flips toggled only
            // on a press edge, where the key is down now but was up last tick.
            if (active() && MODE.get() == 3) {
                if ((ACTIVATION.get() == 3 && alt && !wasAlt) || (ACTIVATION.get() == 4 && middle && !wasMiddle) || (ACTIVATION.get() == 6 && ((alt && !wasAlt) || (middle && !wasMiddle)))) toggled = !toggled;
            } else toggled = false;
            // Updated every tick, even while inactive, so a key already held when a screen opens
            // is not taken as a fresh press.
            wasAlt = alt; wasMiddle = middle;
            checkPopup(mc);
        }
        @SubscribeEvent
        public static void init(ScreenEvent.Init.Post e) {
            if (!(e.getScreen() instanceof AbstractContainerScreen<?>)) return;
            // Makes the next rendered frame only record the cursor, so reopening or resizing does
            // not turn the camera by the cursor jump.
            cursorInitialized = false;
            boolean inv = e.getScreen() instanceof InventoryScreen;
            // Example: a 480-wide inventory screen with gridX 2 gives 240 + 71 + 20 = 331; other
            // containers use 76 instead of 71.
            int x = e.getScreen().width / 2 + (inv ? 71 : 76) + GRID_X.get() * 10;
            // With height 270 and gridY 0 this gives 135 - 72 = 63; the close button sits 10
            // above.
            int y = e.getScreen().height / 2 - 72 + GRID_Y.get() * 10;
            if (SHOW_BUTTON.get()) {
                widgetScreen = e.getScreen();
                widgetMode = new ModeButton(x, y, Integer.toString(MODE.get()), b -> {
                    // Cycles 1 to 2, 2 to 3, 3 to 1, then relabels the button with the new mode.
                    setMode(MODE.get() % 3 + 1); b.setMessage(Component.literal(Integer.toString(MODE.get())));
                    // Drops focus so the button is not left focused on the screen.
                    e.getScreen().setFocused(null);
                });
                e.addListener(widgetMode);
                widgetClose = new ModeButton(x, y - 10, "x", b -> {
                    // Closing restores mode 3 and hides both widgets, saving showButton as false
                    // so later screens add none.
                    setMode(3);
                    setVisible(false); widgetMode.visible = false; b.visible = false;
                    e.getScreen().setFocused(null);
                });
                // Starts hidden; checkPopup reveals it on a right click over the mode button.
                widgetClose.visible = false;
                e.addListener(widgetClose);
            } else {
                // Clearing the references stops checkPopup from acting on widgets of an earlier
                // screen.
                widgetScreen = null; widgetMode = null; widgetClose = null;
            }
        }
        // Right click on the mode button shows the close button; a left click anywhere else hides it
        private static void checkPopup(Minecraft mc) {
            boolean right = (SDLMouse.SDL_GetMouseState(null, null) & SDLMouse.SDL_BUTTON_RMASK) != 0;
            boolean left = (SDLMouse.SDL_GetMouseState(null, null) & SDLMouse.SDL_BUTTON_LMASK) != 0;
            if (SHOW_BUTTON.get() && widgetScreen != null && widgetScreen == mc.gui.screen() && widgetMode != null && widgetClose != null) {
                Screen screen = widgetScreen;
                // Converts window pixels to GUI units: with a 1920-pixel window, a 480-unit screen
                // and xpos 1000, mx is 250.
                double mx = mc.mouseHandler.xpos() * screen.width / mc.getWindow().getWidth();
                double my = mc.mouseHandler.ypos() * screen.height / mc.getWindow().getHeight();
                int x = widgetMode.getX(), y = widgetMode.getY();
                // Only a right-button press edge inside the 9 by 9 mode button area shows the
                // close button.
                if (right && !wasRightButton && mx >= x && mx < x + 9 && my >= y && my < y + 9) {
                    widgetClose.visible = true;
                }
                // A left press outside the close button's area, from y - 10 up to y - 2, hides it;
                // clicks on the close button itself are left to its own handler.
                if (left && !wasLeftButton && !(mx >= x && mx < x + 9 && my >= y - 10 && my < y - 1)) {
                    widgetClose.visible = false;
                }
                if (screen.getFocused() == widgetMode) screen.setFocused(null);
            }
            // Updated whether or not the widgets exist, so edges are measured from the real
            // previous tick.
            wasRightButton = right; wasLeftButton = left;
        }
        @SubscribeEvent
        public static void render(ScreenEvent.Render.Post e) {
            if (!(e.getScreen() instanceof AbstractContainerScreen<?>)) {
                // Any non-container screen resets the cursor baseline for the next container
                // screen.
                cursorInitialized = false;
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            double x = mc.mouseHandler.xpos();
            double y = mc.mouseHandler.ypos();
            if (cursorInitialized && MODE.get() == 3 && mc.player != null) {
                boolean alt = alt();
                boolean middle = middle();
                int activation = ACTIVATION.get();
                // Activations 0, 1, 2 and 5 rotate only while keys are held (either, Alt, middle,
                // both); 3, 4 and 6 use the toggle kept by tick.
                boolean rotate = activation == 0 ? alt || middle : activation == 1 ? alt : activation == 2 ? middle : activation == 5 ? alt && middle : toggled;
                if (rotate) {
                    double s = mc.options.sensitivity().get() * 0.6 + 0.2;
                    // Cubic sensitivity curve: at sensitivity 0.5, s is 0.5 and scale is 0.125 * 8
                    // * 0.15 = 0.15 degrees per pixel of cursor motion.
                    double scale = s * s * s * 8 * 0.15;
                    mc.player.setYRot((float) (mc.player.getYRot() + (x - prevX) * scale));
                    // Pitch is clamped to -90..90 so the camera cannot flip past straight up or
                    // down.
                    mc.player.setXRot((float) Math.max(-90, Math.min(90, mc.player.getXRot() + (y - prevY) * scale)));
                }
            }
            // The baseline advances every frame, even when not rotating, so rotation that starts
            // later does not apply motion made before it.
            prevX = x;
            prevY = y;
            cursorInitialized = true;
        }
    }
}
