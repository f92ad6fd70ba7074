// Stand-in for the Firebase Storage SDK (not served here): a play-services Task whose every
// method is answered by an inner TaskCompletionSource's task.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Work is never started or run in the background here, unlike Firebase's StorageTask, which runs
 * and completes on its own; this task finishes only when code in the package calls succeed or
 * fail.
 */
public abstract class StorageTask<TSnapshot> extends Task<TSnapshot> {
    private final TaskCompletionSource<TSnapshot> source = new TaskCompletionSource<>();

    void succeed(TSnapshot snapshot) {
        source.setResult(snapshot);
    }

    void fail(Exception e) {
        source.setException(e);
    }

    private Task<TSnapshot> task() {
        return source.getTask();
    }

    @Override
    public boolean isComplete() { return task().isComplete(); }
    @Override
    public boolean isSuccessful() { return task().isSuccessful(); }
    /**
     * Always false here, since nothing ever cancels the inner source, whereas a Firebase
     * StorageTask can be cancelled with cancel().
     */
    @Override
    public boolean isCanceled() { return task().isCanceled(); }
    @Override
    public TSnapshot getResult() { return task().getResult(); }
    @Override
    public <X extends Throwable> TSnapshot getResult(Class<X> type) throws X { return task().getResult(type); }
    @Override
    public Exception getException() { return task().getException(); }
    @Override
    public StorageTask<TSnapshot> addOnSuccessListener(OnSuccessListener<? super TSnapshot> l) { task().addOnSuccessListener(l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TSnapshot> l) { task().addOnSuccessListener(a, l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TSnapshot> l) { task().addOnSuccessListener(e, l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnFailureListener(OnFailureListener l) { task().addOnFailureListener(l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnFailureListener(Activity a, OnFailureListener l) { task().addOnFailureListener(a, l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnFailureListener(Executor e, OnFailureListener l) { task().addOnFailureListener(e, l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnCompleteListener(OnCompleteListener<TSnapshot> l) { task().addOnCompleteListener(l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnCompleteListener(Activity a, OnCompleteListener<TSnapshot> l) { task().addOnCompleteListener(a, l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnCompleteListener(Executor e, OnCompleteListener<TSnapshot> l) { task().addOnCompleteListener(e, l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnCanceledListener(OnCanceledListener l) { task().addOnCanceledListener(l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnCanceledListener(Activity a, OnCanceledListener l) { task().addOnCanceledListener(a, l); return this; }
    @Override
    public StorageTask<TSnapshot> addOnCanceledListener(Executor e, OnCanceledListener l) { task().addOnCanceledListener(e, l); return this; }
    @Override
    public <R> Task<R> continueWith(Continuation<TSnapshot, R> c) { return task().continueWith(c); }
    @Override
    public <R> Task<R> continueWith(Executor e, Continuation<TSnapshot, R> c) { return task().continueWith(e, c); }
    @Override
    public <R> Task<R> continueWithTask(Continuation<TSnapshot, Task<R>> c) { return task().continueWithTask(c); }
    @Override
    public <R> Task<R> continueWithTask(Executor e, Continuation<TSnapshot, Task<R>> c) { return task().continueWithTask(e, c); }
    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<TSnapshot, R> c) { return task().onSuccessTask(c); }
    @Override
    public <R> Task<R> onSuccessTask(Executor e, SuccessContinuation<TSnapshot, R> c) { return task().onSuccessTask(e, c); }
}
