/*
 * Runs queued network work through the platform JobScheduler. scheduleJob stores a Config record
 * for an id and then schedules a persisted, network-bound job that carries the caller's bundle.
 * onStartJob branches on the bundle's action-type to group, call, message-state, reply or send
 * work, and each run keeps its subscriptions in a per-job bag. Most results go through
 * completeJob, which deletes the stored record only when the job will not be retried and then
 * reports to the scheduler. A few handlers call jobFinished directly and leave the record in
 * place.
 */
package com.info.mymessenger.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.widget.Toast;

import app.chat.ChatRepository;
import app.chat.JobSchedulerHolder;
import app.chat.MessageSender;
import app.status.CallRepository;
import app.status.GroupRepository;

import com.info.mymessenger.model.realms.Config;
import com.info.mymessenger.model.realms.GroupEvent;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

public class NetworkJobService extends BaseJobService {

    /** The subscriptions of each running job, by job id. */
    Map<Integer, CompositeDisposable> jobBags = new HashMap<>();
    GroupRepository groupRepository = new GroupRepository();
    CallRepository callRepository = new CallRepository();

    /**
     * Used for message-state failures. It asks for a retry without going through completeJob, so
     * the stored job record is kept.
     */
    private void rescheduleOnFailure(JobParameters params, Throwable error) {
        jobFinished(params, true);
    }

    /**
     * When reschedule is false, the record found by the bundle's "id" and the voice flag is
     * deleted before the scheduler is told. When it is true, the record stays so the retried run
     * still has it.
     */
    private void completeJob(JobParameters params, boolean reschedule) {
        if (!reschedule) {
            String id = params.getExtras().getString("id");
            ChatRepository.getInstance().deleteJob(id, isVoiceMessageUpdate(params));

        }

        jobFinished(params, reschedule);

    }


    /**
     * The bundle must hold an "action-type"; a missing one throws before any record is stored.
     */
    public static void scheduleJob(Context context, String id, PersistableBundle bundle) {
        ComponentName serviceComponent = new ComponentName(context, NetworkJobService.class);
        String action = bundle.getString("action-type");
        // The voice flag is true only for the voice-message-state action, and it decides which
        // kind of record is stored.
        Config config = new Config(id, action.equals("intent-action-update-voice-message-state"));

        ChatRepository.getInstance().insertJob(config);
        // The id is read from the config after insertJob, so the scheduled JobInfo uses the same
        // id the stored record carries.
        int jobID = config.getJobId();

        // The 1 ms latency and override deadline let the job run almost at once, even if the
        // network constraint is not yet met. Persisting it keeps it across device reboots.
        JobInfo.Builder builder = new JobInfo.Builder(jobID, serviceComponent)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle);

        int jobCount = JobSchedulerHolder.getJobScheduler().getAllPendingJobs().size();

        // The record is already stored when the job is skipped. For example, with 94 pending jobs
        // it is scheduled, but with 95 it is not and only the record remains.
        if (jobCount < 95) {
            JobSchedulerHolder.getJobScheduler().schedule(builder.build());
        }
    }

    /**
     * The lookup passes false for the voice flag, so only a non-voice record for the id is found.
     */
    public static void cancelJob(String id) {
        int jobID = ChatRepository.getInstance().findJobId(id, false);
        // -1 means no stored job for this id, so there is nothing to cancel.
        if (jobID != -1) JobSchedulerHolder.getJobScheduler().cancel(jobID);

    }

    /**
     * This throws if the extras lack "action-type".
     */
    private boolean isVoiceMessageUpdate(JobParameters params) {
        return params.getExtras().getString("action-type").equals("intent-action-update-voice-message-state");
    }








    /**
     * On success the pending chat update is dropped and completeJob deletes the job record. The
     * member list is not used.
     */
    private void onGroupUpdated(String id, JobParameters job, List members) {
        ChatRepository.getInstance().deletePendingChatUpdate(id);
        completeJob(job, false);
    }

    /**
     * On failure the job is retried and its record is kept.
     */
    private void onGroupUpdateFailed(JobParameters job, Throwable error) {
        completeJob(job, true);
    }

    private void finishWithoutReschedule(JobParameters job) {
        jobFinished(job, false);
    }

    private void rescheduleOnError(JobParameters job, Throwable error) {
        jobFinished(job, true);
    }

    /**
     * A null id counts as failure: nothing is deleted and the job is retried. With id "g1", the
     * pending update for "g1" is deleted and the record is removed.
     */
    private void onUserFetched(String id, JobParameters job, User user) {
        if (id != null) ChatRepository.getInstance().deletePendingChatUpdate(id);
        completeJob(job, id == null);
    }

    private void onUserFetchFailed(JobParameters job, String id, Throwable error) {
        completeJob(job, true);
    }

    /**
     * A successful end or decline deletes the record. The matching failure handlers below retry it
     * instead.
     */
    private void onCallEnded(JobParameters job) {
        completeJob(job, false);
    }

    private void onCallEndFailed(JobParameters job, Throwable error) {
        completeJob(job, true);
    }

    private void onCallDeclined(JobParameters job) {
        completeJob(job, false);
    }

    private void onCallDeclineFailed(JobParameters job, Throwable error) {
        completeJob(job, true);
    }
    /**
     * Success ends the run without completeJob, so no stored record is deleted here.
     */
    private void onMessageUpdated(final JobParameters params) {
        jobFinished(params, false);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        final PersistableBundle bundle = params.getExtras();
        // Each run gets its own bag keyed by job id, so onStopJob can cancel just that job's work.
        // A later run with the same id replaces the map entry.
        CompositeDisposable jobDisposables = new CompositeDisposable();
        jobBags.put(params.getJobId(), jobDisposables);
        String action = bundle.getString("action-type");
        boolean voiceUpdate = isVoiceMessageUpdate(params);

        // Actions not matched here fall through to the last else branch, where they are treated as
        // message work.
        if (action.equals("intent-action-update-group")) {
            PersistableBundle groupEventBundle = bundle.getPersistableBundle("extra-group-event");
            String start = groupEventBundle.getString("extra-context-start");
            int type = groupEventBundle.getInt("extra-event-type");
            String end = groupEventBundle.getString("extra-context-end");
            // The group event is rebuilt from a nested bundle, which must be present for this
            // action.
            GroupEvent event = new GroupEvent(start, type, end, groupEventBundle.getLong("extra-timestamp"));
            String id = bundle.getString("extra-group-id");
            jobDisposables.add(groupRepository.updateGroup(id, event)
                    .subscribe(users -> onGroupUpdated(id, params, users),
                            error -> onGroupUpdateFailed(params, error)));
        } else if (action.equals("intent-action-fetch-and-create-group")) {
            final String id = bundle.getString("extra-group-id");
            jobDisposables.add(groupRepository.fetchAndCreateGroup(id).subscribe(userRealms -> onUserFetched(id, params, userRealms), error -> onUserFetchFailed(params, id, error)));
        } else if (action.equals("intent-action-fetch-user-groups")) {
            // No network call is made here; the job completes at once and its record is deleted.
            completeJob(params, false);
        } else if (action.equals("intent-action-sect-call-ended")) {
            String callID = bundle.getString("call-id");
            String otherID = bundle.getString("other-id");
            // When the flag is absent, the call is treated as incoming.
            boolean isIncoming = bundle.getBoolean("is-incoming", true);
            jobDisposables.add(callRepository.endCall(callID, otherID, isIncoming)
                    .subscribe(() -> onCallEnded(params), error -> onCallEndFailed(params, error)));
        } else if (action.equals("intent-action-sect-call-declined-group")) {
            String callID = bundle.getString("call-id");
            String otherID = bundle.getString("extra-group-id");
            jobDisposables.add(callRepository.declineGroupCall(callID, otherID)
                    .subscribe(() -> onCallDeclined(params), error -> onCallDeclineFailed(params, error)));
        } else {
            // Both ids are read once for every message action below.
            final String messageId = bundle.getString("messageId");
            final String chatId = bundle.getString("extra-chat-id");
            if (action.equals("intent-action-update-message-state")) {
                String my_uID = bundle.getString("my_uid");
                // A missing state defaults to 0.
                int stat = bundle.getInt("stat", 0);
                // Inside this branch the action is the plain message-state one, so voiceUpdate is
                // always false here.
                jobDisposables.add(messageService.updateMessageState(my_uID, messageId, stat, voiceUpdate)
                        .subscribe(() -> onMessageUpdated(params), error -> rescheduleOnFailure(params, error)));
            } else if (action.equals("intent-action-update-voice-message-state")) {
                String my_uID = bundle.getString("my_uid");
                jobDisposables.add(messageService.updateVoiceMessageState(my_uID, messageId)
                        .subscribe(() -> finishWithoutReschedule(params),
                                error -> rescheduleOnError(params, error)));
            } else if (action.equals("intent-action-handle-reply")) {
                Message message = ChatRepository.getInstance().findMessageByChat(messageId, chatId);
                if(null != message) {
                    // The toast appears before sending starts, whether or not the reply later
                    // succeeds.
                    Toast.makeText(getApplicationContext(), "sending message", Toast.LENGTH_SHORT).show();
                    MessageSender.sendReply(message, new MessageSender.ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // onReplySent runs only for a successful reply in a non-group chat. A
                            // failed reply is retried and its record kept.
                            if (success && !message.isGroupChat()) {
                                messageService.onReplySent(NetworkJobService.this, message.getChatIdValue());
                            }
                            completeJob(params, !success);
                        }
                    });
                } else {
                    // The message is gone: there is nothing left to send.
                    completeJob(params, false);
                }
            } else {
                // Any other action sends the stored message. If the message is missing, the job
                // completes without a retry.
                Message message = ChatRepository.getInstance().findMessageByChat(messageId, chatId);
                if (null != message) {
                    MessageSender.sendMessage(message, new MessageSender.ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            completeJob(params, !success);
                        }
                    }, getApplicationContext());
                } else {
                    completeJob(params, false);
                }
            }
        }
        // Every branch returns true, so the system waits for jobFinished. Branches that already
        // completed synchronously have made that call before this return.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        int jobID = params.getJobId();
        boolean voiceUpdate = isVoiceMessageUpdate(params);
        ChatRepository.getInstance().findJobItemId(jobID, voiceUpdate);
        // Only this job's subscriptions are cancelled.
        CompositeDisposable jobDisposables = jobBags.remove(jobID);
        // The bag is null if this service instance never started the job, so nothing is disposed.
        if (jobDisposables != null) jobDisposables.dispose();
        // Returning true asks the scheduler to run the stopped job again.
        return true;
    }
}
