// Part of the stand-in loaders: what the launchers do alike. Reads the game
// directory flag, finds the mod files by their metadata on the class path, and lists the classes
// of a mod file that carry given annotations by reading the class files with ASM, so no class is
// loaded (the jar also holds the other loaders' classes).
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class LoaderSupport {
    /** A jar or directory on the class path with the loader's metadata, and the mod ids it declares. */
    public record ModFile(Path location, List<String> modIds) {}

    /** A class carrying one of the wanted annotations; enum values are their names, arrays lists. */
    public record Annotated(String className, String annotation, Map<String, Object> values) {
        /** Whether the sides in the given attribute (all when not given) include the client. */
        public boolean onClient(String attribute) {
            return ((List<?>) values.getOrDefault(attribute, List.of("CLIENT"))).contains("CLIENT");
        }
    }

    /** --gameDir DIR, "run" by default. */
    public static Path gameDir(String[] args) {
        Path dir = Path.of("run");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) dir = Path.of(args[++i]);
            else throw new IllegalArgumentException("Unknown argument " + args[i] + "; usage: [--gameDir DIR]");
        }
        return dir;
    }

    /** Where a mod's client config lives. */
    public static Path clientConfig(Path gameDir, String modId) {
        return gameDir.resolve("config").resolve(modId + "-client.toml");
    }

    /** Every mod file whose metadata (e.g. META-INF/mods.toml) is on the class path. */
    public static List<ModFile> modFiles(String metadata) {
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(LoaderSupport.class.getClassLoader().getResources(metadata))) {
                Config toml;
                try (InputStream in = url.openStream()) {
                    toml = TomlFormat.instance().createParser().parse(in);
                }
                List<String> ids = new ArrayList<>();
                List<Config> mods = toml.getOrElse("mods", List.of());
                for (Config mod : mods) ids.add(mod.get("modId"));
                files.add(new ModFile(location(url, metadata), ids));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    private static Path location(URL url, String metadata) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            Path p = Path.of(url.toURI());
            for (int i = metadata.split("/").length; i > 0; i--) p = p.getParent();
            return p;
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The classes of a jar or directory carrying any of the given annotations (descriptors). */
    public static List<Annotated> annotated(Path location, Set<String> annotations) {
        List<Annotated> found = new ArrayList<>();
        try {
            if (Files.isDirectory(location)) {
                try (Stream<Path> walk = Files.walk(location)) {
                    for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".class"))::iterator)
                        read(Files.readAllBytes(p), annotations, found);
                }
            } else {
                try (ZipFile zip = new ZipFile(location.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        if (!e.getName().endsWith(".class")) continue;
                        try (InputStream in = zip.getInputStream(e)) {
                            read(in.readAllBytes(), annotations, found);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static void read(byte[] bytes, Set<String> annotations, List<Annotated> found) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!annotations.contains(descriptor)) return null;
                Map<String, Object> values = new HashMap<>();
                found.add(new Annotated(name, descriptor, values));
                return new Values(values);
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** Puts an annotation's values into a map (name to value), or into a list for an array. */
    private static final class Values extends AnnotationVisitor {
        private final Map<String, Object> map;
        private final List<Object> list;

        Values(Map<String, Object> map) { this(map, null); }

        private Values(Map<String, Object> map, List<Object> list) {
            super(Opcodes.ASM9);
            this.map = map;
            this.list = list;
        }

        private void put(String name, Object value) {
            if (list != null) list.add(value);
            else map.put(name, value);
        }

        @Override
        public void visit(String name, Object value) { put(name, value); }

        @Override
        public void visitEnum(String name, String descriptor, String value) { put(name, value); }

        @Override
        public AnnotationVisitor visitArray(String name) {
            List<Object> array = new ArrayList<>();
            put(name, array);
            return new Values(null, array);
        }
    }

    private LoaderSupport() {}
}
