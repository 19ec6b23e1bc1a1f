// Stand-in for androidx WorkManager's WorkManager: only what enqueueing a worker needs.
package androidx.work;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs each enqueued request's worker on one background thread: the worker is created through its
 * (Context, WorkerParameters) constructor and {@link Worker#doWork()} is called; after
 * {@link Worker.Result#retry()} it runs again, with a run attempt count one higher, after
 * {@link #RETRY_DELAY_MILLIS} times that count. Nothing is persisted.
 */
public final class WorkManager {
    public static final long RETRY_DELAY_MILLIS = 100;

    private static WorkManager instance;

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WorkManager stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Replaced whenever another application context is passed; the library keeps one instance
        // per process.
        if (instance == null || instance.context != appContext) {
            instance = new WorkManager(appContext);
        }
        return instance;
    }

    public void enqueue(OneTimeWorkRequest request) {
        executor.execute(() -> run(request, 0));
    }

    private void run(OneTimeWorkRequest request, int attempt) {
        Worker.Result result;
        try {
            Worker worker = request.getWorkerClass()
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.getId(), request.getInputData(), attempt));
            result = worker.doWork();
        } catch (ReflectiveOperationException | RuntimeException e) {
            result = Worker.Result.failure();
        }
        if (result instanceof Worker.Result.Retry) {
            int next = attempt + 1;
            // Delays here grow linearly (100, 200, 300 ms…); the library's default backoff starts
            // at 30 seconds and doubles.
            executor.schedule(() -> run(request, next), RETRY_DELAY_MILLIS * next, TimeUnit.MILLISECONDS);
        }
    }
}
