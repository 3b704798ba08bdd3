package net.fabricmc.api;

/** Stand-in of Fabric Loader's client entrypoint type: what a mod's "client" entrypoint implements. */
public interface ClientModInitializer {
    void onInitializeClient();
}
