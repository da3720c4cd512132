/*
 * Both tests reach the placement screen through "Place..." at 280 75 and read the position it
 * shows as "x X, y Y" text. They then check the saved file after the run.
 */
package bogdan.tokarev;

import static bogdan.tokarev.Game.Output.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The placement screen, under each loader. */
class PlaceButtonScreenTest {
    @TempDir Path dir;

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void draggingSnapsToTheSlotsAndSavesOnRelease(Game.Loader loader) throws Exception {
        Game game = new Game(loader, dir);
        Game.Output out = game.play(
                "open inventory", "frame", "click 290 45", "click 280 75", "frame", "state",
                "move 290 45", "down 1", "move 240 100", "frame", "state", "up 1", "frame", "state",
                "click 60 220", "click 200 220", "frame", "state", "tap esc", "state", "click 280 75", "click 300 220", "click 200 220", "state");
        assertTrue(out.state(0).startsWith("screen: PlaceButtonScreen") && out.state(0).contains("text: x 159, y 2"), out.state(0));
        // The drag from 290 45 to 240 100 moves by (-50, +55), which would give 109,57 from 159,2.
        // The shown 115,61 means the position snaps, and it stays there after release.
        assertTrue(out.state(1).contains("text: x 115, y 61"), "the button did not follow the drag");
        assertTrue(out.state(2).contains("text: x 115, y 61"), out.state(2));
        assertTrue(out.state(3).contains("widget: \"Size: L (24)\""), out.state(3));
        // After the clicks at 60 220 and 200 220, the position is back at 159,2 and the size is L
        // (24).
        assertTrue(out.state(3).contains("text: x 159, y 2"), "Reset");
        assertTrue(out.state(4).startsWith("screen: VisualSettingsScreen"), "Esc");
        assertTrue(out.state(5).startsWith("screen: InventoryScreen"), "the settings screen lost its parent");
        assertEquals("159", game.setting("buttonX"));
        assertEquals("2", game.setting("buttonY"));
        assertEquals("2", game.setting("buttonSize"));
    }

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void aDragIsSavedOnlyOnRelease(Game.Loader loader) throws Exception {
        Game game = new Game(loader, dir);
        // The left button goes down and moves but never comes up before the game quits, so buttonX
        // keeps its default.
        game.play("config", "click 280 75", "frame", "move 290 45", "down 1", "move 150 150", "frame");
        assertEquals("159", game.setting("buttonX"));
        game.play("config", "click 280 75", "frame", "drag 290 45 150 150", "drag 100 20 300 20 3", "frame", "state");
        // The left drag moves by (-140, +105), giving 19,107 before snapping and 25,115 after. The
        // right-button drag that follows must not move the button.
        assertEquals("25", game.setting("buttonX"));
        assertEquals("115", game.setting("buttonY"));
    }
}
