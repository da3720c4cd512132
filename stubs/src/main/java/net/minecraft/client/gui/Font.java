// Stand-in for Minecraft's Font: a fixed 6 px advance per character, 9 px lines.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String s) { return s.length() * 6; }
}
