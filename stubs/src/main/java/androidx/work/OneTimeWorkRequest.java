// Stand-in for androidx WorkManager's OneTimeWorkRequest: only what enqueueing a worker needs.
package androidx.work;

import java.util.UUID;

public final class OneTimeWorkRequest {
    private final UUID id = UUID.randomUUID();
    private final Class<? extends Worker> workerClass;
    private final Data inputData;

    private OneTimeWorkRequest(Builder builder) {
        this.workerClass = builder.workerClass;
        this.inputData = builder.inputData;
    }

    public UUID getId() {
        return id;
    }

    Class<? extends Worker> getWorkerClass() {
        return workerClass;
    }

    Data getInputData() {
        return inputData;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private Data inputData = new Data.Builder().build();

        /**
         * Only Worker classes are accepted here; the library's Builder takes any ListenableWorker.
         */
        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
