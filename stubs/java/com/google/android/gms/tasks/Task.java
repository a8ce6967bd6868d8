/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), which cannot be had
 * here: a result that arrives once and is handed to the listeners on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) post(listener);
        else listeners.add(listener);
        return this;
    }

    /** Completes the task with a result (the providing stand-in calls this). */
    public synchronized void setResult(TResult value) {
        result = value;
        finish();
    }

    /** Completes the task with a failure (the providing stand-in calls this). */
    public synchronized void setException(Exception e) {
        exception = e;
        finish();
    }

    private void finish() {
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners) post(listener);
        listeners.clear();
    }

    private void post(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
