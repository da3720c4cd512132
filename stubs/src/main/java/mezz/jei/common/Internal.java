// Stand-in for JEI (Just Enough Items), asked by the mod through reflection: its runtime's
// ingredient list overlay tells whether JEI's search field has keyboard focus.
package mezz.jei.common;

public final class Internal {
    public interface IngredientListOverlay { boolean hasKeyboardFocus(); }

    public interface JeiRuntime { IngredientListOverlay getIngredientListOverlay(); }

    private static boolean searchFocused;
    private static final JeiRuntime RUNTIME = () -> () -> searchFocused;

    public static JeiRuntime getRuntime() { return RUNTIME; }

    /** Gives JEI's search field focus, or takes it away, as clicking into or out of it does. */
    public static void setSearchFocused(boolean focused) { searchFocused = focused; }

    private Internal() {}
}
