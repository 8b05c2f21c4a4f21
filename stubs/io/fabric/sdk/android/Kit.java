// Stand-in for Fabric's Kit (a crash-reporting service, not reachable here): a kit that Fabric sets up.
package io.fabric.sdk.android;

public abstract class Kit {
}
