package net.fabricmc.loader.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Part of the Fabric Loader stand-in: names its Mixin service. */
public final class MixinBootstrapStandIn implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "FabricStandIn";
    }

    @Override
    public String getServiceClassName() {
        return MixinServiceStandIn.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
