// Stand-in for Google Play services' Task: the result of a call, handed to success listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;

/** A task that has already succeeded with its result (which may be null). */
public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    /** The listener runs later on the activity's main thread, never during this call. */
    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
