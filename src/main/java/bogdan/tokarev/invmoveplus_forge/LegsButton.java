/*
 * Square HUD button that draws animated legs and opens the settings through its OnPress. Each
 * click and each frame first calls anchor(), which re-reads the size and offset from InvMovePlus
 * and places the button relative to the current container screen's GUI origin. That origin is read
 * by reflection and cached in static fields. Right-click arms a confirmation state that shows a
 * small "hide" chip. A left-click on the chip turns the button off through
 * InvMovePlus.setVisible(false), while other clicks or moving the mouse away cancel it.
 */
package bogdan.tokarev.invmoveplus_forge;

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

/** HUD-кнопка: ноги, весь квадрат кликабелен; по нему же ставится подтверждение «скрыть». */
public final class LegsButton extends Button {

    static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("invmove_plus", "textures/gui/legs.png");

    /**
     * True while the hide chip is shown; set and cleared only by right-clicks, chip or stray
     * clicks, and autoCancel.
     */
    private boolean confirmHide;

    public LegsButton(int x, int y, Button.OnPress onPress) {
        // Initial size comes from the settings; anchor() resizes the widget later if the setting
        // changes.
        super(x, y, InvMovePlus.buttonSizePx(), InvMovePlus.buttonSizePx(),
                Component.literal(""), onPress, DEFAULT_NARRATION);
        setTooltip(Tooltip.create(
                Component.translatable("invmove_plus.tooltip.settings").append("\n")
                        .append(Component.translatable("invmove_plus.tooltip.hide_hint")
                                .withStyle(ChatFormatting.GRAY))));
    }

    /** Ноги 16×16 (4 кадра): бежит при {@code running}, стоит иначе. */
    static void drawLegs(GuiGraphicsExtractor g, int x, int y, int size, boolean running) {
        // Each frame lasts 140 ms, so the cycle repeats every 560 ms; at 1000 ms, 1000/140 = 7 and
        // 7 % 4 = 3 selects the last frame.
        int frame = running ? (int) ((System.currentTimeMillis() / 140L) % 4) : 0;
        // The texture is 16×64 with four 16×16 frames stacked vertically; the v offset frame*16
        // picks one, and it is stretched to size×size.
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0.0f, frame * 16.0f, size, size, 16, 16, 16, 64);
    }

    // ---- рефлексивное определение позиции владельца-контейнера --------------

    private static Field leftPos, topPos;

    /**
     * Tries each name in order and returns the first declared field found, made accessible. Any
     * failure is swallowed, and null means no name matched.
     */
    private static Field findOriginField(String... names) {
        for (String n : names) {
            try {
                Field f = AbstractContainerScreen.class.getDeclaredField(n);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns {left, top} of the container's GUI panel. The fields are looked up once and cached;
     * a failed lookup or read drops into the centred-default fallback.
     */
    static int[] guiOrigin(AbstractContainerScreen<?> acs) {
        try {
            if (leftPos == null) {
                leftPos = findOriginField("leftPos", "field_2776", "f_97735_");
                topPos = findOriginField("topPos", "field_2800", "f_97736_");
                if (leftPos == null || topPos == null) {
                    throw new NoSuchFieldException("gui origin");
                }
            }
            // If the screen is 427×240 and the fallback is used, the result is {(427-176)/2,
            // (240-166)/2} = {125, 37}.
            return new int[]{leftPos.getInt(acs), topPos.getInt(acs)};
        } catch (Throwable t) {
            // fallback на размер дефолтного инвентаря 176×166
            return new int[]{(acs.width - 176) / 2, (acs.height - 166) / 2};
        }
    }

    /** Позиция/размер кнопки из настроек относительно актуального экрана-владельца. */
    private void anchor() {
        // Runs before every hit test and draw so size and position follow live settings. When the
        // current screen is not a container, the last position is kept.
        int size = InvMovePlus.buttonSizePx();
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

    // ---- вторичная кнопка «Скрыть» --------------

    private int chipW() {
        Font f = Minecraft.getInstance().font;
        // The chip is at least 40 px wide; otherwise it is the label width plus 10 px padding, so
        // a 50 px label gives 60.
        return Math.max(40, f.width(Component.translatable("invmove_plus.chip.hide").getString()) + 10);
    }

    private int chipX() {
        Screen screen = Minecraft.getInstance().gui.screen();
        int screenW = screen != null ? screen.width : getX() + getWidth();
        // Right-aligns the chip with the button's right edge, then clamps it to keep 1 px from the
        // screen's right edge and x ≥ 1. With button x=300, width 20, chip 40 and screen 320, the
        // result is min(280, 279) = 279.
        return Math.max(1, Math.min(getX() + getWidth() - chipW(), screenW - chipW() - 1));
    }

    private int chipY() {
        int above = getY() - 15;
        // The chip is 13 px tall. It goes 2 px above the button (y-15) if that stays at y ≥ 1, and
        // otherwise 2 px below.
        return above >= 1 ? above : getY() + getHeight() + 2;
    }

    private boolean inChip(double mx, double my) {
        return mx >= chipX() && mx < chipX() + chipW() && my >= chipY() && my < chipY() + 13;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        // While the chip is shown, it counts as part of the widget, so clicks on it reach
        // mouseClicked and hover state covers it.
        return super.isMouseOver(mx, my) || (confirmHide && visible && inChip(mx, my));
    }

    private void autoCancel(int mx, int my) {
        // Cancels once the cursor leaves, by more than 24 px, the box spanning from the chip's
        // left and top to the button's right and bottom.
        if (confirmHide && (mx < chipX() - 24 || mx > getX() + getWidth() + 24
                || my < chipY() - 24 || my > getY() + getHeight() + 24)) {
            confirmHide = false;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (!visible || !active) {
            return false;
        }
        anchor();
        double mx = event.x();
        double my = event.y();

        // A right-click on the button or on the open chip toggles the confirmation and is
        // consumed.
        if (event.button() == SDLMouse.SDL_BUTTON_RIGHT && isMouseOver(mx, my)) { // переключить подтверждение
            confirmHide = !confirmHide;
            return true;
        }
        if (confirmHide) {
            if (event.button() == SDLMouse.SDL_BUTTON_LEFT && inChip(mx, my)) {
                // Hiding persists the setting and also disables this widget at once, so it stops
                // drawing and receiving clicks immediately.
                InvMovePlus.setVisible(false);
                visible = false;
                active = false;
                confirmHide = false;
                return true;
            }
            confirmHide = false; // клик мимо (в т.ч. по кнопке) отменяет без побочек
            if (event.button() == SDLMouse.SDL_BUTTON_LEFT && isMouseOver(mx, my)) {
                return true; // клик по кнопке только закрыл подтверждение
            }
        }
        // Reached with no confirmation pending, or after a miss that cancelled it; the normal
        // Button handling then fires OnPress for a press on the button.
        return super.mouseClicked(event, doubled);
    }

    private static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // Four 1 px fills make the top, bottom, left and right edges of a w×h frame.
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
        anchor();
        // Checked every frame with the current mouse position, so the chip closes just by moving
        // away.
        autoCancel(mx, my);
        int s = getWidth();
        boolean hover = isHoveredOrFocused();

        // кнопка: полупрозрачный фон + рамка + ноги (бегут при наведении)
        g.fill(getX(), getY(), getX() + s, getY() + s, hover ? 0xCC2A3A4D : 0x88222F3F);
        outline(g, getX(), getY(), s, s, hover ? 0xFFFFC6BD : 0xFF5A6B7F);
        drawLegs(g, getX(), getY(), s, hover);

        if (confirmHide) {
            int cx = chipX(), cy = chipY(), cw = chipW();
            boolean ch = inChip(mx, my);
            g.fill(cx, cy, cx + cw, cy + 13, ch ? 0xE06B2A2A : 0xE0101018);
            outline(g, cx, cy, cw, 13, ch ? 0xFFFFC6BD : 0xFF9E4A4A);
            Font f = Minecraft.getInstance().font;
            String t = Component.translatable("invmove_plus.chip.hide").getString();
            // Centres the label horizontally with (cw - textWidth)/2 and places it 3 px down
            // inside the 13 px chip.
            g.text(f, t, cx + (cw - f.width(t)) / 2, cy + 3, 0xFFFFFFFF, false);
        }
    }
}
