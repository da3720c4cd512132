/*
 * Each test plays a console script in one Game per loader and reads yaw and pitch back from the
 * printed state blocks, numbered in the order the script asks for them. A cursor move of 10 GUI
 * pixels turns the view 3 degrees, so every expected angle is a cursor distance times 0.3.
 */
package bogdan.tokarev;

import static bogdan.tokarev.Game.Output.pitch;
import static bogdan.tokarev.Game.Output.yaw;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Turning the camera in a screen, under each loader. */
class CameraTest {
    @TempDir Path dir;

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void holdingAltTurnsByTheCursorWithoutAJumpOnTheFirstFrame(Game.Loader loader) throws Exception {
        // The cursor jumps from 100,100 to 300,200 while no screen is open. If that jump counted
        // on the first Alt frame, it would read as a yaw of 60.
        Game.Output out = new Game(loader, dir).play(
                "open inventory", "move 100 100", "frame", "tap esc", "move 300 200",
                "open inventory", "press lalt", "frame", "state", "move 310 190", "frame", "state", "release lalt",
                "move 320 180", "frame", "state");
        assertEquals(0, yaw(out.state(0)), 0.01, "the first frame after opening turned the view");
        assertEquals(3, yaw(out.state(1)), 0.01);
        assertEquals(-3, pitch(out.state(1)), 0.01);
        // The later (+10, -10) move is made with Alt released, so yaw stays at 3.
        assertEquals(3, yaw(out.state(2)), 0.01, "turned without Alt");
    }

    /**
     * For each cameraActivation, chosen through the settings screen: holding Alt, the middle
     * button, or both, then one press and release of Alt and of the middle button with ticks
     * between; after each, the cursor moves 10 GUI pixels right.
     */
    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void eachActivationModeTurnsOnItsKeys(Game.Loader loader) throws Exception {
        List<String> script = new ArrayList<>();
        int x = 20;
        // Pass m runs with the camera-mode button clicked m times from the default, one more click
        // for each later pass.
        for (int mode = 0; mode < 7; mode++) {
            if (mode > 0) script.addAll(List.of("config", "click 60 190", "tap esc"));
            script.addAll(List.of("open inventory", "move " + x + " 120", "frame", "state"));
            String[][] holds = {{"press lalt"}, {"down 2"}, {"press lalt", "down 2"}};
            String[][] releases = {{"release lalt"}, {"up 2"}, {"release lalt", "up 2"}};
            for (int i = 0; i < 3; i++) {
                script.addAll(List.of(holds[i]));
                // x rises by 10 five times a pass, reaching 370 after seven passes, which is
                // inside the 427-pixel GUI width.
                script.addAll(List.of("move " + (x += 10) + " 120", "frame", "state"));
                script.addAll(List.of(releases[i]));
            }
            for (String[] tap : new String[][]{{"press lalt", "release lalt"}, {"down 2", "up 2"}}) {
                // Unlike the holds, each tap puts ticks before, between and after its press and
                // release, and the cursor moves only once the key is up again.
                script.addAll(List.of("tick", tap[0], "tick", tap[1], "tick", "move " + (x += 10) + " 120", "frame", "state"));
            }
            script.addAll(List.of("tap esc", "tick"));
        }
        Game.Output out = new Game(loader, dir).play(script.toArray(String[]::new));
        // Per mode: hold Alt, hold middle, hold both, then Alt pressed once, then middle pressed once
        // (a toggle stays as the last press left it).
        String[] turns = {"TTT--", "T-T--", "-TT--", "---TT", "----T", "--T--", "---T-"};
        for (int mode = 0; mode < 7; mode++) {
            StringBuilder seen = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                // Each pass prints six states, a baseline and one per step, so step i of pass m
                // compares states m*6+i and m*6+i+1. A 3-degree rise gives 'T', no change gives
                // '-', and anything else gives '?'.
                float before = yaw(out.state(mode * 6 + i)), after = yaw(out.state(mode * 6 + i + 1));
                seen.append(Math.abs(after - before - 3) < 0.01 ? 'T' : Math.abs(after - before) < 0.01 ? '-' : '?');
            }
            assertEquals(turns[mode], seen.toString(), "mode " + mode);
        }
    }

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void pitchStopsAtNinetyAndCameraOffDoesNotTurn(Game.Loader loader) throws Exception {
        Game game = new Game(loader, dir);
        // Each Alt drag from y 0 to y 239 adds 71.7 degrees of pitch, and the way back up is made
        // without Alt. The second drag would reach 143.4, so it must stop at 90.
        Game.Output out = game.play("open inventory", "move 100 0", "frame", "press lalt", "move 100 239", "frame", "release lalt",
                "move 100 0", "frame", "press lalt", "move 100 239", "frame", "state", "release lalt", "tap esc",
                "config", "click 60 170", "tap esc", "open inventory", "press lalt", "move 10 10", "frame", "state");
        assertEquals(90, pitch(out.state(0)), 0.01);
        assertEquals(0, yaw(out.state(1)), 0.01, "turned with the camera off");
        assertEquals(90, pitch(out.state(1)), 0.01, "turned with the camera off");
    }
}
