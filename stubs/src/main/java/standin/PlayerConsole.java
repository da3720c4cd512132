// Part of the stand-in game: the player. Reads one command a line and acts as a person at the
// keyboard and mouse through java.awt.Robot (XTest), so every key and button goes through the X
// server and SDL; it waits until SDL reports each press or release. Commands are listed in HELP.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import javax.imageio.ImageIO;

import mezz.jei.common.Internal;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.HangingSignEditScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.sdl.SDLVideo;
import org.lwjgl.system.MemoryStack;

public final class PlayerConsole {
    static final String HELP = """
            open inventory|creative|chest|chat|sign|hanging_sign|book|pause   open a screen
            config                       open the mod list, then the mod's config screen from it
            press KEY | release KEY | tap KEY   KEY: w a s d e q space lshift lctrl lalt esc
            down BUTTON | up BUTTON      SDL mouse button 1 left, 2 middle, 3 right, 4, 5
            move X Y                     put the cursor at GUI coordinates (window pixels / 2)
            click X Y [BUTTON]           move, press and release (default button 1)
            drag X1 Y1 X2 Y2 [BUTTON]    move, press, move, release (default button 1)
            tick [N] | frame [N]         run N game ticks or frames (default 1)
            bind MAPPING KEY|mouseN      rebind key.forward, key.jump, ... as the Controls screen does
            focus search                 give the open screen's search field focus
            jei focus | jei unfocus      give JEI's search field focus, or take it
            state                        print the screen, its widgets and the last frame's texts,
                                 the player's input, yaw and pitch, and the mappings
            png FILE                     paint the last frame to a PNG file
            help | quit""";

    /** Key names with their AWT key code (for Robot) and SDL scancode (to wait on). */
    private static final Map<String, int[]> KEYS = Map.ofEntries(
            Map.entry("w", new int[]{KeyEvent.VK_W, 26}), Map.entry("a", new int[]{KeyEvent.VK_A, 4}),
            Map.entry("s", new int[]{KeyEvent.VK_S, 22}), Map.entry("d", new int[]{KeyEvent.VK_D, 7}),
            Map.entry("e", new int[]{KeyEvent.VK_E, 8}), Map.entry("q", new int[]{KeyEvent.VK_Q, 20}),
            Map.entry("space", new int[]{KeyEvent.VK_SPACE, 44}), Map.entry("lshift", new int[]{KeyEvent.VK_SHIFT, 225}),
            Map.entry("lctrl", new int[]{KeyEvent.VK_CONTROL, 224}), Map.entry("lalt", new int[]{KeyEvent.VK_ALT, 226}),
            Map.entry("esc", new int[]{KeyEvent.VK_ESCAPE, 41}));

    /** The mod list a loader shows; the mod's config screen opens from it. */
    public static final class ModListScreen extends Screen {
        ModListScreen() { super(Component.literal("Mods")); }
    }

    private final Minecraft mc = Minecraft.getInstance();
    private final Function<Screen, Screen> configScreen;
    private final Robot robot;

    private PlayerConsole(Function<Screen, Screen> configScreen) throws AWTException {
        this.configScreen = configScreen;
        robot = new Robot();
        robot.setAutoDelay(0);
    }

    /**
     * Runs the console on standard input until it ends or "quit". configScreen builds the mod's
     * config screen, as the loader's mod list does, from the mod list screen as its parent.
     */
    public static void run(Function<Screen, Screen> configScreen) {
        try {
            PlayerConsole console = new PlayerConsole(configScreen);
            console.moveTo(Window.WIDTH / 2, Window.HEIGHT / 2);
            console.loop(System.in);
        } catch (AWTException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loop(InputStream input) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(input));
        for (String line; (line = in.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+");
            if (a[0].isEmpty() || a[0].startsWith("#")) continue;
            if (a[0].equals("quit")) break;
            try {
                command(a);
            } catch (RuntimeException e) {
                System.out.println("error: " + line.trim() + ": " + e.getMessage());
            }
            System.out.flush();
        }
    }

    private void command(String[] a) throws IOException {
        switch (a[0]) {
            // ChatScreen, ContainerScreen, the sign screens, BookEditScreen and PauseScreen are
            // built with no arguments, unlike Minecraft, whose constructors take the text, menu,
            // block, book or flag they show. The screen is opened through mc.gui, where Minecraft
            // opens screens with Minecraft.setScreen.
            case "open" -> mc.gui.setScreen(switch (a[1]) {
                case "inventory" -> new InventoryScreen(mc.player);
                case "creative" -> new CreativeModeInventoryScreen(mc.player);
                case "chest" -> new ContainerScreen();
                case "chat" -> new ChatScreen();
                case "sign" -> new SignEditScreen();
                case "hanging_sign" -> new HangingSignEditScreen();
                case "book" -> new BookEditScreen();
                case "pause" -> new PauseScreen();
                default -> throw new IllegalArgumentException("no such screen");
            });
            case "config" -> {
                Screen list = new ModListScreen();
                mc.gui.setScreen(list);
                mc.gui.setScreen(configScreen.apply(list));
            }
            case "press", "release", "tap" -> {
                int[] k = KEYS.get(a[1]);
                if (k == null) throw new IllegalArgumentException("no such key");
                if (!a[0].equals("release")) key(k, true);
                if (!a[0].equals("press")) key(k, false);
            }
            case "down", "up" -> button(Integer.parseInt(a[1]), a[0].equals("down"));
            case "move" -> moveGui(a[1], a[2]);
            case "click" -> {
                int b = a.length > 3 ? Integer.parseInt(a[3]) : 1;
                moveGui(a[1], a[2]);
                button(b, true);
                button(b, false);
            }
            case "drag" -> {
                int b = a.length > 5 ? Integer.parseInt(a[5]) : 1;
                moveGui(a[1], a[2]);
                button(b, true);
                moveGui(a[3], a[4]);
                button(b, false);
            }
            // Each call runs one tick or frame right away on the console's thread, with no pause
            // between them. Minecraft's own loop paces ticks at 20 a second.
            case "tick" -> { for (int i = count(a); i > 0; i--) mc.tick(); }
            case "frame" -> { for (int i = count(a); i > 0; i--) mc.frame(); }
            case "bind" -> bind(a[1], a[2]);
            case "focus" -> {
                if (mc.gui.screen() instanceof InventoryScreen s) s.focusSearch();
                else if (mc.gui.screen() instanceof CreativeModeInventoryScreen s) s.focusSearch();
                else throw new IllegalStateException("no search field here");
            }
            case "jei" -> Internal.setSearchFocused(a[1].equals("focus"));
            case "state" -> state();
            case "png" -> png(new File(a[1]));
            case "help" -> System.out.println(HELP);
            default -> throw new IllegalArgumentException("unknown command; try help");
        }
    }

    private static int count(String[] a) { return a.length > 1 ? Integer.parseInt(a[1]) : 1; }

    /** Pumps SDL's events until the condition holds, as a player waits to see a key take. */
    private void await(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 3000;
        while (true) {
            mc.pumpEvents();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new IllegalStateException("SDL never saw " + what);
            robot.delay(2);
        }
    }

    private void key(int[] k, boolean down) {
        if (down) robot.keyPress(k[0]);
        else robot.keyRelease(k[0]);
        await(() -> InputConstants.isKeyDown(k[1]) == down, "the key " + (down ? "press" : "release"));
    }

    private static int buttonMask() { return SDLMouse.SDL_GetMouseState((FloatBuffer) null, null); }

    private void button(int sdlButton, boolean down) {
        // AWT numbers the side buttons after the two wheel pairs: SDL 4 and 5 are AWT 6 and 7.
        int mask = InputEvent.getMaskForButton(sdlButton <= 3 ? sdlButton : sdlButton + 2);
        if (down) robot.mousePress(mask);
        else robot.mouseRelease(mask);
        int bit = 1 << (sdlButton - 1);
        await(() -> ((buttonMask() & bit) != 0) == down, "the button " + (down ? "press" : "release"));
    }

    /**
     * GUI coordinates become window pixels through the fixed Window.GUI_SCALE, where Minecraft's
     * Window works the scale out from the options and the window size. For example, with a scale
     * of 2, move 10 20 puts the cursor at window pixels 20,40.
     */
    private void moveGui(String x, String y) {
        moveTo(Integer.parseInt(x) * Window.GUI_SCALE, Integer.parseInt(y) * Window.GUI_SCALE);
    }

    /**
     * Moves the cursor to window pixels, again every 100 ms until SDL sees it there, since the
     * window may still be mapping or moving when the console starts.
     */
    private void moveTo(int wx, int wy) {
        long[] next = {0};
        await(() -> {
            if (System.currentTimeMillis() >= next[0]) {
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    IntBuffer px = stack.mallocInt(1), py = stack.mallocInt(1);
                    SDLVideo.SDL_GetWindowPosition(mc.getWindow().handle(), px, py);
                    if (next[0] != 0) robot.mouseMove(px.get(0) + wx + 1, py.get(0) + wy);
                    robot.mouseMove(px.get(0) + wx, py.get(0) + wy);
                }
                next[0] = System.currentTimeMillis() + 100;
            }
            return Math.abs(mc.mouseHandler.xpos() - wx) < 0.5 && Math.abs(mc.mouseHandler.ypos() - wy) < 0.5;
        }, "the cursor move");
    }

    /**
     * Only mc.options.movementKeys() are searched, unlike Minecraft's Controls screen, which lists
     * every mapping, so any other name gives "no such mapping". A keyboard key is bound as
     * Type.SCANCODE with its SDL scancode from KEYS, and mouseN as mouse button N.
     */
    private void bind(String mapping, String key) {
        InputConstants.Key k = key.startsWith("mouse")
                ? new InputConstants.Key(InputConstants.Type.MOUSE, Integer.parseInt(key.substring(5)))
                : new InputConstants.Key(InputConstants.Type.SCANCODE, KEYS.get(key)[1]);
        for (KeyMapping m : mc.options.movementKeys())
            if (m.getName().equals(mapping)) {
                m.setKey(k);
                return;
            }
        throw new IllegalArgumentException("no such mapping");
    }

    private void state() {
        Screen s = mc.gui.screen();
        StringBuilder out = new StringBuilder("screen: " + (s == null ? "none" : s.getClass().getSimpleName()) + "\n");
        if (s != null) {
            out.append("focused: ").append(s.getFocused() == null ? "none" : s.getFocused().getClass().getSimpleName()).append('\n');
            for (AbstractWidget w : s.widgets())
                out.append(String.format("widget: \"%s\" %d,%d %dx%d%s%s%n", w.getMessage().getString(), w.getX(), w.getY(),
                        w.getWidth(), w.getHeight(), w.visible ? " visible" : " hidden", w.active ? " active" : " inactive"));
            if (mc.lastFrame() != null)
                for (GuiGraphicsExtractor.Op op : mc.lastFrame().ops)
                    if (op instanceof GuiGraphicsExtractor.Text t) out.append("text: ").append(t.text()).append('\n');
        }
        LocalPlayer p = mc.player;
        var in = p.input.keyPresses;
        out.append(String.format(Locale.ROOT, "input: forward=%s backward=%s left=%s right=%s jump=%s shift=%s sprint=%s%n",
                in.forward(), in.backward(), in.left(), in.right(), in.jump(), in.shift(), in.sprint()));
        out.append("move: ").append(p.input.getMoveVector()).append('\n');
        out.append(String.format(Locale.ROOT, "yaw: %.2f pitch: %.2f%n", p.getYRot(), p.getXRot()));
        out.append("keys:");
        for (KeyMapping m : mc.options.movementKeys()) out.append(' ').append(m.getName()).append('=').append(m.isDown());
        System.out.println(out);
    }

    /** Paints the last frame's fills, texts and textured quads, at the window's size. */
    private void png(File file) throws IOException {
        int scale = Window.GUI_SCALE;
        BufferedImage img = new BufferedImage(Window.WIDTH, Window.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, Window.WIDTH, Window.HEIGHT);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8 * scale));
        GuiGraphicsExtractor frame = mc.lastFrame();
        for (GuiGraphicsExtractor.Op op : frame == null ? java.util.List.<GuiGraphicsExtractor.Op>of() : frame.ops) {
            if (op instanceof GuiGraphicsExtractor.Fill f) {
                g.setColor(new Color(f.color(), true));
                g.fillRect(Math.min(f.x1(), f.x2()) * scale, Math.min(f.y1(), f.y2()) * scale,
                        Math.abs(f.x2() - f.x1()) * scale, Math.abs(f.y2() - f.y1()) * scale);
            } else if (op instanceof GuiGraphicsExtractor.Text t) {
                g.setColor(new Color(t.color(), true));
                g.drawString(t.text(), t.x() * scale, (t.y() + 8) * scale);
            } else if (op instanceof GuiGraphicsExtractor.Blit b) {
                String path = "assets/" + b.texture().namespace() + "/" + b.texture().path();
                try (InputStream tex = PlayerConsole.class.getClassLoader().getResourceAsStream(path)) {
                    if (tex == null) throw new IOException("no texture " + path);
                    BufferedImage src = ImageIO.read(tex);
                    int sx = (int) (b.u() * src.getWidth() / b.texW()), sy = (int) (b.v() * src.getHeight() / b.texH());
                    int sw = b.uw() * src.getWidth() / b.texW(), sh = b.vh() * src.getHeight() / b.texH();
                    g.drawImage(src, b.x() * scale, b.y() * scale, (b.x() + b.w()) * scale, (b.y() + b.h()) * scale,
                            sx, sy, sx + sw, sy + sh, null);
                }
            }
        }
        g.dispose();
        ImageIO.write(img, "png", file);
    }
}
