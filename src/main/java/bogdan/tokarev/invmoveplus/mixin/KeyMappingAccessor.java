/*
 * Reads the InputConstants.Key stored in KeyMapping's key field; Mixin applies this interface to
 * KeyMapping, so callers cast a mapping to it.
 */
package bogdan.tokarev.invmoveplus.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    /**
     * Mixin generates this getter, which returns the field's current value.
     */
    @Accessor("key")
    InputConstants.Key invmove_plus$getKey();
}
