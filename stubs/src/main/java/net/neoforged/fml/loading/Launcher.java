// Stand-in for NeoForge's launcher: starts the game with the NeoForge mods on the class path.
// Usage: java -cp "mod/target/invmove_plus-0.6.0.jar:mod/target/lib/*" net.neoforged.fml.loading.Launcher [--gameDir DIR]
package net.neoforged.fml.loading;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import standin.GameHooks;
import standin.LoaderSupport;
import standin.PlayerConsole;

public final class Launcher {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    public static void main(String[] args) throws Exception {
        // The bus logs through log4j-api, which has no implementation here: its simple console logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Path gameDir = LoaderSupport.gameDir(args);
        Minecraft.start(gameDir);
        ClassLoader loader = Launcher.class.getClassLoader();
        ModContainer configScreenOwner = null;
        IConfigScreenFactory configScreen = null;

        for (LoaderSupport.ModFile file : LoaderSupport.modFiles("META-INF/neoforge.mods.toml")) {
            List<LoaderSupport.Annotated> classes = LoaderSupport.annotated(file.location(), Set.of(MOD, SUBSCRIBER));
            for (String modId : file.modIds()) {
                ModContainer container = new ModContainer();
                for (LoaderSupport.Annotated c : classes)
                    if (c.annotation().equals(MOD) && modId.equals(c.values().get("value")) && c.onClient("dist"))
                        construct(Class.forName(c.className(), true, loader), container);
                for (LoaderSupport.Annotated c : classes)
                    if (c.annotation().equals(SUBSCRIBER) && modId.equals(c.values().getOrDefault("modid", modId)) && c.onClient("value"))
                        NeoForge.EVENT_BUS.register(Class.forName(c.className(), true, loader));

                ModConfigSpec config = container.config(ModConfig.Type.CLIENT);
                if (config != null) config.load(LoaderSupport.clientConfig(gameDir, modId));
                IConfigScreenFactory factory = container.extension(IConfigScreenFactory.class);
                // Only the first mod's config screen is kept, together with its container;
                // NeoForge's mod list offers each mod its own.
                if (factory != null && configScreen == null) {
                    configScreen = factory;
                    configScreenOwner = container;
                }
            }
        }

        Minecraft.HOOKS.add(new GameHooks() {
            @Override
            public void afterInit(Minecraft m, Screen screen) { NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen)); }

            @Override
            public void afterRender(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) { NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen)); }

            @Override
            public void afterInput(LocalPlayer player, ClientInput input) { NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input)); }

            @Override
            public void endTick(Minecraft m) { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }
        });

        IConfigScreenFactory screens = configScreen;
        ModContainer owner = configScreenOwner;
        PlayerConsole.run(screens == null ? null : parent -> screens.createScreen(owner, parent));
    }

    /** Calls the mod's constructor, giving it its ModContainer if it asks for one. */
    private static void construct(Class<?> modClass, ModContainer container) throws Exception {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            // Every parameter must be a ModContainer here; NeoForge also lets a mod constructor
            // take its event bus or the Dist.
            if (constructor.getParameterTypes()[i] != ModContainer.class)
                throw new IllegalArgumentException(modClass + ": a mod constructor can take only a ModContainer");
            args[i] = container;
        }
        constructor.newInstance(args);
    }

    private Launcher() {}
}
