// Stand-in for Minecraft's Screen: widgets in one list (drawn and clicked in order), focus,
// mouse dragging, Esc closing the screen, and the hovered widget's tooltip.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen implements ContainerEventHandler {
    public static final int KEY_ESCAPE = 41;

    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    protected final Component title;
    /**
     * One list serves both drawing and clicks, whereas the game keeps renderables and children in
     * separate lists.
     */
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called by Gui.setScreen: sizes the screen, drops its old widgets and runs init(). */
    public final void init(Minecraft mc, int w, int h) {
        minecraft = mc;
        font = mc.font;
        width = w;
        height = h;
        widgets.clear();
        focused = null;
        init();
    }

    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T w) {
        widgets.add(w);
        return w;
    }

    /** The live widget list; the loaders' stand-ins add their widgets here. */
    public List<AbstractWidget> widgets() { return widgets; }

    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        for (AbstractWidget w : List.copyOf(widgets)) w.extractRenderState(g, mx, my, dt);
        for (AbstractWidget w : widgets)
            if (w.visible && w.isHovered() && w.getTooltip() != null) {
                // Tooltips here are raw text lines at a 12 px offset, with no box or wrapping,
                // unlike the game's tooltip rendering.
                String[] lines = w.getTooltip().message().getString().split("\n");
                for (int i = 0; i < lines.length; i++) g.text(font, lines[i], mx + 12, my - 12 + i * 10, 0xFFFFFFFF, true);
            }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.mouseClicked(e, doubled)) {
                if (minecraft.gui.screen() == this) setFocused(w);
                dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        dragging = false;
        return focused != null && focused.mouseReleased(e);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        return focused != null && dragging && focused.mouseDragged(e, dx, dy);
    }

    public boolean keyPressed(int scancode) {
        if (scancode == KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public void onClose() { minecraft.gui.setScreen(null); }

    public boolean isPauseScreen() { return true; }

    @Override
    public GuiEventListener getFocused() { return focused; }

    @Override
    public void setFocused(GuiEventListener l) {
        if (focused != null) focused.setFocused(false);
        focused = l;
        if (l != null) l.setFocused(true);
    }

    @Override
    public void setFocused(boolean f) {}

    @Override
    public boolean isFocused() { return true; }
}
