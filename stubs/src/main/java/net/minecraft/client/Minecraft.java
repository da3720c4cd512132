// Stand-in for the Minecraft client: the subset the mod uses. A tick pumps SDL's events, ticks the
// player's input and runs the loaders' hooks; a frame draws the open screen into a recording
// GuiGraphicsExtractor. With no screen open, keys and buttons drive the KeyMappings; with one
// open, key-ups still reach the KeyMappings, key-downs and mouse events go to it (mouse events in
// GUI coordinates) and Esc closes it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.sdl.SDL_Event;
import org.lwjgl.sdl.SDLEvents;
import standin.GameHooks;

public class Minecraft {
    public static final List<GameHooks> HOOKS = new ArrayList<>();
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    private final Window window;
    private final SDL_Event event = SDL_Event.malloc();
    private int heldButton;
    private GuiGraphicsExtractor lastFrame;

    private Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        window = new Window("Minecraft");
        player = new LocalPlayer(new KeyboardInput(options));
    }

    /** Opens the window and makes the game the one instance. */
    public static Minecraft start(Path gameDirectory) {
        instance = new Minecraft(gameDirectory);
        return instance;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public GuiGraphicsExtractor lastFrame() { return lastFrame; }

    /** Handles every pending SDL event. */
    public void pumpEvents() {
        while (SDLEvents.SDL_PollEvent(event)) {
            int type = event.type();
            Screen screen = gui.screen();
            if (type == SDLEvents.SDL_EVENT_KEY_DOWN || type == SDLEvents.SDL_EVENT_KEY_UP) {
                boolean down = type == SDLEvents.SDL_EVENT_KEY_DOWN;
                int code = event.key().scancode();
                if (screen == null || !down) KeyMapping.set(new InputConstants.Key(InputConstants.Type.SCANCODE, code), down);
                else if (!event.key().repeat()) screen.keyPressed(code);
            } else if (type == SDLEvents.SDL_EVENT_MOUSE_BUTTON_DOWN || type == SDLEvents.SDL_EVENT_MOUSE_BUTTON_UP) {
                boolean down = type == SDLEvents.SDL_EVENT_MOUSE_BUTTON_DOWN;
                int button = event.button().button();
                heldButton = down ? button : 0;
                MouseButtonEvent e = new MouseButtonEvent(event.button().x() / Window.GUI_SCALE, event.button().y() / Window.GUI_SCALE, button);
                if (screen == null) KeyMapping.set(new InputConstants.Key(InputConstants.Type.MOUSE, button), down);
                else if (down) screen.mouseClicked(e, false);
                else screen.mouseReleased(e);
            } else if (type == SDLEvents.SDL_EVENT_MOUSE_MOTION && screen != null && heldButton != 0) {
                screen.mouseDragged(new MouseButtonEvent(event.motion().x() / Window.GUI_SCALE, event.motion().y() / Window.GUI_SCALE, heldButton),
                        event.motion().xrel() / Window.GUI_SCALE, event.motion().yrel() / Window.GUI_SCALE);
            }
        }
    }

    public void tick() {
        pumpEvents();
        player.input.tick();
        for (GameHooks h : List.copyOf(HOOKS)) h.afterInput(player, player.input);
        for (GameHooks h : List.copyOf(HOOKS)) h.endTick(this);
    }

    public void frame() {
        pumpEvents();
        Screen screen = gui.screen();
        if (screen == null) return;
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        int mx = (int) (mouseHandler.xpos() / Window.GUI_SCALE), my = (int) (mouseHandler.ypos() / Window.GUI_SCALE);
        screen.extractRenderState(g, mx, my, 1.0F);
        for (GameHooks h : List.copyOf(HOOKS)) h.afterRender(screen, g, mx, my, 1.0F);
        lastFrame = g;
    }
}
