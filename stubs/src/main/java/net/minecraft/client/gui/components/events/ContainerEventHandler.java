// Stand-in for Minecraft's ContainerEventHandler: a listener that holds a focused child.
package net.minecraft.client.gui.components.events;

public interface ContainerEventHandler extends GuiEventListener {
    GuiEventListener getFocused();

    void setFocused(GuiEventListener focused);
}
