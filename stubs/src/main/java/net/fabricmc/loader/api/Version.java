package net.fabricmc.loader.api;

/** Stand-in of Fabric Loader's Version: a mod's version as written. */
public interface Version {
    String getFriendlyString();
}
