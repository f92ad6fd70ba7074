/*
 * Looks up the system JobScheduler from the application context and keeps it in a static field, so
 * later calls return it once it is non-null.
 */
package app.chat;

import android.app.job.JobScheduler;
import android.content.Context;

import com.info.mymessenger.utils.MyApp;

public class JobSchedulerHolder {
    private static JobScheduler jobScheduler;

    public static JobScheduler getJobScheduler() {
        if (jobScheduler == null) {
            jobScheduler = (JobScheduler) MyApp.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        return jobScheduler;
    }
}
