// Stand-in for Minecraft's Window: a real SDL window of 854x480 pixels at GUI scale 2.
package com.mojang.blaze3d.platform;

import org.lwjgl.sdl.SDLInit;
import org.lwjgl.sdl.SDLVideo;

public class Window {
    public static final int WIDTH = 854, HEIGHT = 480, GUI_SCALE = 2;
    private final long handle;

    public Window(String title) {
        if (!SDLInit.SDL_Init(SDLInit.SDL_INIT_VIDEO))
            throw new IllegalStateException("SDL_Init failed: " + org.lwjgl.sdl.SDLError.SDL_GetError());
        handle = SDLVideo.SDL_CreateWindow(title, WIDTH, HEIGHT, 0);
        if (handle == 0) throw new IllegalStateException("SDL_CreateWindow failed: " + org.lwjgl.sdl.SDLError.SDL_GetError());
        SDLVideo.SDL_SetWindowPosition(handle, 0, 0);
        SDLVideo.SDL_RaiseWindow(handle);
    }

    public long handle() { return handle; }
    public int getWidth() { return WIDTH; }
    public int getHeight() { return HEIGHT; }
    /**
     * Always 427x240 in this stub, unlike Minecraft, whose scaled size follows window resizes and
     * the chosen GUI scale.
     */
    public int getGuiScaledWidth() { return WIDTH / GUI_SCALE; }
    public int getGuiScaledHeight() { return HEIGHT / GUI_SCALE; }
}
