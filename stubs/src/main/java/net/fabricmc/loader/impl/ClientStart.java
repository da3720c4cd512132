// Stand-in for Fabric Loader's client start, run inside the game class loader: starts the game,
// attaches Fabric API's events, runs the "client" entrypoints and opens the player console with
// the "modmenu" entrypoint's config screen factory.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.impl.client.FabricHooks;
import net.minecraft.client.Minecraft;
import standin.PlayerConsole;

public final class ClientStart {
    /** mods: the fabric.mod.json files found on the class path. */
    public static void run(Path gameDir, List<JsonObject> mods) throws ReflectiveOperationException {
        Minecraft.start(gameDir);
        Minecraft.HOOKS.add(new FabricHooks());
        for (Object e : entrypoints(mods, "client")) ((ClientModInitializer) e).onInitializeClient();
        ConfigScreenFactory<?> factory = ((ModMenuApi) entrypoints(mods, "modmenu").get(0)).getModConfigScreenFactory();
        PlayerConsole.run(parent -> factory.create(parent));
    }

    private static List<Object> entrypoints(List<JsonObject> mods, String key) throws ReflectiveOperationException {
        List<Object> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(key))
                out.add(Class.forName(name.getAsString(), true, ClientStart.class.getClassLoader())
                        .getDeclaredConstructor().newInstance());
        }
        return out;
    }

    private ClientStart() {}
}
