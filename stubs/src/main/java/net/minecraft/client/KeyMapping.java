// Stand-in for Minecraft's KeyMapping: a named action bound to a key or a mouse button.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private InputConstants.Key key;
    private boolean isDown;

    public KeyMapping(String name, int scancode) {
        this.name = name;
        this.key = new InputConstants.Key(InputConstants.Type.SCANCODE, scancode);
        ALL.add(this);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }
    /** Rebinds the mapping, as the Controls screen does. */
    public void setKey(InputConstants.Key k) { key = k; }
    public boolean isDown() { return isDown; }
    public void setDown(boolean d) { isDown = d; }

    /** A key or button went down or up while no screen is open, or a key went up while one is. */
    public static void set(InputConstants.Key k, boolean down) {
        for (KeyMapping m : ALL) if (m.key.equals(k)) m.setDown(down);
    }

    public static void releaseAll() {
        for (KeyMapping m : ALL) m.setDown(false);
    }
}
