// Stand-in for the HMS tasks API (com.huawei.hmf.tasks): an already finished task. Each
// listener runs at once, on the calling thread, as it is added: success listeners only when the
// task succeeded, failure listeners only when it failed, complete listeners always.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    // For the billing stand-in: a task that succeeded with result.
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    // For the billing stand-in: a task that failed with exception.
    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
