// Stand-in for Minecraft's GuiGraphicsExtractor: records what a frame draws, in GUI coordinates.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public sealed interface Op permits Fill, Text, Blit {}
    public record Fill(int x1, int y1, int x2, int y2, int color) implements Op {}
    public record Text(String text, int x, int y, int color) implements Op {}
    public record Blit(Identifier texture, int x, int y, float u, float v, int w, int h,
                       int uw, int vh, int texW, int texH) implements Op {}

    public final List<Op> ops = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) { ops.add(new Fill(x1, y1, x2, y2, color)); }

    /**
     * The font and shadow flag are dropped and only the string, position and color are kept,
     * whereas the game draws the glyphs, shadowed when asked.
     */
    public void text(Font font, String s, int x, int y, int color, boolean shadow) { ops.add(new Text(s, x, y, color)); }

    public void centeredText(Font font, String s, int x, int y, int color) { text(font, s, x - font.width(s) / 2, y, color, true); }

    public void centeredText(Font font, Component c, int x, int y, int color) { centeredText(font, c.getString(), x, y, color); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int uw, int vh, int texW, int texH) {
        ops.add(new Blit(texture, x, y, u, v, w, h, uw, vh, texW, texH));
    }
}
