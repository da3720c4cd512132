// Stand-in for Minecraft's MouseButtonEvent: GUI coordinates and the SDL button number (1 left,
// 2 middle, 3 right, 4 and 5 the side buttons).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
