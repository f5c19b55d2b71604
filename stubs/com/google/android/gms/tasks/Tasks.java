/*
 * Stand-in for com.google.android.gms.tasks.Tasks (play-services-tasks), which is not served here.
 * Makes the completed tasks the Play Games stand-ins return.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
