/*
 * Holds the priority and mediation type that ad configs share, plus a mutable last-try timestamp;
 * equality and hashing use only the two final values.
 */
package com.taltator.addapptr.config;

import androidx.annotation.NonNull;

import com.taltator.addapptr.MediationType;

public abstract class AbstractAdConfig {
    private final int priority;
    private long lastTryTimestamp;
    @NonNull
    private final MediationType mediationType;

    public AbstractAdConfig(final int priority, @NonNull final MediationType mediationType) {
        this.priority = priority;
        this.mediationType = mediationType;
    }


    public final int getPriority() {
        return priority;
    }

    public abstract int getPercentage();

    public final long getLastTryTimestamp() {
        return lastTryTimestamp;
    }

    public final void setLastTryTimestamp(long lastTryTimestamp) {
        this.lastTryTimestamp = lastTryTimestamp;
    }

    @NonNull
    public final MediationType getMediationType() {
        return mediationType;
    }

    public final boolean isRtaRule() {
        return mediationType == MediationType.AUCTION;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means instances of different subclasses are never equal, even
        // when their priority and type match.
        if (o == null || getClass() != o.getClass()) return false;

        final AbstractAdConfig that = (AbstractAdConfig) o;

        if (priority != that.priority) return false;
        return mediationType == that.mediationType;
    }

    @Override
    public int hashCode() {
        // Example: priority 3 gives 93 plus the mediation type's hash. lastTryTimestamp is left
        // out, so updating it keeps the hash unchanged.
        int result = priority;
        result = 31 * result + mediationType.hashCode();
        return result;
    }
}
