// Stand-in for Minecraft's Button: a widget that runs its OnPress when clicked.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button b); }

    public interface CreateNarration { Component create(Supplier<Component> message); }

    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;

    private final OnPress onPress;

    /**
     * The narration argument is dropped, unlike the game's Button, which keeps it for narration.
     */
    protected Button(int x, int y, int w, int h, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override
    public void onClick(MouseButtonEvent e) { onPress.onPress(this); }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
        int x = getX(), y = getY();
        // Flat fills take the place of the game's textured button sprites.
        g.fill(x, y, x + getWidth(), y + getHeight(), !active ? 0xFF303030 : isHoveredOrFocused() ? 0xFF8090A0 : 0xFF606060);
        g.centeredText(Minecraft.getInstance().font, getMessage(), x + getWidth() / 2, y + (getHeight() - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, w = 150, h = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public Button build() { return new Button(x, y, w, h, message, onPress, DEFAULT_NARRATION); }
    }
}
