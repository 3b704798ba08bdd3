package net.fabricmc.loader.api;

/** Stand-in of Fabric Loader's ModMetadata: what fabric.mod.json says of a mod. */
public interface ModMetadata {
    Version getVersion();
}
