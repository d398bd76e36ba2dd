// Stand-in for androidx.work ListenableWorker: the base of a worker (application context, input data, run attempt count) and its Result.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;

    public ListenableWorker(Context appContext, WorkerParameters params) {
        this.appContext = appContext;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    /** 0 on the first run, then 1, 2, ... for each run after Result.retry(). */
    public final int getRunAttemptCount() {
        return params.runAttemptCount;
    }

    public static final class Result {
        private static final Result SUCCESS = new Result("success"), FAILURE = new Result("failure"), RETRY = new Result("retry");

        private final String name;

        private Result(String name) {
            this.name = name;
        }

        public static Result success() { return SUCCESS; }
        public static Result failure() { return FAILURE; }
        public static Result retry() { return RETRY; }

        @Override
        public String toString() {
            return name;
        }
    }
}
