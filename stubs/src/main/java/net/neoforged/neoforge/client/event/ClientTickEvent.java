// Stand-in for NeoForge's ClientTickEvent: Post is posted at the end of each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    private ClientTickEvent() {}

    public static final class Post extends ClientTickEvent {}
}
