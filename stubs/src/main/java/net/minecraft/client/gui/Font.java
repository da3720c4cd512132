// Stand-in for Minecraft's Font: a fixed 6 px advance per character.
package net.minecraft.client.gui;

public class Font {
    public int width(String s) { return s.length() * 6; }
}
