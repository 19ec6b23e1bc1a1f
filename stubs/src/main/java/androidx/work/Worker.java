// Stand-in for androidx WorkManager's Worker: only the members this project calls.
package androidx.work;

import android.content.Context;

/** Work whose {@link #doWork()} runs synchronously on a background thread of {@link WorkManager}. */
public abstract class Worker {
    private final Context appContext;
    private final WorkerParameters workerParams;

    public Worker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public abstract Result doWork();

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    /** 0 on the first run, one more on each run after a {@link Result#retry()}. */
    public final int getRunAttemptCount() {
        return workerParams.getRunAttemptCount();
    }

    /** The outcome of one run. */
    public abstract static class Result {
        private Result() {
        }

        /**
         * No output data here; the library also offers success(Data) and failure(Data).
         */
        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        public static Result retry() {
            return new Retry();
        }

        public static final class Success extends Result {
            @Override
            public String toString() {
                return "Success";
            }
        }

        public static final class Failure extends Result {
            @Override
            public String toString() {
                return "Failure";
            }
        }

        public static final class Retry extends Result {
            @Override
            public String toString() {
                return "Retry";
            }
        }
    }
}
