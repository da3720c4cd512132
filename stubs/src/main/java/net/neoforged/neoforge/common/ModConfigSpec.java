// Stand-in for NeoForge's ModConfigSpec: a TOML config built with push/pop, comments and defaults
// (the work is done by standin.TomlSpec, shared with Forge's ForgeConfigSpec).
package net.neoforged.neoforge.common;

import standin.TomlSpec;

public class ModConfigSpec extends TomlSpec {
    private ModConfigSpec(Builder builder) { super(builder); }

    /**
     * Unlike NeoForge, where BooleanValue and IntValue extend ModConfigSpec.ConfigValue, this stub
     * has no ConfigValue type; both derive from TomlSpec's entry classes.
     */
    public static class BooleanValue extends BooleanEntry {
        private BooleanValue(Builder b, String name, boolean defaultValue) { super(b, name, defaultValue); }
    }

    public static class IntValue extends IntEntry {
        private IntValue(Builder b, String name, int defaultValue, int min, int max) { super(b, name, defaultValue, min, max); }
    }

    public static class Builder extends TomlSpec.Builder {
        @Override
        public Builder comment(String text) { super.comment(text); return this; }

        @Override
        public Builder push(String name) { super.push(name); return this; }

        @Override
        public Builder pop() { super.pop(); return this; }

        public BooleanValue define(String name, boolean defaultValue) { return new BooleanValue(this, name, defaultValue); }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return new IntValue(this, name, defaultValue, min, max); }

        public ModConfigSpec build() { return new ModConfigSpec(this); }
    }
}
