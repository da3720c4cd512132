package bogdan.tokarev;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in game with one loader and the mod, as the README's start command does, and
 * plays a script of console commands in it.
 */
final class Game {
    enum Loader {
        FABRIC("net.fabricmc.loader.impl.launch.Main"),
        FORGE("net.minecraftforge.fml.loading.Launcher"),
        NEOFORGE("net.neoforged.fml.loading.Launcher");

        final String main;

        Loader(String main) { this.main = main; }

        /** The file the mod keeps its settings in under this loader. */
        Path configFile(Path gameDir) {
            return gameDir.resolve("config").resolve(this == FABRIC ? "InvMove_Plus.properties" : "invmove_plus-client.toml");
        }
    }

    final Loader loader;
    final Path dir;

    Game(Loader loader, Path dir) {
        this.loader = loader;
        this.dir = dir;
    }

    /**
     * Writes settings before the game starts: "key=value" pairs as properties for Fabric, as TOML
     * for Forge and NeoForge (each "section.key" in its table).
     */
    Game config(String... entries) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        StringBuilder top = new StringBuilder();
        java.util.Map<String, StringBuilder> tables = new java.util.TreeMap<>();
        for (String e : entries) {
            String k = e.substring(0, e.indexOf('=')), v = e.substring(e.indexOf('=') + 1);
            if (loader == Loader.FABRIC) top.append(k.substring(k.indexOf('.') + 1)).append('=').append(v).append('\n');
            else if (k.contains(".")) tables.computeIfAbsent(k.substring(0, k.indexOf('.')), t -> new StringBuilder("[" + t + "]\n"))
                    .append(k.substring(k.indexOf('.') + 1)).append(" = ").append(v).append('\n');
            else top.append(k).append(" = ").append(v).append('\n');
        }
        tables.values().forEach(top::append);
        Files.writeString(loader.configFile(dir), top);
        return this;
    }

    String configText() throws IOException { return Files.readString(loader.configFile(dir)); }

    /** A setting's value as the config file holds it, or null when the file lacks it. */
    String setting(String key) throws IOException {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*(\\S+)").matcher(configText());
        return m.find() ? m.group(1) : null;
    }

    /** Plays the commands, then quits; returns what the console printed. */
    Output play(String... commands) throws IOException, InterruptedException {
        Path out = Files.createTempFile(dir, "out", ".txt");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", "target/classes:target/lib/*", loader.main, "--gameDir", dir.toString())
                .redirectErrorStream(true).redirectOutput(out.toFile()).start();
        p.getOutputStream().write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
        String text = Files.readString(out);
        if (text.contains("\tat ") || Pattern.compile("(?m)^error: ").matcher(text).find()) throw new AssertionError(text);
        return new Output(text);
    }

    /** The console's output, read one "state" block at a time. */
    record Output(String text) {
        List<String> states() {
            List<String> out = new ArrayList<>();
            for (String block : text.split("(?=screen: )")) if (block.startsWith("screen: ")) out.add(block);
            return out;
        }

        String state(int i) { return states().get(i); }

        static String line(String state, String prefix) {
            Matcher m = Pattern.compile("(?m)^" + Pattern.quote(prefix) + "(.*)$").matcher(state);
            if (!m.find()) throw new AssertionError("no " + prefix + " in\n" + state);
            return m.group(1).trim();
        }

        static float yaw(String state) { return Float.parseFloat(line(state, "yaw:").split(" ")[0]); }

        static float pitch(String state) { return Float.parseFloat(line(state, "yaw:").split("pitch: ")[1]); }
    }
}
