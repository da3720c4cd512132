/*
 * Settings screen in three 104 px columns: movement keys and camera, screens and exceptions, and
 * the legs button. Its toggles read one InvMovePlus setting, write the opposite and relabel from
 * the stored value. A click on a toggle, the camera mode button or the size button also spawns a
 * burst of sparks, which are stepped and drawn once per rendered frame. The place button hands
 * this screen's own parent to PlaceButtonScreen, which rebuilds this screen with it when done;
 * onClose then picks where to go from the screen it was opened from.
 */
package bogdan.tokarev.invmoveplus_neoforge;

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
 * InvMovePlus settings screen.
 */
public final class VisualSettingsScreen extends Screen {
    /**
     * One particle: position, velocity in px per frame, and frames left to live.
     */
    private static final class Spark {
        double x;
        double y;
        double vx;
        double vy;
        int life = 25;

        Spark(double x, double y, double vx, double vy) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
        }
    }

    /**
     * Boolean setter shape, so InvMovePlus setter methods can be passed as method references.
     */
    private interface Setter {
        void set(boolean value);
    }

    private final Screen previous;
    /**
     * Live sparks: added by burst, then advanced and removed in extractRenderState.
     */
    private final List<Spark> sparks = new ArrayList<>();
    private final Random random = new Random();
    private Button placeButton;
    private Button sizeButton;

    public VisualSettingsScreen(Screen previous) {
        super(Component.translatable("invmove_plus.settings.title"));
        this.previous = previous;
    }

    private void burst(Button button) {
        // Emits 14 sparks from the button's centre in random directions, at speeds from 0.7 to 2.9
        // px per frame.
        for (int i = 0; i < 14; i++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            double speed = 0.7 + random.nextDouble() * 2.2;
            sparks.add(new Spark(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0,
                    Math.cos(a) * speed, Math.sin(a) * speed));
        }
    }

    private static Component onOff(String key, boolean value) {
        return Component.translatable(key).append(": ").append(Component.translatable(value ? "invmove_plus.on" : "invmove_plus.off"));
    }

    /**
     * Adds a 16 px tall button that writes the negation of the current value and then relabels
     * from a fresh read, so the label shows what was actually stored.
     */
    private void toggle(int x, int y, int width, String key, BooleanSupplier get, Setter set) {
        addRenderableWidget(Button.builder(onOff(key, get.getAsBoolean()), button -> {
            set.set(!get.getAsBoolean());
            button.setMessage(onOff(key, get.getAsBoolean()));
            burst(button);
        }).bounds(x, y, width, 16).build());
    }

    static Component sizeLabel() {
        return Component.translatable("invmove_plus.button.size").append(": ")
                .append(Component.translatable("invmove_plus.size." + InvMovePlus.buttonSizeIdx()))
                .append(" (" + InvMovePlus.buttonSizePx() + ")");
    }

    @Override
    protected void init() {
        // Three 104 px columns with 8 px gaps span 328 px; the block is centred but never starts
        // left of x 4, e.g. width 427 gives (427 - 328) / 2 = 49.
        int startX = Math.max(4, (width - 328) / 2);
        int col1 = startX;
        int col2 = col1 + 112;
        int col3 = col1 + 224;
        int y = 34;

        toggle(col1, y, 104, "invmove_plus.key.forward", InvMovePlus::keyForward, InvMovePlus::setKeyForward);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.back", InvMovePlus::keyBack, InvMovePlus::setKeyBack);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.left", InvMovePlus::keyLeft, InvMovePlus::setKeyLeft);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.right", InvMovePlus::keyRight, InvMovePlus::setKeyRight);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.jump", InvMovePlus::keyJump, InvMovePlus::setKeyJump);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.sneak", InvMovePlus::keySneak, InvMovePlus::setKeySneak);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.sprint", InvMovePlus::keySprint, InvMovePlus::setKeySprint);
        // Rows are 18 px apart; the extra 8 px puts the camera toggle at y 168, below its heading
        // drawn at y 160.
        y += 26;
        toggle(col1, y, 104, "invmove_plus.camera", InvMovePlus::cameraOn, InvMovePlus::setCamera);
        y += 18;

        addRenderableWidget(Button.builder(Component.translatable("invmove_plus.camera.mode." + InvMovePlus.activation()), button -> {
            // Cycles the activation mode through 0 to 6, labelled by key suffix.
            InvMovePlus.setActivation((InvMovePlus.activation() + 1) % 7);
            button.setMessage(Component.translatable("invmove_plus.camera.mode." + InvMovePlus.activation()));
            burst(button);
        }).bounds(col1, y, 104, 16).build());

        y = 34;
        toggle(col2, y, 104, "invmove_plus.screen.inventory", InvMovePlus::screenInventory, InvMovePlus::setScreenInventory);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.screen.containers", InvMovePlus::screenContainers, InvMovePlus::setScreenContainers);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.screen.chat", InvMovePlus::screenChat, InvMovePlus::setScreenChat);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.screen.other", InvMovePlus::screenOther, InvMovePlus::setScreenOther);
        // The extra gap puts the exception toggles at y 114, below their heading drawn at y 106.
        y += 26;

        toggle(col2, y, 104, "invmove_plus.exception.typing", InvMovePlus::blockWhileTyping, InvMovePlus::setBlockWhileTyping);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.exception.search", InvMovePlus::blockInSearch, InvMovePlus::setBlockInSearch);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.exception.shift", InvMovePlus::blockSneakInInventory, InvMovePlus::setBlockSneakInInventory);

        y = 34;
        toggle(col3, y, 104, "invmove_plus.button.legs", InvMovePlus::visible, InvMovePlus::setVisible);
        y += 18;
        sizeButton = addRenderableWidget(Button.builder(sizeLabel(), button -> {
            InvMovePlus.setButtonSizeIdx((InvMovePlus.buttonSizeIdx() + 1) % 4);
            button.setMessage(sizeLabel());
            burst(button);
        }).bounds(col3, y, 104, 16).build());
        y += 18;
        // Passes previous rather than this, since PlaceButtonScreen rebuilds a settings screen
        // from it on close.
        placeButton = addRenderableWidget(Button.builder(
                Component.translatable("invmove_plus.button.place"),
                button -> minecraft.gui.setScreen(new PlaceButtonScreen(previous))
        ).bounds(col3, y, 104, 16).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 45, height - 26, 90, 20).build());
    }

    @Override
    public void onClose() {
        // When opened from the player inventory, return to a fresh inventory screen.
        if (previous instanceof InventoryScreen && minecraft.player != null) {
            minecraft.gui.setScreen(new InventoryScreen(minecraft.player));
        } else {
            // Other container screens are closed to no screen rather than reopened; anything else,
            // including null, is returned to directly.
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
        // The place and size buttons are disabled while the legs button is hidden; this is checked
        // every frame, so the visibility toggle takes effect at once.
        if (placeButton != null) {
            placeButton.active = InvMovePlus.visible();
        }
        if (sizeButton != null) {
            sizeButton.active = InvMovePlus.visible();
        }

        // Dim the background.
        g.fill(0, 0, width, height, 0xE9132031);
        g.centeredText(font, "InvMove_Plus 0.6.0   |   Example_Author", width / 2, 6, 0xFFD8ECFF);

        int col1 = Math.max(4, (width - 328) / 2);
        g.text(font, tr("invmove_plus.section.movement"), col1, 24, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.screens"), col1 + 112, 24, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.button"), col1 + 224, 24, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.exceptions"), col1 + 112, 106, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.camera"), col1, 160, 0xFFB8DFE8, false);
        for (int i = 1; i <= 5; i++) {
            // Five description lines, 11 px apart, from y 172 to 216 in the middle column.
            g.text(font, tr("invmove_plus.desc." + i), col1 + 112, 172 + (i - 1) * 11, 0xFFC2CDD9, false);
        }
        // Coordinates at y 96 sit below the third column's three buttons, which end at y 86.
        g.text(font, tr("invmove_plus.place.coords", InvMovePlus.buttonX(), InvMovePlus.buttonY()), col1 + 224, 96, 0xFFC2CDD9, false);

        // Walks backwards so that removing a spark does not skip the next one. Each frame a spark
        // moves by its velocity, gains 0.05 downward speed and loses one of its 25 life, so it is
        // drawn 25 times. Its colour alternates with life parity, and movement follows frame
        // count, not dt.
        for (int i = sparks.size() - 1; i >= 0; i--) {
            Spark spark = sparks.get(i);
            spark.x += spark.vx;
            spark.y += spark.vy;
            spark.vy += 0.05;
            spark.life--;
            g.fill((int) spark.x, (int) spark.y, (int) spark.x + 2, (int) spark.y + 2, spark.life % 2 == 0 ? 0xFFFF997D : 0xFFFFDEB0);
            if (spark.life <= 0) {
                sparks.remove(i);
            }
        }
        // Widgets are drawn after the sparks, so buttons cover them.
        super.extractRenderState(g, mx, my, dt);
    }
}
