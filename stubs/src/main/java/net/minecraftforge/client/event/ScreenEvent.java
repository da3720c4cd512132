// Stand-in for Forge's ScreenEvent: Init.Post after a screen was set and initialised (listeners
// may add widgets to it), Render.Post after it drew a frame.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public abstract class ScreenEvent {
    private final Screen screen;

    private ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private Init(Screen screen) { super(screen); }

        public static final class Post extends Init {
            public Post(Screen screen) { super(screen); }

            /** Adds a widget to the screen. */
            public void addListener(GuiEventListener listener) { getScreen().widgets().add((AbstractWidget) listener); }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private Render(Screen screen) { super(screen); }

        public static final class Post extends Render {
            public Post(Screen screen) { super(screen); }
        }
    }
}
