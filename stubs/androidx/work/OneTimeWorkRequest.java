// Stand-in for androidx.work OneTimeWorkRequest: work that runs once (again after Result.retry()).
package androidx.work;

public final class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass) {
        super(workerClass);
    }

    public static final class Builder extends WorkRequest.Builder<Builder, OneTimeWorkRequest> {
        public Builder(Class<? extends ListenableWorker> workerClass) {
            super(new OneTimeWorkRequest(workerClass));
        }
    }
}
