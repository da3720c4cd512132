// Stand-in for NeoForge's ModContainer: given to the mod's constructor; holds what the mod
// registers (its configs and extension points), read back by the launcher.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }

    public <T> void registerExtensionPoint(Class<T> point, T extension) { extensions.put(point, extension); }

    /** For the launcher: the registered config of a type, or null. */
    public ModConfigSpec config(ModConfig.Type type) { return configs.get(type); }

    /** For the launcher: the registered extension, or null. */
    public <T> T extension(Class<T> point) { return point.cast(extensions.get(point)); }
}
