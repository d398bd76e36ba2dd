// Stand-in for androidx.work WorkManager: keeps the enqueued requests and runs their workers on background threads, once its constraints are met, with backoff on retry and periodic repeats.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    /** How soon unmet constraints are checked again. */
    static final long CONSTRAINT_RECHECK_MILLIS = 30000;
    private static WorkManager instance;

    final Context context;
    /** Every request enqueued here, in order (finished ones stay). */
    final List<WorkRequest> requests = new CopyOnWriteArrayList<>();
    /** The unique work names scheduled here. */
    private final Set<String> uniqueWorkNames = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private WorkManager(Context context) {
        this.context = context;
    }

    /** One manager per application (a new application, as in each Robolectric test, gets a new one). */
    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) instance.executor.shutdownNow();
            instance = new WorkManager(app);
        }
        return instance;
    }

    public void enqueue(WorkRequest request) {
        requests.add(request);
        schedule(request, 0, 0);
    }

    /** Under KEEP, the only policy here, a name already scheduled keeps its work and the request is not enqueued. */
    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        if (uniqueWorkNames.add(uniqueWorkName)) enqueue(request);
    }

    private void schedule(final WorkRequest request, final int runAttemptCount, long delayMillis) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                if (!request.constraints.areMet(context)) {
                    schedule(request, runAttemptCount, CONSTRAINT_RECHECK_MILLIS);
                } else if (runWorker(request, runAttemptCount) == ListenableWorker.Result.retry()) {
                    schedule(request, runAttemptCount + 1, request.backoffMillis(runAttemptCount + 1));
                } else if (request.intervalMillis > 0) {
                    schedule(request, 0, request.intervalMillis);
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs the request's worker once, here and now, with this attempt count; a worker that throws has failed. */
    ListenableWorker.Result runWorker(WorkRequest request, int runAttemptCount) {
        try {
            Worker worker = (Worker) request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.inputData, runAttemptCount));
            return worker.doWork();
        } catch (Throwable t) {
            Log.e(TAG, "Work " + request.workerClass.getName() + " failed", t);
            return ListenableWorker.Result.failure();
        }
    }
}
