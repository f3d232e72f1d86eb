// Stand-in for the social SDK's reactive VerifyResult (the SDK is not served by any registry):
// a pair of values handed from one Pipeline step to the next.
package im.getsocial.sdk.internal.reactive;

public final class VerifyResult<A, B> {
    private final A first;
    private final B second;

    private VerifyResult(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> VerifyResult<A, B> create(A first, B second) {
        return new VerifyResult<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
