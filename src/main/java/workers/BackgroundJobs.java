/*
 * Reschedules one DeleteStatusJob per stored status, keyed by the status's user id and status id,
 * each time schedule() runs.
 */
package workers;

import com.info.mymessenger.model.realms.Status;

import app.chat.ChatRepository;
import app.jobs.DeleteStatusJob;

/** The app's background jobs that each start of the home screen (re)schedules. */
public final class BackgroundJobs {
    private BackgroundJobs() {
    }

    /** Each stored status is removed once 24 hours old (scheduling one again replaces its job). */
    public static void schedule() {
        // An empty status table schedules nothing.
        for (Status status : ChatRepository.getInstance().queryStatuses()) {
            DeleteStatusJob.schedule(status.getUserId(), status.getStatusId());
        }
    }
}
