// Stand-in for Minecraft's AbstractWidget: bounds, message, tooltip, hover and left-button clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    public boolean visible = true, active = true;
    private int x, y, width, height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused, hovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int w) { width = w; }
    public void setHeight(int h) { height = h; }
    public Component getMessage() { return message; }
    public void setMessage(Component m) { message = m; }
    public Tooltip getTooltip() { return tooltip; }
    public void setTooltip(Tooltip t) { tooltip = t; }
    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean f) { focused = f; }
    public boolean isHovered() { return hovered; }
    public boolean isHoveredOrFocused() { return hovered || focused; }

    public final void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        if (!visible) return;
        // Hover here also needs the widget to be active, since isMouseOver checks that; the game
        // marks an inactive widget hovered too, so its tooltip still shows.
        hovered = isMouseOver(mx, my);
        extractContents(g, mx, my, dt);
    }

    protected abstract void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt);

    @Override
    public boolean isMouseOver(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** Only the left button (SDL 1) presses a widget, as in the game. */
    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        if (active && visible && e.button() == 1 && isMouseOver(e.x(), e.y())) {
            // No click sound plays here, unlike the game's widget.
            onClick(e);
            return true;
        }
        return false;
    }

    public void onClick(MouseButtonEvent e) {}
}
