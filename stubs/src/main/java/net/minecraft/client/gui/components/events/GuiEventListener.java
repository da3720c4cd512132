// Stand-in for Minecraft's GuiEventListener: mouse events in GUI coordinates and focus.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.MouseButtonEvent;

/**
 * No key or typed-character events, unlike the game's interface.
 */
public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent e, boolean doubled) { return false; }

    default boolean mouseReleased(MouseButtonEvent e) { return false; }

    default boolean mouseDragged(MouseButtonEvent e, double dx, double dy) { return false; }

    default boolean isMouseOver(double x, double y) { return false; }

    void setFocused(boolean focused);

    boolean isFocused();
}
