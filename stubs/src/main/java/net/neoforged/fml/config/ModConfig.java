// Stand-in for NeoForge's ModConfig: the kind of a config registered by a mod.
package net.neoforged.fml.config;

public final class ModConfig {
    /** CLIENT configs live in config/<modid>-client.toml. */
    public enum Type { CLIENT }

    private ModConfig() {}
}
