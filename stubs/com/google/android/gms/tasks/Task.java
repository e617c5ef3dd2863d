// Stand-in for Google Play services' Task (com.google.android.gms.tasks), which needs the Play
// services app: a result already known when the task is made, handed to listeners on the main
// thread as Play services does.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) listener.onSuccess(result);
        });
        return this;
    }
}
