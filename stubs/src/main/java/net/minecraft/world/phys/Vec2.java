// Stand-in for Minecraft's Vec2.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0, 0);
    public final float x, y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 normalized() {
        float len = (float) Math.sqrt(x * x + y * y);
        return len < 1.0E-4F ? ZERO : new Vec2(x / len, y / len);
    }

    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "(%.3f, %.3f)", x, y); }
}
