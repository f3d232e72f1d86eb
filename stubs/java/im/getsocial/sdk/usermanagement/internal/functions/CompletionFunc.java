// Stand-in for the social SDK's CompletionFunc (the SDK is not served by any registry): the last
// step of a pipeline that ends without a result.
package im.getsocial.sdk.usermanagement.internal.functions;

import im.getsocial.sdk.internal.reactive.Func;

public class CompletionFunc implements Func<Object, Void> {
    @Override
    public Void call(Object input) {
        return null;
    }
}
