// Stand-in for the social SDK's reactive Func (the SDK is not served by any registry): one step
// of a Pipeline.
package im.getsocial.sdk.internal.reactive;

public interface Func<I, O> {
    O call(I input);
}
