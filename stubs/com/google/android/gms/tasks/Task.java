// Stand-in for Play services Task: a task that is already complete, with a result or an exception.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/** Listeners run on the main looper (posted), or on the executor given; continueWith runs at once. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** Not delivered once the activity is destroyed. */
    @NonNull
    public Task<TResult> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super TResult> listener) {
        return post(activity, () -> { if (exception == null) listener.onSuccess(result); });
    }

    @NonNull
    public Task<TResult> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        return post(activity, () -> { if (exception != null) listener.onFailure(exception); });
    }

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        return post(null, () -> listener.onComplete(this));
    }

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener) {
        executor.execute(() -> listener.onComplete(this));
        return this;
    }

    /** A failed getResult() inside the continuation fails the new task with this task's exception. */
    @NonNull
    public <R> Task<R> continueWith(@NonNull Continuation<TResult, R> continuation) {
        try {
            return new Task<>(continuation.then(this), null);
        } catch (Exception e) {
            return new Task<>(null, exception != null && e.getCause() == exception ? exception : e);
        }
    }

    private Task<TResult> post(final Activity activity, final Runnable run) {
        new Handler(Looper.getMainLooper()).post(() -> { if (activity == null || !activity.isDestroyed()) run.run(); });
        return this;
    }
}
