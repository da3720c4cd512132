// Stand-in for Minecraft's ChatFormatting: the colours the mod styles text with.
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xFFAAAAAA);

    public final int color;

    ChatFormatting(int color) { this.color = color; }
}
