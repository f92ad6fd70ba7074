/*
 * Gives subclasses a coroutine scope tied to the activity lifecycle. onCreate makes a fresh parent
 * Job, getCoroutineContext pairs that Job with the main dispatcher, and onDestroy cancels it,
 * which stops every coroutine launched through this scope.
 */
package places;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineActivity
    extends AppCompatActivity
    implements CoroutineScope
{
    /**
     * Null until onCreate runs, so reading the coroutine context any earlier throws
     * UninitializedPropertyAccessException.
     */
    private Job job;

    @Override
    public CoroutineContext getCoroutineContext() {
        Job currentJob = this.job;
        if (currentJob == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
            throw null;
        }
        return currentJob.plus(Dispatchers.getMain());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created with no parent, and a new one is made on each onCreate, so a recreated activity
        // starts with a scope that is not cancelled.
        this.job = JobKt.Job(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Job currentJob = this.job;
        if (currentJob != null) {
            currentJob.cancel(null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("job");
            throw null;
        }
    }
}
