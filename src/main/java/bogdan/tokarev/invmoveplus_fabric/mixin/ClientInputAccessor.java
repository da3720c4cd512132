/*
 * Mixin accessor that gives write access to ClientInput's moveVector field, so other code can
 * replace the client's two-dimensional movement input directly.
 */
package bogdan.tokarev.invmoveplus_fabric.mixin;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientInput.class)
public interface ClientInputAccessor {

    @Accessor("moveVector")
    void invmove_plus$setMoveVector(Vec2 vec);
}
