// Stand-in for Mod Menu's ModMenuApi: a "modmenu" entrypoint giving the mod's config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
