// Stand-in for Minecraft's InputConstants: keys are SDL scancodes, mouse keys SDL button numbers.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

import org.lwjgl.sdl.SDLKeyboard;

public final class InputConstants {
    public enum Type { SCANCODE, MOUSE }

    public record Key(Type type, int value) {
        public Type getType() { return type; }
        public int getValue() { return value; }
    }

    /** True while SDL's keyboard state holds the scancode down. */
    public static boolean isKeyDown(int scancode) {
        ByteBuffer state = SDLKeyboard.SDL_GetKeyboardState();
        return state != null && scancode >= 0 && scancode < state.limit() && state.get(scancode) != 0;
    }

    private InputConstants() {}
}
