/*
 * Draws a small square button with a legs icon that follows the open container screen, placing
 * itself at the screen's GUI origin plus the offset stored in InvMovePlus. Rendering and clicks
 * both call anchor() first, so the button's size and position come from the current settings and
 * screen. A right-click opens a hide chip beside the button, tracked in confirmHide. A left-click
 * on that chip turns the button off through InvMovePlus.setVisible(false), while any other click,
 * or moving the mouse well away, closes the chip. Plain left-clicks on the button fall through to
 * the press action passed to the constructor.
 */
package bogdan.tokarev.invmoveplus_neoforge;

import java.lang.reflect.Field;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.sdl.SDLMouse;

public final class LegsButton extends Button {
    /**
     * Sprite sheet of four 16x16 frames stacked vertically (16 wide, 64 tall), also drawn by the
     * placement screen through drawLegs.
     */
    static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("invmove_plus", "textures/gui/legs.png");
    /**
     * True while the hide chip is showing; cleared by any click that misses the chip and by
     * autoCancel.
     */
    private boolean confirmHide;
    /**
     * Reflective handles for the container screen's origin, resolved lazily on the first guiOrigin
     * call and then shared by every button.
     */
    private static Field LEFT_POS;
    private static Field TOP_POS;

    public LegsButton(int x, int y, OnPress press) {
        // Width and height both come from the configured size; the label is empty because the icon
        // is drawn in extractContents.
        super(x, y, InvMovePlus.buttonSizePx(), InvMovePlus.buttonSizePx(), Component.literal(""), press, DEFAULT_NARRATION);
        setTooltip(Tooltip.create(Component.translatable("invmove_plus.tooltip.settings").append("\n")
                .append(Component.translatable("invmove_plus.tooltip.hide_hint").withStyle(ChatFormatting.GRAY))));
    }

    static void drawLegs(GuiGraphicsExtractor g, int x, int y, int size, boolean animated) {
        // Four frames, each held for 140 ms. For example, at 1000300 ms, 1000300 / 140 = 7145 and
        // 7145 % 4 = 1, so the second frame (v = 16) is shown; without animation the first frame
        // is used.
        int frame = animated ? (int) ((System.currentTimeMillis() / 140L) % 4L) : 0;
        // The 16x16 source region at (0, frame * 16) of the 16x64 texture is scaled to size x size
        // on screen.
        g.blit(
                RenderPipelines.GUI_TEXTURED,
                TEXTURE,
                x,
                y,
                0.0f,
                frame * 16.0f,
                size,
                size,
                16,
                16,
                16,
                64
        );
    }

    /**
     * Tries each name in order and returns the first field that exists and can be made accessible,
     * or null if none can.
     */
    private static Field findOriginField(String... names) {
        for (String name : names) {
            try {
                Field f = AbstractContainerScreen.class.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns {left, top} of the container panel in screen coordinates; on any failure it centres
     * a 176x166 panel, e.g. a 427x240 screen gives (125, 37).
     */
    static int[] guiOrigin(AbstractContainerScreen<?> acs) {
        try {
            // Only a null LEFT_POS triggers a lookup; a lookup that misses either field ends in
            // the fallback, and a missing TOP_POS makes the read fail on later calls too, so those
            // also fall back.
            if (LEFT_POS == null) {
                LEFT_POS = findOriginField("leftPos", "field_2776", "f_97735_");
                TOP_POS = findOriginField("topPos", "field_2800", "f_97736_");
                if (LEFT_POS == null || TOP_POS == null) {
                    throw new NoSuchFieldException("gui origin");
                }
            }
            return new int[]{LEFT_POS.getInt(acs), TOP_POS.getInt(acs)};
        } catch (Throwable ignored) {
            // Fall back to the standard inventory layout.
            return new int[]{(acs.width - 176) / 2, (acs.height - 166) / 2};
        }
    }

    /**
     * Keeps the button in step with the settings; when the current screen is not a container
     * screen the coordinates are left as they were.
     */
    private void anchor() {
        int size = InvMovePlus.buttonSizePx();
        // Resizes only when the configured size has changed; width alone is checked because width
        // and height are always set together here.
        if (getWidth() != size) {
            setWidth(size);
            setHeight(size);
        }
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen instanceof AbstractContainerScreen<?> acs) {
            int[] o = guiOrigin(acs);
            setX(o[0] + InvMovePlus.buttonX());
            setY(o[1] + InvMovePlus.buttonY());
        }
    }

    private int chipW() {
        Font f = Minecraft.getInstance().font;
        // The chip is 40 px wide or the label width plus 5 px padding on each side, whichever is
        // larger.
        return Math.max(40, f.width(Component.translatable("invmove_plus.chip.hide").getString()) + 10);
    }

    private int chipX() {
        Screen s = Minecraft.getInstance().gui.screen();
        int w = s != null ? s.width : getX() + getWidth();
        // Right-aligns the chip with the button's right edge, then clamps it to stay 1 px inside
        // the screen; e.g. button x 300, width 20, chip 40, screen 320 gives min(280, 279) = 279.
        // With no screen open, the button's right edge is used as the width.
        return Math.max(1, Math.min(getX() + getWidth() - chipW(), w - chipW() - 1));
    }

    private int chipY() {
        int cy = getY() - 15;
        // Places the 13 px chip 2 px above the button (15 = 13 + 2); if it would start above y 1,
        // it goes 2 px below the button instead.
        return cy >= 1 ? cy : getY() + getHeight() + 2;
    }

    private boolean inChip(double mx, double my) {
        // Half-open bounds with the same 13 px height that extractContents draws, so the hit area
        // matches the drawn chip.
        return mx >= chipX() && mx < chipX() + chipW() && my >= chipY() && my < chipY() + 13;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        // While the hide confirmation is shown, its chip counts as part of the button.
        return super.isMouseOver(mx, my) || confirmHide && visible && inChip(mx, my);
    }

    /**
     * Closes the chip once the mouse leaves a box running from 24 px left of and above the chip to
     * 24 px right of and below the button; called every frame from extractContents.
     */
    private void autoCancel(int mx, int my) {
        if (confirmHide && (
                mx < chipX() - 24
                        || mx > getX() + getWidth() + 24
                        || my < chipY() - 24
                        || my > getY() + getHeight() + 24
        )) {
            confirmHide = false;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        if (!visible || !active) {
            return false;
        }

        // Positioning also happens in extractContents(); a click between frames must use the current coordinates.
        anchor();

        double mx = e.x();
        double my = e.y();

        // A right-click on the button or the open chip flips the chip, so a second right-click
        // dismisses it.
        if (e.button() == SDLMouse.SDL_BUTTON_RIGHT && isMouseOver(mx, my)) {
            confirmHide = !confirmHide;
            return true;
        }

        if (confirmHide) {
            if (e.button() == SDLMouse.SDL_BUTTON_LEFT && inChip(mx, my)) {
                // Hiding writes the global setting and also disables this instance, so it stops
                // drawing and taking clicks at once.
                InvMovePlus.setVisible(false);
                visible = false;
                active = false;
                confirmHide = false;
                return true;
            }

            // Any other click cancels the confirmation; such a click on the button itself is consumed.
            confirmHide = false;
            if (e.button() == SDLMouse.SDL_BUTTON_LEFT && isMouseOver(mx, my)) {
                return true;
            }
        }

        // When the chip is not involved, the base Button handles the click, which is where the
        // press action runs.
        return super.mouseClicked(e, doubled);
    }

    /**
     * Draws a 1 px border inside the w x h box as four fills: top, bottom, left and right edges.
     */
    private static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
        if (!visible) {
            return;
        }

        // Position and chip state are refreshed before drawing, so the hit tests in mouseClicked
        // match what is shown.
        anchor();
        autoCancel(mx, my);

        int s = getWidth();
        boolean hover = isHoveredOrFocused();

        // Hover brightens the background and outline and starts the leg animation.
        g.fill(getX(), getY(), getX() + s, getY() + s, hover ? 0xCC2A3A4D : 0x88222F3F);
        outline(g, getX(), getY(), s, s, hover ? 0xFFFFC6BD : 0xFF5A6B7F);

        drawLegs(g, getX(), getY(), s, hover);

        if (confirmHide) {
            int cx = chipX();
            int cy = chipY();
            int cw = chipW();
            boolean ch = inChip(mx, my);

            g.fill(cx, cy, cx + cw, cy + 13, ch ? 0xE06B2A2A : 0xE0101018);
            outline(g, cx, cy, cw, 13, ch ? 0xFFFFC6BD : 0xFF9E4A4A);

            Font f = Minecraft.getInstance().font;
            String t = Component.translatable("invmove_plus.chip.hide").getString();
            // Centres the label horizontally, 3 px from the chip's top; with a 40 px chip and a 24
            // px label it starts 8 px in.
            g.text(f, t, cx + (cw - f.width(t)) / 2, cy + 3, 0xFFFFFFFF, false);
        }
    }
}
