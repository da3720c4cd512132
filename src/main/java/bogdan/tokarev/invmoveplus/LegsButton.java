package bogdan.tokarev.invmoveplus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.resources.I18n;
import net.minecraft.util.ResourceLocation;

/**
 * Square button with the legs icon, anchored to the open container.
 * Hovering shows a two-line tooltip; while {@link #confirmHide} is set a
 * small "hide" chip is drawn next to it.
 */
public class LegsButton extends GuiButton {

    static final ResourceLocation TEXTURE =
            new ResourceLocation("invmove_plus", "textures/gui/legs.png");

    /** When set, the hide confirmation chip is drawn. */
    public boolean confirmHide;

    public LegsButton(int id, int x, int y) {
        // The size is read from the settings here, but anchor() reads it again on every draw, so
        // later size changes still apply.
        super(id, x, y, InvMovePlus.buttonSizePx(), InvMovePlus.buttonSizePx(), "");
    }

    /** Sync size and position with the saved settings for the open container. */
    private void anchor(Minecraft mc) {
        // This runs on every draw so that size and position always follow the saved settings for
        // whatever container is open. If no container is open, the square keeps its last position.
        field_146120_f = field_146121_g = InvMovePlus.buttonSizePx();
        if (mc.field_71462_r instanceof GuiContainer) {
            int[] p = InvMovePlus.legsLocation((GuiContainer) mc.field_71462_r);
            field_146128_h = p[0];
            field_146129_i = p[1];
        }
    }

    /** Width of the hide chip, sized to its label, at least 40. */
    public int chipW() {
        // The label gets 10 px of padding, 5 on each side where the label is centred.
        return Math.max(40, Minecraft.func_71410_x().field_71466_p
                .func_78256_a(I18n.func_135052_a("invmove_plus.chip.hide")) + 10);
    }

    /** Left edge of the chip: right-aligned with the button, kept on screen. */
    public int chipX() {
        int w = new ScaledResolution(Minecraft.func_71410_x()).func_78326_a();
        // The chip is right-aligned with the button, then pulled back so its right edge stays 1 px
        // inside the screen and its left edge is at least 1. Example: button x 300, width 20, chip
        // 40, screen 320 gives min(280, 279) = 279.
        return Math.max(1, Math.min(field_146128_h + field_146120_f - chipW(), w - chipW() - 1));
    }

    /** Prefer above the button; flip below when that would clip off the top. */
    public int chipY() {
        // The chip is 13 px high, so sitting 15 px above leaves a 2 px gap. At y 10 this would
        // give -5, so the chip goes below the square instead, 2 px under it.
        int cy = field_146129_i - 15;
        return cy >= 1 ? cy : field_146129_i + field_146121_g + 2;
    }

    public boolean inChip(int mx, int my) {
        // The 13 px height must match the chip drawn in the render method, or clicks and highlight
        // will drift from what is shown.
        return mx >= chipX() && mx < chipX() + chipW()
                && my >= chipY() && my < chipY() + 13;
    }

    /** True when the point is inside the button square itself (not the
     *  tooltip or chip). */
    public boolean overLegs(int mx, int my) {
        return mx >= field_146128_h && my >= field_146129_i
                && mx < field_146128_h + field_146120_f
                && my < field_146129_i + field_146121_g;
    }

    /** Paint one 16x16 frame of the legs sprite scaled to size x size. Shared
     *  with PlaceButtonScreen for the preview. */
    static void drawLegs(int x, int y, int size, boolean animated) {
        // The colour is reset to opaque white so a tint left by earlier drawing does not colour
        // the sprite.
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE);
        // When animated, the vertical four-frame strip advances every 140 ms.
        int frame = animated ? (int) ((System.currentTimeMillis() / 140L) % 4) : 0;
        // frame is taken from the 16x64 texture strip
        Gui.func_152125_a(x, y, 0.0f, frame * 16.0f, 16, 16, size, size,
                16.0f, 64.0f);
    }

    /** 1-px outline. */
    private static void outline(int x, int y, int w, int h, int color) {
        Gui.func_73734_a(x, y, x + w, y + 1, color);
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, color);
        Gui.func_73734_a(x, y, x + 1, y + h, color);
        Gui.func_73734_a(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public void func_191745_a(Minecraft mc, int mx, int my, float partialTicks) {
        if (!field_146125_m) return;  // hidden
        // This must run before the hover test so the hit area matches the square drawn this frame.
        anchor(mc);
        int s = field_146120_f;
        // Hover bounds track the drawn square.
        boolean hover = mx >= field_146128_h && my >= field_146129_i
                && mx < field_146128_h + s && my < field_146129_i + s;
        // Writing the hover result back keeps the base button's hover state in step with what is
        // drawn.
        field_146123_n = hover;

        // button panel + outline
        Gui.func_73734_a(field_146128_h, field_146129_i, field_146128_h + s, field_146129_i + s,
                hover ? 0xCC2A3A4D : 0x8822223F);
        outline(field_146128_h, field_146129_i, s, s,
                hover ? 0xFFFFC6BD : 0xFF5A6B7F);

        drawLegs(field_146128_h, field_146129_i, s, hover);

        // the hide confirmation chip
        if (confirmHide) {
            int cx = chipX(), cy = chipY(), cw = chipW();
            boolean ch = inChip(mx, my);
            Gui.func_73734_a(cx, cy, cx + cw, cy + 13, ch ? 0xE06B2A2A : 0xE0101018);
            outline(cx, cy, cw, 13, ch ? 0xFFFFC6BD : 0xFF9E4A4A);
            String t = I18n.func_135052_a("invmove_plus.chip.hide");
            mc.field_71466_p.func_175063_a(t,
                    cx + (cw - mc.field_71466_p.func_78256_a(t)) / 2, cy + 3, 0xFFFFFF);
        }

        // two-line tooltip: what it is + the hide hint
        if (hover) {
            String l1 = I18n.func_135052_a("invmove_plus.tooltip.settings");
            String l2 = I18n.func_135052_a("invmove_plus.tooltip.hide_hint");
            int tw = Math.max(mc.field_71466_p.func_78256_a(l1),
                    mc.field_71466_p.func_78256_a(l2));
            int tx = mx + 8, ty = my + 10;
            int sw = new ScaledResolution(mc).func_78326_a();
            // If the tooltip would spill past the right edge, it flips to the left of the cursor,
            // with its background ending 8 px before the cursor.
            if (tx + tw + 3 > sw) tx = mx - tw - 11;
            Gui.func_73734_a(tx - 3, ty - 3, tx + tw + 3, ty + 22, 0xF0100010);
            mc.field_71466_p.func_175063_a(l1, tx, ty, 0xFFFFFF);
            mc.field_71466_p.func_175063_a("§7" + l2, tx, ty + 11, 0xFFFFFF);
        }
    }
}
