// Stand-in for androidx.work WorkerParameters: what a worker is started with (input data, run attempt count).
package androidx.work;

public final class WorkerParameters {
    final Data inputData;
    final int runAttemptCount;

    /** Public so that a test can start a worker itself: new SomeWorker(context, new WorkerParameters(data, attempt)).doWork(). */
    public WorkerParameters(Data inputData, int runAttemptCount) {
        this.inputData = inputData;
        this.runAttemptCount = runAttemptCount;
    }
}
