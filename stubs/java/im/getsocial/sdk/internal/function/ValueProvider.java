// Stand-in for the social SDK's ValueProvider (the SDK is not served by any registry).
package im.getsocial.sdk.internal.function;

public abstract class ValueProvider {
    public abstract Object provide();
}
