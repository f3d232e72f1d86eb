// Stand-in for the social SDK's UseCase (the SDK is not served by any registry): fills the
// use case's @Inject fields, runs its pipelines and hands the result or the error to the callback.
package im.getsocial.sdk.internal.core.usecase;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.CompletionCallback;
import im.getsocial.sdk.GetSocialException;
import im.getsocial.sdk.internal.core.communication.Gateway;
import im.getsocial.sdk.internal.core.injection.Inject;
import im.getsocial.sdk.internal.core.injection.Injector;
import im.getsocial.sdk.internal.reactive.pipeline.Pipeline;

public abstract class UseCase {
    private static final int UNKNOWN_ERROR = 0;

    @Inject
    Gateway gateway;

    protected UseCase() {
        Injector.inject(this);
    }

    protected final Gateway getGateway() {
        return gateway;
    }

    protected final <T> void executePipeline(Pipeline<T> pipeline, Callback<T> callback) {
        T result;
        try {
            result = pipeline.run();
        } catch (RuntimeException e) {
            callback.onFailure(toError(e));
            return;
        }
        callback.onSuccess(result);
    }

    protected final void executePipeline(Pipeline<?> pipeline, CompletionCallback callback) {
        try {
            pipeline.run();
        } catch (RuntimeException e) {
            callback.onFailure(toError(e));
            return;
        }
        callback.onSuccess();
    }

    private static GetSocialException toError(RuntimeException e) {
        return new GetSocialException(UNKNOWN_ERROR, e.getMessage());
    }
}
