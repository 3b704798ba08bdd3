package net.fabricmc.loader.api;

/** Stand-in of Fabric Loader's ModContainer: a mod that the loader found. */
public interface ModContainer {
    ModMetadata getMetadata();
}
