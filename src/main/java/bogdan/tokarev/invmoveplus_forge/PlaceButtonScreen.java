/*
 * Full-screen editor for the legs button position. It draws a mock 176×166 player inventory
 * centred on screen and a matching 18 px grid. Positions are stored relative to that panel's
 * top-left, which is the same centred origin LegsButton falls back to. A left press on the button
 * starts a drag and records the grab offset. Each drag event stores a snapped position with
 * done=false, and release stores it with done=true. Closing always returns to a new
 * VisualSettingsScreen built with the original parent.
 */
package bogdan.tokarev.invmoveplus_forge;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.sdl.SDLMouse;

/**
 * Редактор расположения кнопки. Рисует макет стандартного инвентаря и сетку 18 px;
 * кнопку перетаскивают мышью, позиция снэпится к сетке ячеек и сохраняется при отпускании.
 */
public final class PlaceButtonScreen extends Screen {

    /**
     * The screen the settings were opened from; it is handed back on close so the settings
     * screen's own close logic still knows where to return.
     */
    private final Screen settingsParent;
    private boolean dragging;
    /**
     * Cursor offset inside the button at grab time, subtracted on every move so the button does
     * not jump to put its corner under the cursor.
     */
    private int grabDX;
    private int grabDY;

    public PlaceButtonScreen(Screen settingsParent) {
        super(Component.translatable("invmove_plus.place.title"));
        this.settingsParent = settingsParent;
    }

    // геометрия стандартного инвентаря 176×166
    private int invLeft() {
        // This uses the same centring formula as LegsButton's fallback, so the relative
        // coordinates edited here mean the same there.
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

    /** Снэп к ближайшей линии сетки ячеек 18 px: 7 + k*18. */
    private static int snap(int rel) {
        return 7 + 18 * Math.round((rel - 7) / 18f);
    }

    private void placeAt(int absX, int absY, boolean done) {
        // Converts the absolute top-left to panel-relative coordinates and snaps each axis
        // separately; done is true only when called from mouse release.
        InvMovePlus.setButtonPos(snap(absX - invLeft()), snap(absY - invTop()), done);
    }

    @Override
    protected void init() {
        int bw = 110;
        addRenderableWidget(Button.builder(VisualSettingsScreen.sizeLabel(), b -> {
            // Cycles the size index through 0..3, wrapping to 0, and refreshes the label with the
            // shared formatter.
            InvMovePlus.setButtonSizeIdx((InvMovePlus.buttonSizeIdx() + 1) % 4);
            b.setMessage(VisualSettingsScreen.sizeLabel());
        }).bounds(width / 2 - bw - 62, height - 28, bw, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("invmove_plus.place.reset"),
                b -> InvMovePlus.setButtonPos(159, 2)).bounds(width / 2 - bw / 2, height - 28, bw, 20).build());
        // There are three 110 px buttons in a bottom row: the left one at width/2-172, the centre
        // one centred, and the right one at width/2+62, leaving 7 px gaps.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 + 62, height - 28, bw, 20).build());
    }

    @Override
    public void onClose() {
        // Both Done and Escape lead back to settings rather than to the screen that opened them.
        minecraft.gui.setScreen(new VisualSettingsScreen(settingsParent));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mx = event.x(), my = event.y();
        // The grab area extends 2 px beyond each side of the button to make small sizes easier to
        // pick up.
        if (event.button() == SDLMouse.SDL_BUTTON_LEFT && mx >= curX() - 2 && mx < curX() + size() + 2
                && my >= curY() - 2 && my < curY() + size() + 2) {
            dragging = true;
            grabDX = (int) mx - curX();
            grabDY = (int) my - curY();
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging) {
            // The new top-left is the cursor minus the grab offset; it is stored at once so the
            // preview follows the drag.
            placeAt((int) event.x() - grabDX, (int) event.y() - grabDY, false);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only a left release ends the drag, because drags start only from a left press.
        if (dragging && event.button() == SDLMouse.SDL_BUTTON_LEFT) {
            placeAt((int) event.x() - grabDX, (int) event.y() - grabDY, true);
            dragging = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    private static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    /** Слот 16×16 с рамкой в 1 px. */
    private static void slot(GuiGraphicsExtractor g, int x, int y) {
        // A light 16×16 square with a dark 14×14 inset leaves the 1 px border.
        g.fill(x, y, x + 16, y + 16, 0xFF7992A7);
        g.fill(x + 1, y + 1, x + 15, y + 15, 0xFF192839);
    }

    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        g.fill(0, 0, width, height, 0xE9132031);
        int il = invLeft(), it = invTop();

        // фоновая сетка 18 px
        for (int x = il + 7; x < width; x += 18)
            g.fill(x, 0, x + 1, height, 0x18FFFFFF);
        // Grid lines sit at il+7+18k, matching snap(). The first loop runs right from the panel's
        // first line, and this one starts one step left and runs to 0; the row loops below do the
        // same vertically.
        for (int x = il + 7 - 18; x >= 0; x -= 18)
            g.fill(x, 0, x + 1, height, 0x18FFFFFF);
        for (int y = it + 7; y < height; y += 18)
            g.fill(0, y, width, y + 1, 0x18FFFFFF);
        for (int y = it + 7 - 18; y >= 0; y -= 18)
            g.fill(0, y, width, y + 1, 0x18FFFFFF);

        // рамка панели и полоса прокрутки
        int gl = il - 9, gt = it + 15;
        // The panel frame starts 9 px left of and 15 px below the inventory's corner; the tinted
        // strip inside it marks the scrollbar area.
        outline(g, gl, gt, 195, 136, 0xFF7FB2D9);
        g.fill(gl + 172, gt + 18, gl + 184, gt + 130, 0x55FF5544);
        g.text(font, tr("invmove_plus.place.scrollbar"), gl + 100, gt - 11, 0xFFFF9A8A, false);

        // рамка и фон инвентаря
        g.fill(il - 3, it - 3, il + 179, it + 169, 0xFF091522);
        g.fill(il, it, il + 176, it + 166, 0xFF45576A);
        g.fill(il + 26, it + 8, il + 76, it + 79, 0xFF293C50);

        // призраки vanilla-слотов: броня, 2x2 crafting, результат
        for (int r = 0; r < 4; r++)
            slot(g, il + 7, it + 7 + r * 18);
        slot(g, il + 77, it + 61);
        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 2; col++)
                slot(g, il + 97 + col * 18, it + 17 + row * 18);
        slot(g, il + 151, it + 25);
        outline(g, il + 104, it + 71, 20, 18, 0xFF7992A7);

        // рюкзак 3×9 + хотбар
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                slot(g, il + 7 + col * 18, it + 83 + row * 18);
        for (int col = 0; col < 9; col++)
            slot(g, il + 7 + col * 18, it + 141);

        // сама кнопка
        int s = size();
        boolean hover = mx >= curX() && mx < curX() + s && my >= curY() && my < curY() + s;
        // The fill is brighter while the cursor is over the button or a drag is in progress.
        g.fill(curX(), curY(), curX() + s, curY() + s, !hover && !dragging ? 0x88222F3F : 0xCC2A3A4D);
        outline(g, curX(), curY(), s, s, 0xFFFFC6BD);
        LegsButton.drawLegs(g, curX(), curY(), s, true);

        // заголовок, подсказка и координаты
        g.centeredText(font, tr("invmove_plus.place.title"), width / 2, 8, 0xFFD8ECFF);
        g.centeredText(font, tr("invmove_plus.place.hint"), width / 2, 22, 0xFFFFC6BD);
        g.text(font, tr("invmove_plus.place.coords", InvMovePlus.buttonX(), InvMovePlus.buttonY()),
                6, height - 24, 0xFFC2CDD9, false);

        // Called last so the bottom-row widgets draw over the mock inventory.
        super.extractRenderState(g, mx, my, dt);
    }
}
