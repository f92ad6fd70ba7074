package places;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.c1_2;
import kotlinx.coroutines.t1_2;
import kotlinx.coroutines.x1_2;

import context.g_2;

import ug.Intrinsics;

public abstract class CoroutineActivity
    extends AppCompatActivity
    implements CoroutineScope
{
    /**
     * Assigned in onCreate. Reading the coroutine context before that throws.
     */
    private t1_2 job;

    @Override
    public g_2 getCoroutineContext() {
        t1_2 jobs = this.job;
        if (jobs == null) {
            Intrinsics.q("job");
            throw null;
        }
        return jobs.plus(c1_2.c());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A new job is created on every onCreate, so a context obtained during an earlier creation
        // keeps the old job.
        this.job = x1_2.b(null, 1, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        t1_2 currentJob = this.job;
        if (currentJob != null) {
            // Runs after super.onDestroy. The field keeps this job until the next onCreate
            // replaces it.
            t1_2.a_2.a(currentJob, null, 1, null);
        } else {
            Intrinsics.q("job");
            throw null;
        }
    }
}
