// Stand-in for Minecraft's Options: the movement mappings (SDL scancodes) and mouse sensitivity.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4);
    public final KeyMapping keyDown = new KeyMapping("key.back", 22);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 224);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);

    public OptionInstance<Double> sensitivity() { return sensitivity; }

    public KeyMapping[] movementKeys() {
        return new KeyMapping[]{keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint};
    }
}
