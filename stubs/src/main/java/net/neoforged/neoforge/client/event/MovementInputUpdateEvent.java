// Stand-in for NeoForge's MovementInputUpdateEvent: posted after the player's input ticked, so
// listeners can change it.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public final class MovementInputUpdateEvent extends Event {
    private final Player player;
    private final ClientInput input;

    public MovementInputUpdateEvent(Player player, ClientInput input) {
        this.player = player;
        this.input = input;
    }

    public Player getEntity() { return player; }

    public ClientInput getInput() { return input; }
}
