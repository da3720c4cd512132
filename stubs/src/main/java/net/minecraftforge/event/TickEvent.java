// Stand-in for Forge's TickEvent: ClientTickEvent.Post is posted at the end of each client tick.
package net.minecraftforge.event;

public final class TickEvent {
    public static final class ClientTickEvent {
        public static final class Post {}

        private ClientTickEvent() {}
    }

    private TickEvent() {}
}
