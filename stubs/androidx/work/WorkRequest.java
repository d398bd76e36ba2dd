// Stand-in for androidx.work WorkRequest: what WorkManager runs (worker class, input, constraints, backoff, repeat interval).
package androidx.work;

import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {
    final Class<? extends ListenableWorker> workerClass;
    Data inputData = Data.EMPTY;
    Constraints constraints = Constraints.NONE;
    BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
    long backoffDelayMillis = 30000;
    /** 0 for one-time work. */
    long intervalMillis;

    WorkRequest(Class<? extends ListenableWorker> workerClass) {
        this.workerClass = workerClass;
    }

    /** Delay before the run with this attempt count (1 for the first retry). */
    long backoffMillis(int runAttemptCount) {
        return backoffPolicy == BackoffPolicy.LINEAR ? backoffDelayMillis * runAttemptCount : backoffDelayMillis << (runAttemptCount - 1);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, W>, W extends WorkRequest> {
        final W request;

        Builder(W request) {
            this.request = request;
        }

        public B setConstraints(Constraints constraints) {
            request.constraints = constraints;
            return (B) this;
        }

        public B setBackoffCriteria(BackoffPolicy policy, long delay, TimeUnit unit) {
            request.backoffPolicy = policy;
            request.backoffDelayMillis = unit.toMillis(delay);
            return (B) this;
        }

        public B setInputData(Data inputData) {
            request.inputData = inputData;
            return (B) this;
        }

        public W build() {
            return request;
        }
    }
}
