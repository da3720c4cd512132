/*
 * Both tests read the legs button from a widget line, given as x,y then width x height. The saved
 * buttonX and buttonY act as an offset from a point fixed per screen. In the inventory, the
 * default 159,2 puts the button at 284,39 and 100,-20 puts it at 225,17, both from 125,37. In the
 * creative screen, 100,-20 gives 216,32, from 116,52.
 */
package bogdan.tokarev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The legs button on the inventory screens, under each loader. */
class LegsButtonTest {
    @TempDir Path dir;

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void sitsAtTheSavedPlaceAndSizeAndOpensTheSettings(Game.Loader loader) throws Exception {
        Game.Output out = new Game(loader, dir).config("buttonX=100", "buttonY=-20", "buttonSize=2").play(
                "open inventory", "frame", "state", "tap esc", "open creative", "frame", "state", "click 220 40", "state");
        assertTrue(out.state(0).contains("widget: \"\" 225,17 24x24 visible active"), out.state(0));
        assertTrue(out.state(1).contains("widget: \"\" 216,32 24x24 visible active"), out.state(1));
        assertTrue(out.state(2).startsWith("screen: VisualSettingsScreen"), out.state(2));
    }

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void rightClickShowsTheHideChipThatHidesTheButtonOrGoesWhenTheCursorLeaves(Game.Loader loader) throws Exception {
        Game game = new Game(loader, dir);
        // The trailing 3 clicks with mouse button 3, the right button in SDL's numbering, inside
        // the button at 284..299, 39..54. The left click at 270 30 hides the button only while the
        // Hide chip shows.
        Game.Output out = game.play(
                "open inventory", "frame", "click 290 45 3", "frame", "state", "move 100 200", "frame", "state",
                "click 270 30", "frame", "state", "click 290 45 3", "frame", "click 270 30", "frame", "state",
                "tap esc", "open inventory", "frame", "state");
        assertTrue(out.state(0).contains("text: Hide"), out.state(0));
        assertFalse(out.state(1).contains("text: Hide"), out.state(1));
        assertTrue(out.state(2).startsWith("screen: InventoryScreen") && out.state(2).contains("\"\" 284,39 16x16 visible active"), out.state(2));
        assertTrue(out.state(3).contains("\"\" 284,39 16x16 hidden inactive"), out.state(3));
        assertFalse(out.state(4).contains("widget:"), out.state(4));
        // Hiding the button is saved as showButton=false.
        assertEquals("false", game.setting("showButton"));
    }
}
