/*
 * Main settings screen whose toggle buttons each read a boolean from InvMovePlus through a getter
 * and write the flipped value back through a setter. init() lays the widgets out in three
 * fixed-pitch columns, and extractRenderState recomputes the same column positions for headings
 * and text. Each frame it also advances the particle sparks spawned by clicks and refreshes
 * whether the size and place buttons are enabled. Closing reopens the player inventory, closes to
 * the game, or returns to the previous screen, depending on what opened it.
 */
package bogdan.tokarev.invmoveplus_forge;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

/**
 * Главное окно настроек: три колонки без прокрутки
 * (движение и камера | экраны и исключения | кнопка), под ними описания режимов.
 * Кнопки размера и «Расположить» активны, только пока кнопка-ноги видима.
 */
public final class VisualSettingsScreen extends Screen {

    /**
     * The screen this one was opened from; it decides where onClose goes and is passed on to
     * PlaceButtonScreen.
     */
    private final Screen previous;
    /**
     * Live particles, advanced once per rendered frame, so their speed and lifetime depend on
     * frame rate.
     */
    private final List<Spark> sparks = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Kept as fields so their active flag can be updated every frame.
     */
    private Button placeButton;
    private Button sizeButton;

    /** Искра, вылетающая из нажатой кнопки. */
    private static final class Spark {
        double x, y, vx, vy;
        /**
         * Lifetime counted in frames; a spark is removed once this reaches 0.
         */
        int life = 25;

        Spark(double x, double y, double vx, double vy) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
        }
    }

    public VisualSettingsScreen(Screen previous) {
        super(Component.translatable("invmove_plus.settings.title"));
        this.previous = previous;
    }

    private void burst(Button b) {
        // Emits 14 sparks from the button's centre in random directions, at 0.7 to 2.9 px per
        // frame.
        for (int i = 0; i < 14; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double s = 0.7 + random.nextDouble() * 2.2;
            sparks.add(new Spark(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0,
                    Math.cos(a) * s, Math.sin(a) * s));
        }
    }

    private static Component onOff(String key, boolean v) {
        return Component.translatable(key).append(": ")
                .append(Component.translatable(v ? "invmove_plus.on" : "invmove_plus.off"));
    }

    /**
     * Lets method references to InvMovePlus's boolean setters be passed to toggle().
     */
    private interface Setter { void set(boolean v); }

    /**
     * Adds a 16 px tall toggle. On click it writes the negation of the getter, then reads the
     * getter again for the label, so the label shows what was actually stored.
     */
    private void toggle(int x, int y, int w, String key, BooleanSupplier get, Setter set) {
        addRenderableWidget(Button.builder(onOff(key, get.getAsBoolean()), b -> {
            set.set(!get.getAsBoolean());
            b.setMessage(onOff(key, get.getAsBoolean()));
            burst(b);
        }).bounds(x, y, w, 16).build());
    }

    /**
     * Shared with PlaceButtonScreen; shows the translated name for the size index followed by the
     * pixel size.
     */
    static Component sizeLabel() {
        return Component.translatable("invmove_plus.button.size").append(": ")
                .append(Component.translatable("invmove_plus.size." + InvMovePlus.buttonSizeIdx()))
                .append(" (" + InvMovePlus.buttonSizePx() + ")");
    }

    @Override
    protected void init() {
        int w = 104, col = 112;
        // Three 104 px columns at a 112 px pitch span 2*112+104 = 328 px and are centred but kept
        // at least 4 px from the left. A width of 400 gives startX 36.
        int startX = Math.max(4, (width - 328) / 2);
        int col1 = startX, col2 = col1 + col, col3 = col1 + col * 2;
        int y = 34, step = 18;

        // Колонка 1 — где игрок двигается.
        toggle(col1, y, w, "invmove_plus.key.forward", InvMovePlus::keyForward, InvMovePlus::setKeyForward); y += step;
        toggle(col1, y, w, "invmove_plus.key.back", InvMovePlus::keyBack, InvMovePlus::setKeyBack); y += step;
        toggle(col1, y, w, "invmove_plus.key.left", InvMovePlus::keyLeft, InvMovePlus::setKeyLeft); y += step;
        toggle(col1, y, w, "invmove_plus.key.right", InvMovePlus::keyRight, InvMovePlus::setKeyRight); y += step;
        toggle(col1, y, w, "invmove_plus.key.jump", InvMovePlus::keyJump, InvMovePlus::setKeyJump); y += step;
        toggle(col1, y, w, "invmove_plus.key.sneak", InvMovePlus::keySneak, InvMovePlus::setKeySneak); y += step;
        // An extra 8 px gap separates the key toggles from the camera group; here y goes from 142
        // to 168.
        toggle(col1, y, w, "invmove_plus.key.sprint", InvMovePlus::keySprint, InvMovePlus::setKeySprint); y += step + 8;

        toggle(col1, y, w, "invmove_plus.camera", InvMovePlus::cameraOn, InvMovePlus::setCamera); y += step;
        addRenderableWidget(Button.builder(Component.translatable("invmove_plus.camera.mode." + InvMovePlus.activation()), b -> {
            // The activation mode cycles through 0..6 and wraps to 0; the label key is built from
            // the mode's index.
            InvMovePlus.setActivation((InvMovePlus.activation() + 1) % 7);
            b.setMessage(Component.translatable("invmove_plus.camera.mode." + InvMovePlus.activation()));
            burst(b);
        }).bounds(col1, y, w, 16).build());

        // Колонка 2 — где движение работает и где его нет.
        y = 34;
        toggle(col2, y, w, "invmove_plus.screen.inventory", InvMovePlus::screenInventory, InvMovePlus::setScreenInventory); y += step;
        toggle(col2, y, w, "invmove_plus.screen.containers", InvMovePlus::screenContainers, InvMovePlus::setScreenContainers); y += step;
        toggle(col2, y, w, "invmove_plus.screen.chat", InvMovePlus::screenChat, InvMovePlus::setScreenChat); y += step;
        toggle(col2, y, w, "invmove_plus.screen.other", InvMovePlus::screenOther, InvMovePlus::setScreenOther); y += step + 8;

        toggle(col2, y, w, "invmove_plus.exception.typing", InvMovePlus::blockWhileTyping, InvMovePlus::setBlockWhileTyping); y += step;
        toggle(col2, y, w, "invmove_plus.exception.search", InvMovePlus::blockInSearch, InvMovePlus::setBlockInSearch); y += step;
        toggle(col2, y, w, "invmove_plus.exception.shift", InvMovePlus::blockSneakInInventory, InvMovePlus::setBlockSneakInInventory);

        // Колонка 3 — сама кнопка.
        y = 34;
        toggle(col3, y, w, "invmove_plus.button.legs", InvMovePlus::visible, InvMovePlus::setVisible); y += step;
        sizeButton = addRenderableWidget(Button.builder(sizeLabel(), b -> {
            InvMovePlus.setButtonSizeIdx((InvMovePlus.buttonSizeIdx() + 1) % 4);
            b.setMessage(sizeLabel());
            burst(b);
        }).bounds(col3, y, w, 16).build());
        y += step;
        placeButton = addRenderableWidget(Button.builder(Component.translatable("invmove_plus.button.place"),
                b -> minecraft.gui.setScreen(new PlaceButtonScreen(previous))).bounds(col3, y, w, 16).build());

        // Готово.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 45, height - 26, 90, 20).build());
    }

    @Override
    public void onClose() {
        // Opened from the player inventory with a player present, it reopens a new inventory. From
        // any other container screen, including the inventory when no player exists, it closes to
        // the game. Otherwise it returns to previous.
        if (previous instanceof InventoryScreen && minecraft.player != null) {
            minecraft.gui.setScreen(new InventoryScreen(minecraft.player));
        } else {
            minecraft.gui.setScreen(previous instanceof AbstractContainerScreen ? null : previous);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        if (placeButton != null) {
            // Refreshed every frame because the legs toggle on this same screen changes visibility
            // without rebuilding the widgets.
            placeButton.active = InvMovePlus.visible();
        }
        if (sizeButton != null) {
            sizeButton.active = InvMovePlus.visible();
        }

        g.fill(0, 0, width, height, 0xE9132031);
        g.centeredText(font, "InvMove_Plus 0.6.0   |   Mod_Author", width / 2, 6, 0xFFD8ECFF);

        int col = 112;
        // These must match init() so the headings line up over their button columns.
        int startX = Math.max(4, (width - 328) / 2);
        int c1 = startX, c2 = c1 + col, c3 = c1 + col * 2;
        g.text(font, tr("invmove_plus.section.movement"), c1, 24, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.screens"), c2, 24, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.button"), c3, 24, 0xFFB8DFE8, false);
        // The exceptions heading at y=106 sits above column 2's exception rows starting at 114,
        // and the camera heading at 160 sits above the camera rows at 168 and 186.
        g.text(font, tr("invmove_plus.section.exceptions"), c2, 106, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.camera"), c1, 160, 0xFFB8DFE8, false);

        // Описания режимов (по одной строке на режим).
        // Mode descriptions 1..5, one line each at an 11 px pitch from y=172.
        for (int i = 1; i <= 5; i++) {
            g.text(font, tr("invmove_plus.desc." + i), c2, 172 + (i - 1) * 11, 0xFFC2CDD9, false);
        }

        // Drawn at y=96, below column 3's last button, which spans 70 to 86.
        g.text(font, tr("invmove_plus.place.coords", InvMovePlus.buttonX(), InvMovePlus.buttonY()),
                c3, 96, 0xFFC2CDD9, false);

        // Искры.
        for (int i = sparks.size() - 1; i >= 0; i--) {
            Spark p = sparks.get(i);
            p.x += p.vx;
            p.y += p.vy;
            p.vy += 0.05;
            p.life--;
            g.fill((int) p.x, (int) p.y, (int) p.x + 2, (int) p.y + 2, p.life % 2 == 0 ? 0xFFFF997D : 0xFFFFDEB0);
            if (p.life <= 0) {
                sparks.remove(i);
            }
        }

        // Called last so the widgets draw above the background, text and sparks.
        super.extractRenderState(g, mx, my, dt);
    }
}
