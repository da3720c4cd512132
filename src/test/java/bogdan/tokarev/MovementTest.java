/*
 * Each test holds keys in a given screen through the console, ticks, and compares a state's input
 * flags, move vector or key mappings with what the mod must set. Keys are released before each
 * Esc, so none is held into the next screen.
 */
package bogdan.tokarev;

import static bogdan.tokarev.Game.Output.line;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Moving with a screen open, under each loader. */
class MovementTest {
    static final String STILL = "forward=false backward=false left=false right=false jump=false shift=false sprint=false";

    @TempDir Path dir;

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void keysMoveThePlayerInTheInventoryAndAChest(Game.Loader loader) throws Exception {
        Game.Output out = new Game(loader, dir).play(
                "open inventory", "press w", "press a", "press lctrl", "tick", "state",
                "release w", "release a", "release lctrl", "tap esc", "tick",
                "open chest", "press d", "press space", "tick", "state",
                "release d", "release space", "tap esc", "bind key.jump mouse4", "open inventory", "down 4", "tick", "state", "up 4", "tap esc", "tick",
                "open inventory", "frame", "press w", "tick", "focus search", "tick", "release w", "tick 3", "state", "tap esc", "tick 3", "state");
        assertEquals("forward=true backward=false left=true right=false jump=false shift=false sprint=true", line(out.state(0), "input:"));
        // W with A gives 1/√2 ≈ 0.707 on both axes, so the diagonal keeps a length of 1.
        assertEquals("(0.707, 0.707)", line(out.state(0), "move:"));
        assertEquals("key.forward=true key.left=true key.back=false key.right=false key.jump=false key.sneak=false key.sprint=true", line(out.state(0), "keys:"));
        assertEquals("forward=false backward=false left=false right=true jump=true shift=false sprint=false", line(out.state(1), "input:"));
        // D alone gives -1 on the first axis, so moving right is negative there.
        assertEquals("(-1.000, 0.000)", line(out.state(1), "move:"));
        // Jump was rebound to mouse button 4, so "down 4" must jump through the key mapping.
        assertEquals("forward=false backward=false left=false right=false jump=true shift=false sprint=false", line(out.state(2), "input:"));
        // W went down before the search field took focus and came up while the field had it. Three
        // ticks later, and again after Esc, forward must be off, so the release still reaches the
        // input.
        assertEquals(STILL, line(out.state(3), "input:"), "W released while the search field has focus");
        assertEquals(STILL, line(out.state(4), "input:"), "W released in the search field, after Esc");
    }

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void typingSearchingShiftAndOtherScreensDoNotMove(Game.Loader loader) throws Exception {
        String[] screens = {"chat", "sign", "hanging_sign", "book", "pause"};
        java.util.List<String> script = new java.util.ArrayList<>();
        // Each of the five screens holds W for two ticks. With the creative screen, the inventory
        // and the JEI-focused chest after them, they give states 0 to 7.
        for (String s : screens) script.addAll(java.util.List.of("open " + s, "press w", "tick", "tick", "state", "release w", "tap esc", "tick"));
        script.addAll(java.util.List.of("open creative", "focus search", "press w", "tick", "tick", "state", "release w", "tap esc", "tick",
                "open inventory", "focus search", "press w", "tick", "tick", "state", "release w", "tap esc", "tick",
                "jei focus", "open chest", "press w", "tick", "tick", "state", "release w", "tap esc", "tick", "jei unfocus",
                "open chest", "press lshift", "tick", "state", "release lshift"));
        Game.Output out = new Game(loader, dir).play(script.toArray(String[]::new));
        for (int i = 0; i < 8; i++) assertEquals(STILL, line(out.state(i), "input:"), "state " + i);
        assertEquals(STILL, line(out.state(8), "input:"), "Shift sneaks in a container");
        // The keys line lists forward, left, back, right, jump, sneak and sprint, so token 5 is
        // key.sneak.
        assertEquals("key.sneak=false", line(out.state(8), "keys:").split(" ")[5]);
    }

    @ParameterizedTest
    @EnumSource(Game.Loader.class)
    void settingsTurnKeysScreensAndExceptionsOnAndOff(Game.Loader loader) throws Exception {
        // Fabric drops the section prefixes, while Forge and NeoForge put each key in its [keys],
        // [screens] or [exceptions] table.
        Game.Output out = new Game(loader, dir).config("keys.keyForward=false", "screens.screenChat=true", "screens.screenContainers=false",
                "exceptions.blockWhileTyping=false", "exceptions.blockInSearchFields=false", "exceptions.blockSneakInInventory=false").play(
                "open chat", "press w", "press a", "tick", "state", "release w", "release a", "tap esc", "tick",
                "open inventory", "focus search", "press a", "press lshift", "tick", "state", "release a", "release lshift", "tap esc", "tick",
                "open chest", "press a", "tick", "tick", "state", "release a");
        // Chat is allowed but keyForward is off, so of W and A only left comes through.
        assertEquals("forward=false backward=false left=true right=false jump=false shift=false sprint=false", line(out.state(0), "input:"));
        // With both blocks off, A and Shift pass in the inventory while its search field has
        // focus.
        assertEquals("forward=false backward=false left=true right=false jump=false shift=true sprint=false", line(out.state(1), "input:"));
        // screenContainers=false keeps the player still in the chest even with A held for two
        // ticks.
        assertEquals(STILL, line(out.state(2), "input:"));
    }
}
