// Stand-in for the social SDK's Pipeline (the SDK is not served by any registry): a chain of
// steps that runs, in order, only when run() is called.
package im.getsocial.sdk.internal.reactive.pipeline;

import im.getsocial.sdk.internal.reactive.Func;

public abstract class Pipeline<T> {

    public static <T> Pipeline<T> of(final T value) {
        return new Pipeline<T>() {
            @Override
            public T run() {
                return value;
            }
        };
    }

    public final <R> Pipeline<R> map(final Func<? super T, ? extends R> func) {
        final Pipeline<T> previous = this;
        return new Pipeline<R>() {
            @Override
            public R run() {
                return func.call(previous.run());
            }
        };
    }

    /** The step returns a pipeline of its own, which runs in place of the step. */
    public final <R> Pipeline<R> flatMap(final Func<? super T, Pipeline<R>> func) {
        final Pipeline<T> previous = this;
        return new Pipeline<R>() {
            @Override
            public R run() {
                return func.call(previous.run()).run();
            }
        };
    }

    /** Runs every step and returns the last result; a step's exception ends the run. */
    public abstract T run();
}
