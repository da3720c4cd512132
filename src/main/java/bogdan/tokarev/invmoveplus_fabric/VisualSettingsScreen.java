/*
 * Builds a three-column settings screen where each click immediately writes a setting to
 * InvMovePlusClient, rebuilds the button's label, and emits sparks. Toggles read the value through
 * a BooleanSupplier and write its negation through a Setter, while cycling buttons step an index
 * modulo its count. Sparks are kept in a list that extractRenderState advances one step per frame
 * and prunes when their life runs out. Closing returns to the previous screen, except that
 * container screens are either recreated or closed.
 */
package bogdan.tokarev.invmoveplus_fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

// Ecranul de setari: un click aplica instant setarea (+ scantei).
@Environment(EnvType.CLIENT)
public final class VisualSettingsScreen extends Screen {
    /**
     * Also passed to PlaceButtonScreen so the chain back to the original parent is kept.
     */
    private final Screen previous;
    /**
     * Changed only by burst, which adds to it, and the render loop, which moves and removes
     * entries.
     */
    private final List<Spark> sparks = new ArrayList<>();
    private final Random random = new Random();
    /**
     * These references are kept so their enabled state can follow visibility every frame.
     */
    private Button placeButton;
    private Button sizeButton;

    private static final class Spark {
        double x, y, vx, vy;
        /**
         * Frames left before the spark is removed, decremented once per render.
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
        // Fourteen sparks start at the button's center with a random direction and a speed from
        // 0.7 to 2.9 px per frame.
        for (int i = 0; i < 14; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double s = 0.7 + random.nextDouble() * 2.2;
            sparks.add(new Spark(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0,
                    Math.cos(a) * s, Math.sin(a) * s));
        }
    }

    private static Component onOff(String key, boolean v) {
        return Component.translatable(key).append(": ").append(
                Component.translatable(v ? "invmove_plus.on" : "invmove_plus.off"));
    }

    /**
     * Matches the boolean setters, so they can be passed as method references.
     */
    private interface Setter {
        void set(boolean v);
    }

    private void toggle(int x, int y, int w, String key, BooleanSupplier get, Setter set) {
        addRenderableWidget(Button.builder(onOff(key, get.getAsBoolean()), b -> {
            // The label is rebuilt from the getter after writing, not from the flipped local
            // value.
            set.set(!get.getAsBoolean());
            b.setMessage(onOff(key, get.getAsBoolean()));
            burst(b);
        }).bounds(x, y, w, 16).build());
    }

    static Component sizeLabel() {
        // Example: index 2 reads the key ending in size.2, followed by the pixel size in
        // parentheses.
        return Component.translatable("invmove_plus.button.size").append(": ")
                .append(Component.translatable("invmove_plus.size." + InvMovePlusClient.buttonSizeIdx()))
                .append(" (" + InvMovePlusClient.buttonSizePx() + ")");
    }

    @Override
    protected void init() {
        // Trei coloane: miscare + camera | ecrane + exceptii | buton.
        int startX = Math.max(4, (width - 328) / 2);
        int col1 = startX, col2 = startX + 112, col3 = startX + 224;
        int y = 34;
        toggle(col1, y, 104, "invmove_plus.key.forward", InvMovePlusClient::keyForward, InvMovePlusClient::setKeyForward);
        // Rows step by 18 px for 16 px tall buttons. The steps of 26 leave a gap between groups.
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.back", InvMovePlusClient::keyBack, InvMovePlusClient::setKeyBack);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.left", InvMovePlusClient::keyLeft, InvMovePlusClient::setKeyLeft);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.right", InvMovePlusClient::keyRight, InvMovePlusClient::setKeyRight);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.jump", InvMovePlusClient::keyJump, InvMovePlusClient::setKeyJump);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.sneak", InvMovePlusClient::keySneak, InvMovePlusClient::setKeySneak);
        y += 18;
        toggle(col1, y, 104, "invmove_plus.key.sprint", InvMovePlusClient::keySprint, InvMovePlusClient::setKeySprint);
        y += 26;
        toggle(col1, y, 104, "invmove_plus.camera", InvMovePlusClient::cameraOn, InvMovePlusClient::setCamera);
        y += 18;
        // Modul de activare a camerei (7 moduri, ciclic).
        addRenderableWidget(Button.builder(Component.translatable(
                "invmove_plus.camera.mode." + InvMovePlusClient.activation()), b -> {
            // Cycles the mode 0 to 6, then wraps back to 0.
            InvMovePlusClient.setActivation((InvMovePlusClient.activation() + 1) % 7);
            b.setMessage(Component.translatable("invmove_plus.camera.mode." + InvMovePlusClient.activation()));
            burst(b);
        }).bounds(col1, y, 104, 16).build());

        // Each column restarts at y 34.
        y = 34;
        toggle(col2, y, 104, "invmove_plus.screen.inventory", InvMovePlusClient::screenInventory, InvMovePlusClient::setScreenInventory);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.screen.containers", InvMovePlusClient::screenContainers, InvMovePlusClient::setScreenContainers);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.screen.chat", InvMovePlusClient::screenChat, InvMovePlusClient::setScreenChat);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.screen.other", InvMovePlusClient::screenOther, InvMovePlusClient::setScreenOther);
        y += 26;
        toggle(col2, y, 104, "invmove_plus.exception.typing", InvMovePlusClient::blockWhileTyping, InvMovePlusClient::setBlockWhileTyping);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.exception.search", InvMovePlusClient::blockInSearch, InvMovePlusClient::setBlockInSearch);
        y += 18;
        toggle(col2, y, 104, "invmove_plus.exception.shift", InvMovePlusClient::blockSneakInInventory, InvMovePlusClient::setBlockSneakInInventory);

        y = 34;
        toggle(col3, y, 104, "invmove_plus.button.legs", InvMovePlusClient::visible, InvMovePlusClient::setVisible);
        y += 18;
        sizeButton = addRenderableWidget(Button.builder(sizeLabel(), b -> {
            // This is the same 0 to 3 cycle as the size button in PlaceButtonScreen.
            InvMovePlusClient.setButtonSizeIdx((InvMovePlusClient.buttonSizeIdx() + 1) % 4);
            b.setMessage(sizeLabel());
            burst(b);
        }).bounds(col3, y, 104, 16).build());
        y += 18;
        // This passes previous rather than this screen, so returning from placement rebuilds
        // settings with the original parent.
        placeButton = addRenderableWidget(Button
                .builder(Component.translatable("invmove_plus.button.place"),
                        b -> minecraft.gui.setScreen(new PlaceButtonScreen(previous)))
                .bounds(col3, y, 104, 16).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 45, height - 26, 90, 20).build());
    }

    @Override
    public void onClose() {
        // Pastram ierarhia: daca am venit din inventar, ne intoarcem la inventar.
        if (previous instanceof InventoryScreen && minecraft.player != null) {
            // Opens a new InventoryScreen for the current player instead of reopening the old
            // screen object.
            minecraft.gui.setScreen(new InventoryScreen(minecraft.player));
        } else {
            // Any other container screen closes to the game. Any other previous screen, null
            // included, is shown again.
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
        // Checked every frame, so hiding the legs button greys out these two buttons immediately.
        if (placeButton != null) placeButton.active = InvMovePlusClient.visible();
        if (sizeButton != null) sizeButton.active = InvMovePlusClient.visible();

        g.fill(0, 0, width, height, 0xE9132031); // plachetul, putin transparent, sa se vada in spate
        g.centeredText(font, "InvMove_Plus 0.6.0   |   Sam_Fields", width / 2, 6, 0xFFD8ECFF);
        // Computed the same way as in init so the headers line up with the columns.
        int startX = Math.max(4, (width - 328) / 2);
        g.text(font, tr("invmove_plus.section.movement"), startX, 24, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.screens"), startX + 112, 24, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.button"), startX + 224, 24, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.exceptions"), startX + 112, 106, 0xFFB8DFE8, false);
        g.text(font, tr("invmove_plus.section.camera"), startX, 160, 0xFFB8DFE8, false);
        // Five description lines, 11 px apart, starting at y 172.
        for (int i = 1; i <= 5; i++) {
            g.text(font, tr("invmove_plus.desc." + i), startX + 112, 172 + (i - 1) * 11, 0xFFC2CDD9, false);
        }
        g.text(font, tr("invmove_plus.place.coords",
                InvMovePlusClient.buttonX(), InvMovePlusClient.buttonY()),
                startX + 224, 96, 0xFFC2CDD9, false);

        // Iterating backward lets remove(i) run without skipping the next spark. Each frame adds
        // 0.05 to vy, and a spark is removed after 25 frames.
        for (int i = sparks.size() - 1; i >= 0; i--) {
            Spark p = sparks.get(i);
            p.x += p.vx;
            p.y += p.vy;
            p.vy += 0.05;
            p.life--;
            // The color alternates each frame as life changes parity.
            g.fill((int) p.x, (int) p.y, (int) p.x + 2, (int) p.y + 2, p.life % 2 == 0 ? 0xFFFF997D : 0xFFFFDEB0);
            if (p.life <= 0) sparks.remove(i);
        }
        // Called after the spark loop, so the widgets are drawn over the sparks.
        super.extractRenderState(g, mx, my, dt);
    }
}
