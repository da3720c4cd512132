/*
 * Lets the user drag the legs button over a drawn mock inventory and stores the offset from the
 * panel's top-left corner. The panel is taken as 176 by 166 and centered. Both dragging and
 * releasing go through placeAt, which snaps the offset to the 18 px slot grid; dragging does not
 * save, and releasing does. The bottom buttons cycle the size, reset the offset, or return to a
 * rebuilt settings screen.
 */
package bogdan.tokarev.invmoveplus_fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.sdl.SDLMouse;

// Editor de pozitie pentru butonul "picioruse": grila de 18px, previzualizare
// de inventar, butonul se trage cu mouse-ul si se aliniaza la grila sloturilor.
@Environment(EnvType.CLIENT)
public final class PlaceButtonScreen extends Screen {
    /**
     * The screen the settings screen was opened from. It is handed to the new settings screen on
     * close, so its own close still returns there.
     */
    private final Screen settingsParent;
    private boolean dragging;
    /**
     * Mouse offset from the button's top-left at grab time. It keeps the button from jumping so
     * its corner lands under the cursor.
     */
    private int grabDX, grabDY;

    public PlaceButtonScreen(Screen settingsParent) {
        super(Component.translatable("invmove_plus.place.title"));
        this.settingsParent = settingsParent;
    }

    private int invLeft() { return (width - 176) / 2; }
    private int invTop() { return (height - 166) / 2; }
    private int size() { return InvMovePlusClient.buttonSizePx(); }
    /**
     * The position is recomputed from the stored offset on every call, so it follows each
     * setButtonPos immediately.
     */
    private int curX() { return invLeft() + InvMovePlusClient.buttonX(); }
    private int curY() { return invTop() + InvMovePlusClient.buttonY(); }

    // Snap la grila sloturilor (7 + k*18).
    private static int snap(int rel) {
        // Rounds to the nearest 7 + 18k. Example: rel 30 gives 23/18 = 1.28, which rounds to 1,
        // giving 25. Example: rel -20 gives -1.5, which Math.round takes to -1, giving -11.
        return 7 + 18 * Math.round((rel - 7) / 18f);
    }

    private void placeAt(int absX, int absY, boolean save) {
        // Absolute coordinates are made relative to the panel before snapping.
        InvMovePlusClient.setButtonPos(snap(absX - invLeft()), snap(absY - invTop()), save);
    }

    @Override
    protected void init() {
        int bw = 110;
        addRenderableWidget(Button.builder(VisualSettingsScreen.sizeLabel(), b -> {
            // Cycles the size index 0 to 3, and the label is rebuilt from the new value.
            InvMovePlusClient.setButtonSizeIdx((InvMovePlusClient.buttonSizeIdx() + 1) % 4);
            b.setMessage(VisualSettingsScreen.sizeLabel());
        }).bounds(width / 2 - bw - 62, height - 28, bw, 20).build());
        // Reset writes the offset directly and does not pass through snap.
        addRenderableWidget(Button
                .builder(Component.translatable("invmove_plus.place.reset"),
                        b -> InvMovePlusClient.setButtonPos(159, 2))
                .bounds(width / 2 - bw / 2, height - 28, bw, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 + 62, height - 28, bw, 20).build());
    }

    @Override
    public void onClose() {
        // Builds a new settings screen instead of returning this screen's parent.
        minecraft.gui.setScreen(new VisualSettingsScreen(settingsParent));
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while this editor is open.
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        double x = e.x(), y = e.y();
        // Left button only. The grab area extends 2 px around the button.
        if (e.button() == SDLMouse.SDL_BUTTON_LEFT && x >= curX() - 2 && x < curX() + size() + 2
                && y >= curY() - 2 && y < curY() + size() + 2) {
            // The grab area is 2 px wider than the drawn button on each side.
            dragging = true;
            // Example: with the button at x 200, a click at 205 stores grabDX 5. A later drag to
            // 230 then places the button at 225 before snapping.
            grabDX = (int) x - curX();
            grabDY = (int) y - curY();
            return true;
        }
        return super.mouseClicked(e, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (dragging) {
            // Positions during the drag are applied but not saved.
            placeAt((int) e.x() - grabDX, (int) e.y() - grabDY, false);
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Only a left-button release ends a drag. Other buttons fall through to the default
        // handling.
        if (dragging && e.button() == SDLMouse.SDL_BUTTON_LEFT) {
            // The final snapped position is saved.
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

    private static void slot(GuiGraphicsExtractor g, int x, int y) {
        // A 16 px light square with a 14 px dark interior.
        g.fill(x, y, x + 16, y + 16, 0xFF7992A7);
        g.fill(x + 1, y + 1, x + 15, y + 15, 0xFF192839);
    }

    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        // A translucent full-screen backdrop drawn before everything else.
        g.fill(0, 0, width, height, 0xE9132031);
        int il = invLeft(), it = invTop();

        // Grila de 18px (margine 7), aceeasi ca la snap.
        for (int x = il + 7; x < width; x += 18) g.fill(x, 0, x + 1, height, 0x18FFFFFF);
        // Lines are also stepped leftward and upward from the same origin, so every drawn line
        // matches a snap position on both sides of the panel.
        for (int x = il + 7 - 18; x >= 0; x -= 18) g.fill(x, 0, x + 1, height, 0x18FFFFFF);
        for (int y = it + 7; y < height; y += 18) g.fill(0, y, width, y + 1, 0x18FFFFFF);
        for (int y = it + 7 - 18; y >= 0; y -= 18) g.fill(0, y, width, y + 1, 0x18FFFFFF);

        // Contur de referinta, cu bara de derulare.
        int gl = il - 9, gt = it + 15;
        // Reference rectangle placed relative to the panel, with a shaded strip labelled by the
        // scrollbar text.
        outline(g, gl, gt, 195, 136, 0xFF7FB2D9);
        g.fill(gl + 172, gt + 18, gl + 184, gt + 130, 0x55FF5544); // bara de derulare
        g.text(font, tr("invmove_plus.place.scrollbar"), gl + 100, gt - 11, 0xFFFF9A8A, false);

        // Fereastra de inventar cu sloturile ei.
        g.fill(il - 3, it - 3, il + 179, it + 169, 0xFF091522);
        // The panel body covers the darker fill behind it, leaving a 3 px border.
        g.fill(il, it, il + 176, it + 166, 0xFF45576A);
        g.fill(il + 26, it + 8, il + 76, it + 79, 0xFF293C50);
        // Slots are drawn in four groups: a column of four, a single slot, a 2x2 block, and three
        // rows of nine plus a bottom row of nine.
        for (int r = 0; r < 4; r++) slot(g, il + 7, it + 7 + r * 18);
        slot(g, il + 77, it + 61);
        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 2; col++) slot(g, il + 97 + col * 18, it + 17 + row * 18);
        slot(g, il + 151, it + 25);
        outline(g, il + 104, it + 71, 20, 18, 0xFF7992A7);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                slot(g, il + 7 + col * 18, it + 83 + row * 18);
        for (int col = 0; col < 9; col++) slot(g, il + 7 + col * 18, it + 141);

        // Butonul picioruse la pozitia curenta.
        int s = size();
        // Hover here ignores the 2 px grab margin. Hover or an active drag switches to the
        // brighter fill.
        boolean hover = mx >= curX() && mx < curX() + s && my >= curY() && my < curY() + s;
        g.fill(curX(), curY(), curX() + s, curY() + s,
                !hover && !dragging ? 0x88222F3F : 0xCC2A3A4D);
        outline(g, curX(), curY(), s, s, 0xFFFFC6BD);
        // The sprite always animates in this editor.
        LegsButton.drawLegs(g, curX(), curY(), s, true);

        g.centeredText(font, tr("invmove_plus.place.title"), width / 2, 8, 0xFFD8ECFF);
        g.centeredText(font, tr("invmove_plus.place.hint"), width / 2, 22, 0xFFFFC6BD);
        // Shows the stored offset relative to the panel, not screen coordinates.
        g.text(font, tr("invmove_plus.place.coords",
                InvMovePlusClient.buttonX(), InvMovePlusClient.buttonY()),
                6, height - 24, 0xFFC2CDD9, false);
        // The widgets are drawn last so they sit above the mock inventory.
        super.extractRenderState(g, mx, my, dt);
    }
}
