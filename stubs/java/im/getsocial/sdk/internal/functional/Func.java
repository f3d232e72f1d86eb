// Stand-in for the social SDK's functional Func (the SDK is not served by any registry): one step
// that turns a value into another.
package im.getsocial.sdk.internal.functional;

public interface Func {
    Object apply(Object input);
}
