// Stand-in for Forge's launcher: starts the game with the Forge mods on the class path.
// Usage: java -cp "mod/target/invmove_plus-0.6.0.jar:mod/target/lib/*" net.minecraftforge.fml.loading.Launcher [--gameDir DIR]
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import standin.GameHooks;
import standin.LoaderSupport;
import standin.PlayerConsole;

public final class Launcher {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    public static void main(String[] args) throws Exception {
        Path gameDir = LoaderSupport.gameDir(args);
        Minecraft mc = Minecraft.start(gameDir);
        EventBus bus = new EventBus();
        ClassLoader loader = Launcher.class.getClassLoader();
        ConfigScreenFactory configScreen = null;

        for (LoaderSupport.ModFile file : LoaderSupport.modFiles("META-INF/mods.toml")) {
            List<LoaderSupport.Annotated> classes = LoaderSupport.annotated(file.location(), Set.of(MOD, SUBSCRIBER));
            for (String modId : file.modIds()) {
                ModLoadingContext context = ModLoadingContext.begin();
                for (LoaderSupport.Annotated c : classes)
                    if (c.annotation().equals(MOD) && modId.equals(c.values().get("value")))
                        Class.forName(c.className(), true, loader).getConstructor().newInstance();
                for (LoaderSupport.Annotated c : classes)
                    if (c.annotation().equals(SUBSCRIBER) && modId.equals(c.values().getOrDefault("modid", modId)) && c.onClient("value"))
                        bus.register(Class.forName(c.className(), true, loader));

                ForgeConfigSpec config = context.config(ModConfig.Type.CLIENT);
                if (config != null) config.load(LoaderSupport.clientConfig(gameDir, modId));
                Supplier<ConfigScreenFactory> factory = context.extension(ConfigScreenFactory.class);
                // Only the first registered config screen is kept; Forge's mod list offers each
                // mod its own.
                if (factory != null && configScreen == null) configScreen = factory.get();
            }
        }

        Minecraft.HOOKS.add(new GameHooks() {
            @Override
            public void afterInit(Minecraft m, Screen screen) { bus.post(new ScreenEvent.Init.Post(screen)); }

            @Override
            public void afterRender(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) { bus.post(new ScreenEvent.Render.Post(screen)); }

            @Override
            public void afterInput(LocalPlayer player, ClientInput input) { bus.post(new MovementInputUpdateEvent(player, input)); }

            @Override
            public void endTick(Minecraft m) { bus.post(new TickEvent.ClientTickEvent.Post()); }
        });

        ConfigScreenFactory screens = configScreen;
        PlayerConsole.run(screens == null ? null : parent -> screens.screenFunction().apply(mc, parent));
    }

    private Launcher() {}
}
