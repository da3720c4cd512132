// Stand-in for Minecraft's MutableComponent: a text with appended siblings and a colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    public MutableComponent append(Component c) { siblings.add(c); return this; }

    /**
     * A later call replaces the earlier formatting here, whereas Minecraft's withStyle adds it to
     * the existing style.
     */
    public MutableComponent withStyle(ChatFormatting f) { style = f; return this; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : Language.get(key, args));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public String toString() { return getString(); }
}
