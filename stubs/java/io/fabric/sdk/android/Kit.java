// Stand-in for Fabric's Kit (crash and usage reporting is a service, not served by any registry):
// the common type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
