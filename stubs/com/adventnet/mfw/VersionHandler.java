// Stand-in for the platform's version contract (com.adventnet.mfw.VersionHandler), used to compare peer servers.
package com.adventnet.mfw;

/**
 * Tells the running build's version and whether a peer's version can work with it.
 */
public interface VersionHandler {

    String getCurrentVersion();

    boolean isCompatible(String version);

    long getCurrentBuildNumber();
}
