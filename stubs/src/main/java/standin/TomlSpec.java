// Part of the stand-in loaders: the TOML config spec behind Forge's ForgeConfigSpec and NeoForge's
// ModConfigSpec. Values have dotted paths from push/pop, comments, defaults and (for ints) a
// range; the file is a real TOML file through night-config.
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TomlSpec {
    private final Map<List<String>, String> sections;
    private final List<Entry<?>> entries;
    private CommentedFileConfig file;

    protected TomlSpec(Builder builder) {
        if (!builder.path.isEmpty()) throw new IllegalStateException("push without pop: " + builder.path);
        sections = new LinkedHashMap<>(builder.sections);
        entries = List.copyOf(builder.entries);
        for (Entry<?> e : entries) e.spec = this;
    }

    public boolean isLoaded() { return file != null; }

    /** Writes the values to the file. */
    public void save() { loadedFile().save(); }

    /**
     * Reads the file, creating it when missing. A value that is missing, of the wrong type or out
     * of its range is reset to its default; then the file is written if anything was corrected.
     */
    public void load(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig cfg = CommentedFileConfig.builder(path, TomlFormat.instance()).preserveInsertionOrder().sync().build();
        boolean corrected = !Files.exists(path);
        if (!corrected) cfg.load();
        for (Map.Entry<List<String>, String> s : sections.entrySet()) {
            if (!(cfg.get(s.getKey()) instanceof CommentedConfig)) {
                cfg.set(s.getKey(), cfg.createSubConfig());
                corrected = true;
            }
            if (s.getValue() != null && !s.getValue().equals(cfg.getComment(s.getKey()))) {
                cfg.setComment(s.getKey(), s.getValue());
                corrected = true;
            }
        }
        for (Entry<?> e : entries) {
            if (!e.valid(cfg.get(e.path))) {
                cfg.set(e.path, e.defaultValue);
                corrected = true;
            }
            if (e.comment != null && !e.comment.equals(cfg.getComment(e.path))) {
                cfg.setComment(e.path, e.comment);
                corrected = true;
            }
        }
        file = cfg;
        if (corrected) cfg.save();
    }

    private CommentedFileConfig loadedFile() {
        if (file == null) throw new IllegalStateException("Config is not loaded yet");
        return file;
    }

    /** One value of the spec, read and changed in memory; save() writes it. */
    public abstract static class Entry<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private TomlSpec spec;

        protected Entry(Builder builder, String name, T defaultValue, String rangeComment) {
            path = new ArrayList<>(builder.path);
            path.add(name);
            String c = builder.takeComment();
            comment = rangeComment == null ? c : c == null ? rangeComment : c + "\n" + rangeComment;
            this.defaultValue = defaultValue;
            builder.entries.add(this);
        }

        abstract boolean valid(Object stored);

        public T get() { return spec.loadedFile().get(path); }

        public void set(T value) { spec.loadedFile().set(path, value); }
    }

    public static class BooleanEntry extends Entry<Boolean> {
        protected BooleanEntry(Builder builder, String name, boolean defaultValue) { super(builder, name, defaultValue, null); }

        @Override
        boolean valid(Object stored) { return stored instanceof Boolean; }
    }

    public static class IntEntry extends Entry<Integer> {
        private final int min, max;

        protected IntEntry(Builder builder, String name, int defaultValue, int min, int max) {
            super(builder, name, defaultValue, "Range: " + min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean valid(Object stored) { return stored instanceof Integer i && i >= min && i <= max; }
    }

    /** Collects the values; the loaders' builders narrow the return types. */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<List<String>, String> sections = new LinkedHashMap<>();
        private final List<Entry<?>> entries = new ArrayList<>();
        private String comment;

        /** The comment of the next value or section pushed. */
        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            String c = takeComment();
            if (c != null || !sections.containsKey(path)) sections.put(List.copyOf(path), c);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop without push");
            path.remove(path.size() - 1);
            return this;
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }
    }
}
