package com.info.mymessenger.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;

import state.ConnectionState;

import com.info.mymessenger.utils.MyApp;

import app.chat.AppPrefs;
import app.chat.JobSchedulerHolder;

import java.util.concurrent.TimeUnit;

public class SetLastSeenJob extends BaseJobService {
    private void onLastSeenSynced(final JobParameters params) {
        jobFinished(params, false);
    }

    private void onLastSeenFailed(final JobParameters params) {
        jobFinished(params, false);
    }

    public static void scheduleLastSeenJob(Context context) {
        ComponentName serviceComponent = new ComponentName(context, SetLastSeenJob.class);

        // The fixed ID -5 means rescheduling replaces the existing periodic job. Since API 24 the
        // platform raises periods under 15 minutes to 15 minutes.
        JobInfo.Builder builder = new JobInfo.Builder(-5, serviceComponent)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobSchedulerHolder.getJobScheduler().schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int connectionState = AppPrefs.getConnectionState();
        // A request is sent only when the stored state differs from what visibility implies.
        // Visible and not online goes online; hidden and not offline goes offline; otherwise
        // nothing is sent.
        // A request that is sent keeps the job running until it ends; an error ends the run too,
        // and the next periodic run tries again.
        if (MyApp.isAppVisible() && connectionState != ConnectionState.ONLINE) {
            disposables.add(messageService.setOnline()
                    .subscribe(() -> onLastSeenSynced(params), error -> onLastSeenFailed(params)));
            return true;
        } else if (!MyApp.isAppVisible() && connectionState != ConnectionState.OFFLINE) {
            disposables.add(messageService.setOffline()
                    .subscribe(() -> onLastSeenFailed(params),
                            error -> onLastSeenFailed(params)));
            return true;
        }
        // false tells the system the job is already done: nothing was sent.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        disposables.dispose();
        // false means a stopped run is not rescheduled on its own; the periodic schedule still
        // applies.
        return false;
    }
}
