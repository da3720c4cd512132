// Stand-in for Minecraft's MouseHandler: the cursor in window pixels and the buttons, from SDL.
package net.minecraft.client;

import java.nio.FloatBuffer;

import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.system.MemoryStack;

public class MouseHandler {
    private float[] state() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer x = stack.mallocFloat(1), y = stack.mallocFloat(1);
            int buttons = SDLMouse.SDL_GetMouseState(x, y);
            return new float[]{x.get(0), y.get(0), buttons};
        }
    }

    public double xpos() { return state()[0]; }

    public double ypos() { return state()[1]; }

    public boolean isMiddlePressed() { return ((int) state()[2] & 2) != 0; }
}
