/*
 * Schedules and runs the job that removes an expired status. schedule stores the user and status
 * ids in the job's extras, and onStartJob reads them back to call ChatRepository.deleteStatus. The
 * job is persisted across device reboots and finishes inside onStartJob.
 */
package app.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.utils.MyApp;

import app.chat.ChatRepository;
import app.chat.JobSchedulerHolder;
import app.chat.TimeFormatter;

/** Removes a status from the local store once it is 24 hours old. */
public class DeleteStatusJob extends JobService {
    public static void schedule(String userId, String statusId) {
        Context context = MyApp.getContext();
        Status status = ChatRepository.getInstance().findStatus(statusId);
        // A status missing from the store counts as posted now. The delay is the posting time
        // minus TimeFormatter's cutoff, clamped at zero. A status posted 3,600,000 ms after the
        // cutoff waits at least an hour, and one posted before the cutoff runs as soon as the
        // scheduler allows.
        long postedAt = status != null ? status.getTimestamp() : System.currentTimeMillis();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("userId", userId);
        extras.putString("statusId", statusId);
        // The job id is taken from the status id, so scheduling a status again replaces its job.
        JobInfo job = new JobInfo.Builder(statusId.hashCode(), new ComponentName(context, DeleteStatusJob.class))
                .setMinimumLatency(Math.max(0, postedAt - TimeFormatter.getStatusCutoffTime()))
                .setExtras(extras)
                .setPersisted(true)
                .build();
        JobSchedulerHolder.getJobScheduler().schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        ChatRepository.getInstance().deleteStatus(extras.getString("userId"), extras.getString("statusId"));
        // Returning false means the deletion is already done, so the job needs no further time.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not rescheduled.
        return false;
    }
}
