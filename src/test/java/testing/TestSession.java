/*
 * Static helpers for tests. signIn runs the phone verification flow, idling the main looper
 * between steps, and reads the code back out of the FirebaseAuth log. read fetches one database
 * value in the same way. runJob and runPendingJobs stand in for the JobScheduler, starting each
 * job's service and calling onStartJob by hand. idle and idleUntil drive the main looper that all
 * these callbacks post to.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Looper;

import app.chat.JobSchedulerHolder;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Signs a user in through the phone sign-in flow, and runs the main looper. */
public final class TestSession {
    /**
     * No instances; every member is static.
     */
    private TestSession() {
    }

    /** Signs in with the number, reading the code the sign-in service sends; returns the uid. */
    public static String signIn(String phone) {
        // The app keeps one JobScheduler for the process: drop what earlier tests left in it.
        JobSchedulerHolder.getJobScheduler().cancelAll();
        // Filled by onCodeSent once the looper is idled, and still null if no code was sent.
        String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // Thrown inside the callback, so a failed verification stops the test at
                        // sign-in.
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        // Runs the verification, so onCodeSent has set the id before the credential is built.
        idle();
        // The returned task is not awaited; the idle after it lets sign-in complete before the
        // current user is read.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], code(phone)));
        idle();
        // getCurrentUser is null if sign-in did not complete, so this line then throws a
        // NullPointerException.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The code the sign-in service sent last to the number. */
    public static String code(String phone) {
        String prefix = "Verification code for " + phone + ": ";
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuth")) {
            // Every match overwrites the last one, so the latest code wins; the result is null
            // when no line matches.
            if (item.msg.startsWith(prefix)) code = item.msg.substring(prefix.length());
        }
        return code;
    }

    /** The value at the path on the server. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    /** Runs the scheduled job as the JobScheduler would, and returns its service. */
    @SuppressWarnings("unchecked")
    public static JobService runJob(JobInfo job) throws Exception {
        Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
        // setupService creates the service; onStartJob is then called by hand.
        JobService service = Robolectric.setupService(type);
        // Cancelled before it runs, so the next round does not run it again; a job that
        // reschedules itself shows up anew.
        JobSchedulerHolder.getJobScheduler().cancel(job.getId());
        // Only the job id and extras are filled in; every other field is null, 0 or false.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        idle();
        return service;
    }

    /** Runs the pending jobs, and those they schedule, until none is left. */
    public static void runPendingJobs() throws Exception {
        // At most ten rounds, so jobs that keep scheduling each other stop; any still pending then
        // stay pending.
        for (int round = 0; round < 10 && !JobSchedulerHolder.getJobScheduler().getAllPendingJobs().isEmpty(); round++) {
            // The list is read fresh each round, so jobs scheduled during the previous round are
            // picked up.
            for (JobInfo job : JobSchedulerHolder.getJobScheduler().getAllPendingJobs()) {
                runJob(job);
            }
        }
    }

    public static void idle() {
        // Runs only the tasks that are already due; delayed ones wait for the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void idleUntil(BooleanSupplier condition) {
        // Ten seconds of wall-clock time rather than looper time, because the awaited work runs on
        // real threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                // The short sleep gives those threads time to post their results back.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
