/*
 * Stand-in for com.google.android.gms.tasks.Task (play-services-tasks), which is not served here.
 * Only completed tasks exist (made by Tasks.forResult), so a success listener runs as soon as it
 * is added.
 */
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
