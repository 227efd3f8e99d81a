/*
 * Holds a job's settings, copied from the builder into package-private fields that
 * GooglePlayDriver reads directly.
 */
package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

/**
 * Stand-in for Firebase JobDispatcher's Job and Job.Builder (the library is not served): a job
 * description that {@link GooglePlayDriver} hands to Android's JobScheduler.
 */
public final class Job implements JobParameters {

    final Class<? extends JobService> service;
    final String tag;
    final int lifetime;
    final boolean recurring;
    final boolean replaceCurrent;
    final int[] constraints;
    final Trigger trigger;
    final RetryStrategy retryStrategy;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        lifetime = builder.lifetime;
        recurring = builder.recurring;
        replaceCurrent = builder.replaceCurrent;
        constraints = builder.constraints;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private int lifetime = 1; // Lifetime.UNTIL_NEXT_BOOT
        private boolean recurring;
        private boolean replaceCurrent;
        private int[] constraints = new int[0];
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder() {
        }

        public Builder setService(@NonNull Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(@NonNull String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * 1 until the next boot, 2 forever (kept across boots).
         */
        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * 1 on an unmetered network, 2 on any network, 4 while charging, 8 while idle.
         */
        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setTrigger(@NonNull Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(@NonNull RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /**
         * This stub's build() checks nothing, so a job with no tag or service still gets built;
         * the library's build() validates the builder first and throws when it is invalid.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
