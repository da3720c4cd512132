// Stand-in for Minecraft's Language: en_us translations read from every assets/*/lang/en_us.json
// on the class path (the game's own keys live in the stand-in's assets/minecraft).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Language {
    private static Map<String, String> table;

    static synchronized String get(String key, Object[] args) {
        // The table is loaded once and kept, and only en_us is read; the game rebuilds its table
        // when the language changes or resources reload.
        if (table == null) table = load();
        String pattern = table.getOrDefault(key, key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format reads any Java format specifier, whereas Minecraft's translations
            // treat only %s, %1$s-style indexes and %% as placeholders.
            return String.format(pattern, plain);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        ClassLoader cl = Language.class.getClassLoader();
        try {
            List<String> names = new ArrayList<>();
            for (URL root : Collections.list(cl.getResources("assets"))) {
                if (root.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                        jar.stream().map(e -> e.getName())
                                .filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(names::add);
                    }
                } else if (root.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        dirs.forEach(d -> names.add("assets/" + d.getFileName() + "/lang/en_us.json"));
                    }
                }
            }
            for (String name : names)
                for (URL url : Collections.list(cl.getResources(name)))
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        out.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
                    }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read translations", e);
        }
        return out;
    }

    private Language() {}
}
