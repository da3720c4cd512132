package bogdan.tokarev.invmoveplus_fabric.mixin;

import bogdan.tokarev.invmoveplus_fabric.InvMovePlusClient;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that lets the mod overwrite the player's input right after the game built it from the
 * key mappings.
 */
@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin {

    /**
     * Runs at the end of KeyboardInput.tick(); the mod writes the keys and move vector while the
     * open screen allows movement.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void invmove_plus$afterTick(CallbackInfo ci) {
        InvMovePlusClient.onInputUpdated((ClientInput) (Object) this);
    }
}
