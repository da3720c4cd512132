// Stand-in for Fabric Loader's launcher: sets up Mixin with the configs named in fabric.mod.json,
// then starts the client through a class loader that passes the game's and mods' classes through
// Mixin's transformer. Arguments: [--gameDir DIR] (default "run").
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import standin.LoaderSupport;

public final class Main {
    public static void main(String[] args) throws Exception {
        Path gameDir = LoaderSupport.gameDir(args);

        GameClassLoader loader = new GameClassLoader(Main.class.getClassLoader());
        GameMixinService.loader = loader;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                mods.add(mod);
                if (mod.has("mixins"))
                    for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = GameMixinService.transformerFactory.createTransformer();

        Class.forName("net.fabricmc.loader.impl.ClientStart", true, loader)
                .getMethod("run", Path.class, List.class).invoke(null, gameDir, mods);
    }

    private Main() {}
}
