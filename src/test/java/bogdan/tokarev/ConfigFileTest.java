/*
 * Each test reads the settings file back with Game.setting, which takes the first token after "key
 * =", so values are compared as the file spells them. Game.config rewrites the whole file, so a
 * later run sees only the keys it lists.
 */
package bogdan.tokarev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The settings file: InvMove_Plus.properties under Fabric, invmove_plus-client.toml under Forge and NeoForge. */
class ConfigFileTest {
    @TempDir Path dir;

    @Test
    void fabricWritesDefaultsClampsFallsBackAndMigratesTheGrid() throws Exception {
        Game game = new Game(Game.Loader.FABRIC, dir);
        game.play("tick");
        assertEquals("3 0 159 2 1 true false", settings(game, "configVersion", "cameraActivation", "buttonX", "buttonY", "buttonSize", "showButton", "screenChat"));
        // For Fabric, Game.config drops the "x." prefix. With no configVersion, grid 2,-1 must
        // become buttonX 179 and buttonY 1, "abc" falls back to 0, size 9 comes back as 3, and
        // "yes" comes back as false.
        game.config("x.buttonGridX=2", "x.buttonGridY=-1", "x.cameraActivation=abc", "x.buttonSize=9", "x.keyJump=yes").play("open inventory", "frame", "state");
        assertEquals("179 1 0 3 false", settings(game, "buttonX", "buttonY", "cameraActivation", "buttonSize", "keyJump"));
        assertNull(game.setting("buttonGridX"));
        // With buttonX given, the grid does not set it: 900 comes back as 400, and the absent
        // buttonY comes back as 2.
        game.config("x.buttonX=900", "x.buttonGridX=2").play("tick");
        assertEquals("400 2", settings(game, "buttonX", "buttonY"));
    }

    @ParameterizedTest
    @EnumSource(value = Game.Loader.class, names = {"FORGE", "NEOFORGE"})
    void tomlIsWrittenWithCommentsResetWhenOutOfRangeAndMigratedFromTheGrid(Game.Loader loader) throws Exception {
        Game game = new Game(loader, dir);
        game.play("tick");
        assertTrue(game.configText().contains("#Movement keys that work while a screen is open\n[keys]"), game.configText());
        assertEquals("0 159 2 1 true 0", settings(game, "cameraActivation", "buttonX", "buttonY", "buttonSize", "showButton", "configVersion"));
        Game.Output out = game.config("cameraActivation=9", "configVersion=2", "buttonGridX=2", "buttonGridY=-1", "keys.keyJump=\"yes\"")
                .play("open inventory", "frame", "state");
        // The migrated 179,1 draws the 16-pixel button at 304,38, the same offset from 284,39 as
        // from the default 159,2.
        assertTrue(out.state(0).contains("widget: \"\" 304,38 16x16 visible active"), out.state(0));
        assertEquals("0 179 1 3 true", settings(game, "cameraActivation", "buttonX", "buttonY", "configVersion", "keyJump"));
        // At configVersion 3 the grid is not applied, so buttonX 10 stays.
        game.config("configVersion=3", "buttonGridX=2", "buttonX=10").play("open inventory", "frame");
        assertEquals("10 3", settings(game, "buttonX", "configVersion"));
    }

    private static String settings(Game game, String... keys) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) sb.append(sb.length() == 0 ? "" : " ").append(game.setting(k));
        return sb.toString();
    }
}
