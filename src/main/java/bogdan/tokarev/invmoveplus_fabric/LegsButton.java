/*
 * Draws a small square button over container screens with a legs sprite that animates on hover,
 * and runs the press action given at construction. Each click and each frame first calls anchor,
 * which resizes the button to the configured size and moves it to the container's origin plus the
 * configured offset. The container origin is read by reflection, and the field handles are cached
 * in static fields. A right click toggles a confirm state that shows a hide chip next to the
 * button. A left click on that chip hides the button through the client settings; any other click,
 * or moving the mouse away, cancels the confirm state.
 */
package bogdan.tokarev.invmoveplus_fabric;

import java.lang.reflect.Field;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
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

@Environment(EnvType.CLIENT)
public final class LegsButton extends Button {
    /**
     * Sprite sheet of four 16x16 frames stacked vertically, so blit is given a 16 by 64 texture.
     */
    static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("invmove_plus", "textures/gui/legs.png");

    /**
     * True while the hide chip is shown. It is set by a right click and cleared by other clicks,
     * by hiding, or by autoCancel.
     */
    private boolean confirmHide;
    /**
     * Reflective handles shared by every instance. A null LEFT_POS means the lookup has not
     * succeeded yet.
     */
    private static Field LEFT_POS;
    private static Field TOP_POS;

    public LegsButton(int x, int y, OnPress press) {
        // Width and height start at the configured size, and anchor resyncs them later. The label
        // is empty because extractContents draws everything itself.
        super(x, y, InvMovePlusClient.buttonSizePx(), InvMovePlusClient.buttonSizePx(),
                Component.literal(""), press, DEFAULT_NARRATION);
        setTooltip(Tooltip.create(
                Component.translatable("invmove_plus.tooltip.settings")
                        .append("\n").append(Component.translatable("invmove_plus.tooltip.hide_hint")
                                .withStyle(ChatFormatting.GRAY))));
    }

    // Strip animat (16px/cadru, 4 cadre); fara animatie se deseneaza cadrul 0.
    static void drawLegs(GuiGraphicsExtractor g, int x, int y, int size, boolean animated) {
        // The frame advances every 140 ms and wraps after four. At 1000 ms, 1000/140 = 7 and 7 % 4
        // = 3, so the source v offset is 48.
        int frame = animated ? (int) ((System.currentTimeMillis() / 140L) % 4) : 0;
        // The 16x16 source region is scaled to size by size on screen.
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0.0F, frame * 16.0F, size, size, 16, 16, 16, 64);
    }

    // Cauta campul prin reflection dupa mai multe nume (mapari diferite).
    private static Field findOriginField(String... names) {
        // Names are tried in order and the first field found is made accessible. Any failure moves
        // on to the next name.
        for (String name : names) {
            try {
                Field f = AbstractContainerScreen.class.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
            }
        }
        // Null means no name matched.
        return null;
    }

    static int[] guiOrigin(AbstractContainerScreen<?> acs) {
        try {
            if (LEFT_POS == null) {
                // The lookup runs again on every call until LEFT_POS is found.
                LEFT_POS = findOriginField("leftPos", "field_2776", "f_97735_");
                TOP_POS = findOriginField("topPos", "field_2800", "f_97736_");
                if (LEFT_POS == null || TOP_POS == null)
                    throw new NoSuchFieldException("gui origin");
            }
            return new int[]{LEFT_POS.getInt(acs), TOP_POS.getInt(acs)};
        } catch (Throwable t) {
            // Any failure falls back to a centered 176 by 166 panel. On a 427 by 240 screen this
            // gives (125, 37).
            return new int[]{(acs.width - 176) / 2, (acs.height - 166) / 2};
        }
    }

    private void anchor() {
        int size = InvMovePlusClient.buttonSizePx();
        // The size can change from the settings screen while this button exists. Width and height
        // are always set together, so only width is compared.
        if (getWidth() != size) {
            setWidth(size);
            setHeight(size);
        }
        Screen screen = Minecraft.getInstance().gui.screen();
        // Outside a container screen, the position is left unchanged.
        if (screen instanceof AbstractContainerScreen<?> acs) {
            int[] o = guiOrigin(acs);
            setX(o[0] + InvMovePlusClient.buttonX());
            setY(o[1] + InvMovePlusClient.buttonY());
        }
    }

    private int chipW() {
        Font f = Minecraft.getInstance().font;
        // The chip is the label width plus 10 px of padding, but never narrower than 40.
        return Math.max(40, f.width(Component.translatable("invmove_plus.chip.hide").getString()) + 10);
    }

    /** Clamp la marginile ecranului: pe ecran inguste chip-ul nu depaseste cu x negativ. */
    private int chipX() {
        Screen s = Minecraft.getInstance().gui.screen();
        int w = s != null ? s.width : getX() + getWidth();
        // The chip is right-aligned with the button, then kept at least 1 px inside the screen.
        // Example: a button at x 300 with width 20, a chip width of 50 and a screen width of 330
        // give min(270, 279) = 270.
        return Math.max(1, Math.min(getX() + getWidth() - chipW(), w - chipW() - 1));
    }

    private int chipY() {
        int cy = getY() - 15; // drept deasupra butonului; fara loc deasupra -> dedesubt
        // The 13 px tall chip sits 15 px above the button. If the button is at y 10, cy is -5, so
        // the chip moves to 2 px below the button.
        return cy >= 1 ? cy : getY() + getHeight() + 2;
    }

    private boolean inChip(double mx, double my) {
        return mx >= chipX() && mx < chipX() + chipW()
                && my >= chipY() && my < chipY() + 13;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        // While the chip is shown it counts as part of the button. This lets hover and the
        // right-click toggle work over the chip too.
        return super.isMouseOver(mx, my) || (confirmHide && visible && inChip(mx, my));
    }

    private void autoCancel(int mx, int my) {
        // The mouse must stay within 24 px of the chip/button area. The left and top margins are
        // measured from the chip, and the right and bottom margins from the button.
        if (confirmHide && (mx < chipX() - 24 || mx > getX() + getWidth() + 24
                || my < chipY() - 24 || my > getY() + getHeight() + 24)) {
            confirmHide = false;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        // A hidden or inactive button consumes no clicks.
        if (!visible || !active) return false;
        // The button is repositioned before hit tests, so the bounds match the current screen.
        anchor();
        double mx = e.x(), my = e.y();
        if (e.button() == SDLMouse.SDL_BUTTON_RIGHT && isMouseOver(mx, my)) { // click dreapta: confirma / anuleaza hide
            confirmHide = !confirmHide;
            return true;
        }
        if (confirmHide) {
            // Hiding goes through setVisible and is also applied to this instance, so it stops
            // drawing and taking clicks immediately.
            if (e.button() == SDLMouse.SDL_BUTTON_LEFT && inChip(mx, my)) {
                InvMovePlusClient.setVisible(false);
                visible = false;
                active = false;
                confirmHide = false;
                return true;
            }
            // orice altceva (inclusiv click-ul in buton) doar anuleaza confirmarea
            confirmHide = false;
            // Consumed so the cancelling left click is not also passed to the button.
            if (e.button() == SDLMouse.SDL_BUTTON_LEFT && isMouseOver(mx, my)) return true;
        }
        // Any other click gets normal Button handling, which runs the press action.
        return super.mouseClicked(e, doubled);
    }

    private static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // Four 1 px fills: the top, bottom, left and right edges.
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
        // Anchoring every frame keeps the button attached to the container if the origin or size
        // changes.
        if (!visible) return;
        anchor();
        autoCancel(mx, my);
        int s = getWidth();
        boolean hover = isHoveredOrFocused();
        // Fundal semitransparent + contur, cu alte culori la hover.
        g.fill(getX(), getY(), getX() + s, getY() + s,
                hover ? 0xCC2A3A4D : 0x88222F3F);
        outline(g, getX(), getY(), s, s, hover ? 0xFFFFC6BD : 0xFF5A6B7F);
        drawLegs(g, getX(), getY(), s, hover);

        if (confirmHide) {
            // The chip is drawn after the button so it covers it.
            int cx = chipX(), cy = chipY();
            int cw = chipW();
            boolean ch = inChip(mx, my);
            g.fill(cx, cy, cx + cw, cy + 13, ch ? 0xE06B2A2A : 0xE0101018);
            outline(g, cx, cy, cw, 13, ch ? 0xFFFFC6BD : 0xFF9E4A4A);
            Font f = Minecraft.getInstance().font;
            String t = Component.translatable("invmove_plus.chip.hide").getString();
            // The text is centered horizontally and placed 3 px below the chip's top.
            g.text(f, t, cx + (cw - f.width(t)) / 2, cy + 3, 0xFFFFFFFF, false);
        }

    }
}
