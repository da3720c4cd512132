// Stand-in for Forge's ModLoadingContext: what the mod being constructed registers (its configs
// and extension points), read back by the launcher.
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static ModLoadingContext current;
    private final Map<ModConfig.Type, ForgeConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();

    private ModLoadingContext() {}

    public static ModLoadingContext get() { return current; }

    /** For the launcher: a new context, current while it constructs the next mod. */
    public static ModLoadingContext begin() { return current = new ModLoadingContext(); }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) { configs.put(type, spec); }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) { extensions.put(point, extension); }

    /** For the launcher: the registered config of a type, or null. */
    public ForgeConfigSpec config(ModConfig.Type type) { return configs.get(type); }

    /** For the launcher: the registered extension, or null. */
    @SuppressWarnings("unchecked")
    public <T> Supplier<T> extension(Class<T> point) { return (Supplier<T>) extensions.get(point); }
}
