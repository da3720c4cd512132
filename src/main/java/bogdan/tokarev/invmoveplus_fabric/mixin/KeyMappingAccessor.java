/*
 * Mixin accessor that reads the InputConstants.Key currently bound to a KeyMapping, exposing the
 * bound physical key rather than the mapping's pressed state.
 */
package bogdan.tokarev.invmoveplus_fabric.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {

    @Accessor("key")
    InputConstants.Key invmove_plus$getKey();
}
