// Stand-in for Minecraft's LocalPlayer: the player at this client, with its input.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public ClientInput input;

    public LocalPlayer(ClientInput input) { this.input = input; }
}
