/*
 * Lets the player position the legs button by dragging it over a drawn mock-up of the player
 * inventory, a 176x166 panel centred on the screen like guiOrigin's fallback. Positions are stored
 * in InvMovePlus as offsets from the panel's top-left corner, snapped to the 18 px slot grid.
 * Dragging updates the setting without saving, and releasing the left button saves it. grabDX and
 * grabDY hold where inside the button the drag began, so the button keeps its place under the
 * cursor. Closing builds a new settings screen with the same parent that was passed in.
 */
package bogdan.tokarev.invmoveplus_neoforge;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.sdl.SDLMouse;

/**
 * Button placement screen: shows a mock inventory over the slot grid and lets the
 * button be dragged with mouse button 1; positions snap to the 18px slot grid.
 */
public final class PlaceButtonScreen extends Screen {
    /**
     * Kept only so onClose can rebuild the settings screen with the same parent.
     */
    private final Screen settingsParent;
    /**
     * Set by a left-click on the button area and cleared on left release; while set, drags move
     * the button.
     */
    private boolean dragging;
    private int grabDX;
    private int grabDY;

    public PlaceButtonScreen(Screen settingsParent) {
        super(Component.translatable("invmove_plus.place.title"));
        this.settingsParent = settingsParent;
    }

    private int invLeft() {
        return (width - 176) / 2;
    }

    private int invTop() {
        return (height - 166) / 2;
    }

    private int size() {
        return InvMovePlus.buttonSizePx();
    }

    private int curX() {
        return invLeft() + InvMovePlus.buttonX();
    }

    private int curY() {
        return invTop() + InvMovePlus.buttonY();
    }

    /**
     * Grid points are 7 + 18k relative to the panel: rel 30 gives round(23 / 18 = 1.28) = 1, so
     * 25; rel -3 gives round(-0.56) = -1, so -11. Positions left of or above the panel are
     * therefore possible.
     */
    private static int snap(int rel) {
        // Snaps to the nearest point of the 18px slot grid.
        return 7 + 18 * Math.round((rel - 7) / 18.0f);
    }

    /**
     * Converts absolute screen coordinates to panel-relative offsets before snapping; the save
     * flag is passed straight to InvMovePlus.setButtonPos.
     */
    private void placeAt(int absX, int absY, boolean save) {
        InvMovePlus.setButtonPos(snap(absX - invLeft()), snap(absY - invTop()), save);
    }

    @Override
    protected void init() {
        // Size, reset and done buttons, each 110 px wide, sit in one row 28 px above the bottom,
        // starting at width/2 - 172, width/2 - 55 and width/2 + 62, which leaves 7 px gaps.
        int bw = 110;
        addRenderableWidget(Button.builder(
                VisualSettingsScreen.sizeLabel(),
                b -> {
                    // Cycles the size index 0, 1, 2, 3 and back to 0, then relabels with the new
                    // size.
                    InvMovePlus.setButtonSizeIdx((InvMovePlus.buttonSizeIdx() + 1) % 4);
                    b.setMessage(VisualSettingsScreen.sizeLabel());
                }
        ).bounds(width / 2 - bw - 62, height - 28, bw, 20).build());
        // Reset puts the button back at offset (159, 2) from the panel corner.
        addRenderableWidget(Button.builder(
                Component.translatable("invmove_plus.place.reset"),
                b -> InvMovePlus.setButtonPos(159, 2)
        ).bounds(width / 2 - bw / 2, height - 28, bw, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 + 62, height - 28, bw, 20).build());
    }

    @Override
    public void onClose() {
        // Returns to a fresh settings screen rather than a stored one, giving it the original
        // parent.
        minecraft.gui.setScreen(new VisualSettingsScreen(settingsParent));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        double x = e.x();
        double y = e.y();
        // The grab area reaches 2 px beyond the button on each side, which makes small sizes
        // easier to catch.
        if (e.button() == SDLMouse.SDL_BUTTON_LEFT && x >= curX() - 2 && x < curX() + size() + 2 && y >= curY() - 2 && y < curY() + size() + 2) {
            dragging = true;
            // Cursor offset inside the button; drags subtract it so the button does not jump its
            // corner to the cursor.
            grabDX = (int) x - curX();
            grabDY = (int) y - curY();
            return true;
        }
        return super.mouseClicked(e, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (dragging) {
            // Moves the button live without saving; only the release saves.
            placeAt((int) e.x() - grabDX, (int) e.y() - grabDY, false);
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        if (dragging && e.button() == SDLMouse.SDL_BUTTON_LEFT) {
            // The final position is computed from the release point and saved.
            placeAt((int) e.x() - grabDX, (int) e.y() - grabDY, true);
            dragging = false;
            return true;
        }
        return super.mouseReleased(e);
    }

    private static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * A 16x16 slot: a 1 px light border around a dark 14x14 centre.
     */
    private static void slot(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x, y, x + 16, y + 16, 0xFF7992A7);
        g.fill(x + 1, y + 1, x + 15, y + 15, 0xFF192839);
    }

    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        g.fill(0, 0, width, height, 0xE9132031);

        int il = invLeft();
        int it = invTop();

        // Full-screen grid lines aligned with the inventory slot positions.
        for (int x = il + 7; x < width; x += 18) {
            g.fill(x, 0, x + 1, height, 0x18FFFFFF);
        }
        // Lines run outward in both directions from the panel's first slot column, so every line
        // falls on a point that snap() can return.
        for (int x = il + 7 - 18; x >= 0; x -= 18) {
            g.fill(x, 0, x + 1, height, 0x18FFFFFF);
        }
        for (int y = it + 7; y < height; y += 18) {
            g.fill(0, y, width, y + 1, 0x18FFFFFF);
        }
        for (int y = it + 7 - 18; y >= 0; y -= 18) {
            g.fill(0, y, width, y + 1, 0x18FFFFFF);
        }

        // larger frame with a scrollbar area, drawn around the body
        int gl = il - 9;
        int gt = it + 15;
        outline(g, gl, gt, 195, 136, 0xFF7FB2D9);
        // The red band marks the scrollbar strip inside that frame, 172 to 184 px across and 18 to
        // 130 px down.
        g.fill(gl + 172, gt + 18, gl + 184, gt + 130, 0x55FF5544);
        g.text(font, tr("invmove_plus.place.scrollbar"), gl + 100, gt - 11, 0xFFFF9A8A, false);

        // body
        g.fill(il - 3, it - 3, il + 179, it + 169, 0xFF091522);  /* outer border */
        g.fill(il, it, il + 176, it + 166, 0xFF45576A);  /* body */
        g.fill(il + 26, it + 8, il + 76, it + 79, 0xFF293C50);  /* paperdoll */

        // player slots
        for (int r = 0; r < 4; r++) {
            // A column of four slots at the left edge of the panel, 18 px apart.
            slot(g, il + 7, it + 7 + r * 18);
        }
        slot(g, il + 77, it + 61);  /* offhand */
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                slot(g, il + 97 + col * 18, it + 17 + row * 18);
            }
        }
        slot(g, il + 151, it + 25);  /* output */
        outline(g, il + 104, it + 71, 20, 18, 0xFF7992A7);  /* recipe book button */
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Three rows of nine starting at y 83; the last row, at y 141, sits 4 px below
                // them (83 + 3 * 18 = 137).
                slot(g, il + 7 + col * 18, it + 83 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            slot(g, il + 7 + col * 18, it + 141);
        }

        // button
        int s = size();
        // Hover uses the exact button bounds, not the 2 px wider grab area.
        boolean hover = mx >= curX() && mx < curX() + s && my >= curY() && my < curY() + s;
        g.fill(curX(), curY(), curX() + s, curY() + s, (hover || dragging) ? 0xCC2A3A4D : 0x88222F3F);
        outline(g, curX(), curY(), s, s, 0xFFFFC6BD);
        // The preview icon is always animated, while LegsButton animates only on hover.
        LegsButton.drawLegs(g, curX(), curY(), s, true);

        g.centeredText(font, tr("invmove_plus.place.title"), width / 2, 8, 0xFFD8ECFF);
        g.centeredText(font, tr("invmove_plus.place.hint"), width / 2, 22, 0xFFFFC6BD);
        g.text(font, tr("invmove_plus.place.coords", InvMovePlus.buttonX(), InvMovePlus.buttonY()),
                6, height - 24, 0xFFC2CDD9, false);

        // Widgets are drawn last, on top of the mock-up.
        super.extractRenderState(g, mx, my, dt);
    }
}
