// Stand-in for Minecraft's Player: yaw (YRot) and pitch (XRot) in degrees.
package net.minecraft.world.entity.player;

public abstract class Player {
    private float yRot, xRot;

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float v) { yRot = v; }
    public void setXRot(float v) { xRot = v; }
}
