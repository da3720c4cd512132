// Stand-in for Forge's MovementInputUpdateEvent: posted after the player's input ticked, so
// listeners can change it.
package net.minecraftforge.client.event;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.player.Player;

public final class MovementInputUpdateEvent {
    private final Player player;
    private final ClientInput input;

    public MovementInputUpdateEvent(Player player, ClientInput input) {
        this.player = player;
        this.input = input;
    }

    public Player getEntity() { return player; }

    public ClientInput getInput() { return input; }
}
