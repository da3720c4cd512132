/*
 * Lets the user move and resize the legs button on a mock 176x166 player inventory that stays
 * centred on screen. The stored position is kept relative to the inventory's top-left corner, and
 * every read goes through InvMovePlus, so the preview always shows the current stored value. A
 * left press on the square starts a drag. Each drag event re-snaps the square and stores it
 * without saving, and the release stores it with saving. Done and Esc both open a new
 * VisualSettingsScreen built around settingsParent, which is passed back unchanged.
 */
package bogdan.tokarev.invmoveplus;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

/**
 * Place-button editor: a mock 176x166 player inventory with an 18 px
 * alignment grid. The legs square is dragged by hand and snapped to the
 * slot lattice; the bottom row cycles the button size, resets the
 * position, or returns to the Visual Settings screen.
 */
public class PlaceButtonScreen extends GuiScreen {

    /**
     * Held only to be passed back to the VisualSettingsScreen that this editor returns to.
     */
    private final GuiScreen settingsParent;
    private boolean dragging;
    /**
     * Recorded on press so the square keeps its grip point under the cursor rather than jumping
     * its corner to it.
     */
    private int grabDX, grabDY;    // cursor offset inside the square
    private GuiButton sizeButton;

    public PlaceButtonScreen(GuiScreen settingsParent) {
        this.settingsParent = settingsParent;
    }

    // ----- geometry (absolute screen space) ------------------------------

    private int invLeft() { return (field_146294_l - 176) / 2; }
    private int invTop()  { return (field_146295_m - 166) / 2; }
    private int size()    { return InvMovePlus.buttonSizePx(); }
    /**
     * Rebuilt from the stored relative offset on every call, so a resized window re-centres the
     * inventory and the square moves with it.
     */
    private int curX()    { return invLeft() + InvMovePlus.buttonX(); }
    private int curY()    { return invTop() + InvMovePlus.buttonY(); }

    /** Snap to the nearest 18 px step of the slot lattice, which starts at
     *  rel 7 (the top-left slot). */
    private static int snap(int rel) {
        // Math.round on a float yields an int lattice index. Example: rel 30 gives (30-7)/18 =
        // 1.28, rounded to 1, which gives 25. rel -5 gives -0.67, rounded to -1, which gives -11,
        // so the lattice also continues outside the inventory.
        return 7 + 18 * Math.round((rel - 7) / 18.0f);
    }

    /** Absolute cursor position -> inventory-relative snap & store. */
    private void placeAt(int absX, int absY, boolean save) {
        // Converts screen coordinates to inventory-relative ones before snapping, because the
        // lattice is anchored to the inventory origin.
        InvMovePlus.setButtonPos(snap(absX - invLeft()), snap(absY - invTop()), save);
    }

    @Override
    public void func_73866_w_() {
        // Init runs again when the window is resized, so the list is cleared first to avoid
        // duplicate buttons.
        field_146292_n.clear();
        int bw = 110;
        // Three 110-wide buttons are laid out around the centre. The left one spans w/2-172 to
        // w/2-62 and the middle one w/2-55 to w/2+55, so the right one starts at w/2+62 and each
        // gap is 7 px.
        sizeButton = new GuiButton(SIZE, field_146294_l / 2 - bw - 62,
                field_146295_m - 28, bw, 20, VisualSettingsScreen.sizeLabel());
        field_146292_n.add(sizeButton);
        field_146292_n.add(new GuiButton(RESET, field_146294_l / 2 - bw / 2,
                field_146295_m - 28, bw, 20,
                VisualSettingsScreen.tr("invmove_plus.place.reset")));
        field_146292_n.add(new GuiButton(DONE, field_146294_l / 2 + 62,
                field_146295_m - 28, bw, 20, VisualSettingsScreen.tr("gui.done")));
    }

    private static final int SIZE = 8031, RESET = 8032, DONE = 8033;

    @Override
    protected void func_146284_a(GuiButton b) {
        switch (b.field_146127_k) {
            case SIZE:
                // Index 3 wraps to 0, so the four sizes cycle. The label is re-read afterwards so
                // it shows the new size.
                InvMovePlus.setButtonSizeIdx((InvMovePlus.buttonSizeIdx() + 1) % 4);
                b.field_146126_j = VisualSettingsScreen.sizeLabel();
                break;
            case RESET:
                InvMovePlus.setButtonPos(159, 2);
                break;
            case DONE:
                field_146297_k.func_147108_a(new VisualSettingsScreen(settingsParent));
                break;
        }
    }

    @Override
    protected void func_73869_a(char c, int keyCode) throws IOException {
        if (keyCode == 1) {   // Esc back
            field_146297_k.func_147108_a(new VisualSettingsScreen(settingsParent));
            return;
        }
        // Other keys fall through to the default screen handling.
        super.func_73869_a(c, keyCode);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // The grab area extends 2 px beyond each side of the square, so it is slightly larger than
        // the area used for the hover highlight.
        if (mouseButton == 0
                && mouseX >= curX() - 2 && mouseX < curX() + size() + 2
                && mouseY >= curY() - 2 && mouseY < curY() + size() + 2) {
            dragging = true;
            grabDX = mouseX - curX();
            grabDY = mouseY - curY();
            // Returning here keeps the press from also reaching the buttons through super.
            return;
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        if (dragging && clickedMouseButton == 0) {
            // Stored without saving, so the preview follows the cursor live and only the release
            // commits the position.
            placeAt(mouseX - grabDX, mouseY - grabDY, false);
        } else {
            super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
        }
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (dragging && state == 0) {
            // The final snapped position is saved and the drag ends. super still receives the
            // release.
            placeAt(mouseX - grabDX, mouseY - grabDY, true);
            dragging = false;
        }
        super.func_146286_b(mouseX, mouseY, state);
    }

    // ----- render --------------------------------------------------------

    /** 1-px outline. */
    private static void outline(int x, int y, int w, int h, int color) {
        func_73734_a(x, y, x + w, y + 1, color);
        func_73734_a(x, y + h - 1, x + w, y + h, color);
        func_73734_a(x, y, x + 1, y + h, color);
        func_73734_a(x + w - 1, y, x + w, y + h, color);
    }

    /** 16x16 slot: border plus inner fill. */
    private void slot(int x, int y) {
        func_73734_a(x, y, x + 16, y + 16, 0xFF7992A7);
        func_73734_a(x + 1, y + 1, x + 15, y + 15, 0xFF192839);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // dim the whole screen
        func_73734_a(0, 0, field_146294_l, field_146295_m, 0xE9132031);

        // Both inventory-origin coordinates feed the rails, the mock slots and the panel below.
        int il = invLeft(), it = invTop();
        // alignment rails from the inventory origin, step 18, in both
        // directions — the same lattice the square snaps to
        for (int x = il + 7; x < field_146294_l; x += 18) {
            func_73734_a(x, 0, x + 1, field_146295_m, 0x18FFFFFF);
        }
        // Starts one step before the origin rail, which the previous loop already drew, and walks
        // left to the screen edge.
        for (int x = (il + 7) - 18; x >= 0; x -= 18) {
            func_73734_a(x, 0, x + 1, field_146295_m, 0x18FFFFFF);
        }
        for (int y = it + 7; y < field_146295_m; y += 18) {
            func_73734_a(0, y, field_146294_l, y + 1, 0x18FFFFFF);
        }
        for (int y = (it + 7) - 18; y >= 0; y -= 18) {
            func_73734_a(0, y, field_146294_l, y + 1, 0x18FFFFFF);
        }

        // 195x136 panel outline with its scrollbar lane and label
        int gl = il - 9, gt = it + 15;
        // The panel is offset 9 px left of and 15 px below the inventory origin.
        outline(gl, gt, 195, 136, 0xFF7FB2D9);
        func_73734_a(gl + 172, gt + 18, gl + 184, gt + 130, 0x55FF5544);
        func_73731_b(field_146289_q, VisualSettingsScreen.tr("invmove_plus.place.scrollbar"),
                gl + 100, gt - 11, 0xFFFF9A8A);
        // mock player inventory: back panel + all slots
        func_73734_a(il - 3, it - 3, il + 179, it + 169, 0xFF091522);
        func_73734_a(il, it, il + 176, it + 166, 0xFF45576A);
        // player model well
        func_73734_a(il + 26, it + 8, il + 76, it + 79, 0xFF293C50);
        // The armor column sits at x 7, which is the first column of the snap lattice.
        for (int r = 0; r < 4; r++) slot(il + 7, it + 7 + r * 18);     // armor
        slot(il + 77, it + 61);                                        // off-hand
        for (int row = 0; row < 2; row++)                              // crafting
            for (int col = 0; col < 2; col++) slot(il + 97 + col * 18, it + 17 + row * 18);
        slot(il + 151, it + 25);                                       // result
        outline(il + 104, it + 71, 20, 18, 0xFF7992A7);               // arrow
        for (int row = 0; row < 3; row++)                              // main
            for (int col = 0; col < 9; col++) slot(il + 7 + col * 18, it + 83 + row * 18);
        for (int col = 0; col < 9; col++) slot(il + 7 + col * 18, it + 141);  // hotbar

        // the legs button preview, highlighted while hovered or dragged
        int s = size();
        // Unlike the press test, this test uses the exact square with no 2 px margin.
        boolean hover = mouseX >= curX() && mouseX < curX() + s
                && mouseY >= curY() && mouseY < curY() + s;
        func_73734_a(curX(), curY(), curX() + s, curY() + s,
                hover || dragging ? 0xCC2A3A4D : 0x8822223F);
        outline(curX(), curY(), s, s, 0xFFFFC6BD);
        LegsButton.drawLegs(curX(), curY(), s, true);

        func_73732_a(field_146289_q, VisualSettingsScreen.tr("invmove_plus.place.title"),
                field_146294_l / 2, 8, 0xFFD8ECFF);
        func_73732_a(field_146289_q, VisualSettingsScreen.tr("invmove_plus.place.hint"),
                field_146294_l / 2, 22, 0xFFFFC6BD);
        // saved button position relative to the inventory
        func_73731_b(field_146289_q, VisualSettingsScreen.tr("invmove_plus.place.coords",
                InvMovePlus.buttonX(), InvMovePlus.buttonY()), 6, field_146295_m - 24,
                0xFFC2CDD9);

        // Called last so the bottom-row buttons are drawn over the dimmed background and the mock
        // inventory.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean func_73868_f() { return false; }
}
