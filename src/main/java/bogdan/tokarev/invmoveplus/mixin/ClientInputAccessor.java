/*
 * Lets other code overwrite ClientInput's moveVector field; Mixin applies this interface to
 * ClientInput, so callers cast a ClientInput instance to it.
 */
package bogdan.tokarev.invmoveplus.mixin;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientInput.class)
public interface ClientInputAccessor {
    /**
     * Mixin generates this setter's body, a direct assignment to the named field.
     */
    @Accessor("moveVector")
    void invmove_plus$setMoveVector(Vec2 vec);
}
