// Stand-in for Google Play services' Tasks: only the members this project calls.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Task utilities. */
public final class Tasks {
    private Tasks() {
    }

    /** The task's result; a failed task throws ExecutionException, an unfinished one TimeoutException. */
    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        // Unlike Play services, this does not throw IllegalStateException when called on the main
        // thread.
        if (task == null) {
            throw new IllegalArgumentException("Task must not be null");
        }
        if (!task.isComplete()) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
