// Stand-in for Fabric's kit type (the Fabric SDK is not served here): see README, stubs/.
package io.fabric.sdk.android;

/** A component registered with {@link Fabric#with}. */
public abstract class Kit {
}
