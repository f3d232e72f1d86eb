// Stand-in for the social SDK's ValueResolver (the SDK is not served by any registry).
package im.getsocial.sdk.internal.function;

public interface ValueResolver {
    Object resolve(Object value);
}
