/*
 * Uploads the FCM token in a persisted, network-bound job. scheduleTokenSave puts the token into
 * the extras, and onStartJob passes it on to uploadToken. That call finishes at once if the token
 * is already saved, and otherwise uploads it and retries on failure.
 */
package com.info.mymessenger.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.chat.AppPrefs;
import app.chat.FcmTokenSaver;
import app.chat.JobSchedulerHolder;

public class SaveTokenJob extends JobService {
    private void uploadToken(final JobParameters params, String token) {
        // If the token is already saved, the job finishes without a network call and without a
        // retry.
        if (AppPrefs.isTokenSaved()) {
            jobFinished(params, false);
        } else {
            new FcmTokenSaver(new FcmTokenSaver.Callback() {
                @Override
                public void onSaved(boolean success) {
                    // A failed save asks the scheduler to retry the job.
                    jobFinished(params, !success);
                }
            }).saveToken(token);
        }
    }

    public static void scheduleTokenSave(Context context, String token) {
        ComponentName serviceComponent = new ComponentName(context, SaveTokenJob.class);

        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("fcm-token", token);

        // The fixed id -6 means scheduling again replaces any pending token job, so only the
        // latest token is kept.
        JobInfo.Builder builder = new JobInfo.Builder(-6, serviceComponent)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle);

        JobSchedulerHolder.getJobScheduler().schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        uploadToken(params, params.getExtras().getString("fcm-token"));
        // The result is reported through jobFinished, which may arrive after this returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to retry a stopped upload.
        return true;
    }
}
