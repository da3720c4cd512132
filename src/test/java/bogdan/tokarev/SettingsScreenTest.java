/*
 * The tests click settings buttons at fixed GUI points and read labels, places and active flags
 * from the widget lines, then check the saved file. Size at 273,52 104x16 covers 273..376 by
 * 52..67, which is where the click at 280 55 lands.
 */
package bogdan.tokarev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The settings screen, under each loader. */
class SettingsScreenTest {
    @TempDir Path dir;

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void togglesCyclesAndDoneSaveAndReturn(Game.Loader loader) throws Exception {
        Game game = new Game(loader, dir);
        // The click at 60 40 turns Forward off, 60 190 steps the camera mode, 280 55 steps the
        // size, and 280 40 hides the button, as state 0 shows.
        Game.Output out = game.play(
                "open inventory", "frame", "click 290 45", "frame",
                "click 60 40", "click 60 190", "click 280 55", "click 280 40", "frame", "state",
                "click 280 75", "state", "click 280 40", "frame", "click 280 75", "state",
                "tap esc", "click 200 220", "state", "open creative", "frame", "click 280 60", "click 200 220", "state");
        String settings = out.state(0);
        assertTrue(settings.contains("widget: \"Forward: Off\""), settings);
        assertTrue(settings.contains("widget: \"Hold Alt\""), settings);
        assertTrue(settings.contains("widget: \"Button: Off\""), settings);
        assertTrue(settings.contains("widget: \"Size: L (24)\" 273,52 104x16 visible inactive"), settings);
        assertTrue(settings.contains("widget: \"Place...\" 273,70 104x16 visible inactive"), settings);
        // With the button hidden, Place... is inactive, so the click at 280 75 leaves the settings
        // screen open.
        assertTrue(out.state(1).startsWith("screen: VisualSettingsScreen"), "Place worked while the button was hidden");
        assertTrue(out.state(2).startsWith("screen: PlaceButtonScreen"), out.state(2));
        assertTrue(out.state(3).startsWith("screen: InventoryScreen"), out.state(3));
        // In the creative screen, 280 60 lands on the 24-pixel legs button at 275,54 (116,52 plus
        // 159,2), and Done then leaves no screen open.
        assertTrue(out.state(4).startsWith("screen: none"), out.state(4));
        assertEquals("false", game.setting("keyForward"));
        // One camera step from the default gives 1, labelled "Hold Alt".
        assertEquals("1", game.setting("cameraActivation"));
        assertEquals("2", game.setting("buttonSize"));
        assertEquals("true", game.setting("showButton"));
    }

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void cameraModeCyclesThroughAllSeven(Game.Loader loader) throws Exception {
        Game game = new Game(loader, dir);
        String[] script = new String[10];
        script[0] = "config";
        for (int i = 1; i <= 7; i++) script[i] = "click 60 190";
        script[8] = "frame";
        script[9] = "state";
        Game.Output out = game.play(script);
        // Seven clicks wrap the camera mode back to 0, labelled "Hold Alt or Mid".
        assertTrue(out.state(0).contains("widget: \"Hold Alt or Mid\""), out.state(0));
        assertEquals("0", game.setting("cameraActivation"));
    }

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void theModListOpensTheSettingsAndDoneGoesBackToIt(Game.Loader loader) throws Exception {
        Game.Output out = new Game(loader, dir).play("config", "state", "click 200 220", "state");
        assertTrue(out.state(0).startsWith("screen: VisualSettingsScreen"), out.state(0));
        // Opened from the mod list by "config", the settings go back there on Done at 200 220.
        assertTrue(out.state(1).startsWith("screen: ModListScreen"), out.state(1));
    }
}
