// Stand-in for Fabric Loader's Mixin service bootstrap: names the service.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class GameMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "Fabric stand-in"; }
    @Override public String getServiceClassName() { return GameMixinService.class.getName(); }
    @Override public void bootstrap() {}
}
