/*
 * Exercises the status repository under Robolectric against the test session's database, storage
 * and job scheduler, signing in a fresh user before every test. Each test builds an Rx observable
 * from StatusRepository and subscribes with test(). It then lets queued work run through result or
 * TestSession.idle and checks the server nodes, storage files and local ChatRepository records
 * that were left. The main test walks one user through posting, marking seen, reading viewers,
 * deleting, downloading and expiry in that order, because later steps reuse the statuses posted
 * first. The other tests cover concurrent and failing downloads, a failing upload and a status
 * nobody saw.
 */
package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.content.Context;
import android.net.Uri;

import app.chat.ChatRepository;
import app.chat.JobSchedulerHolder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextStatus;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.model.realms.UserPresence;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class StatusRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StatusRepository statuses = new StatusRepository();
    private ChatRepository repo;
    /**
     * The uid returned by sign-in; every server path checked below is built from it.
     */
    private String me;

    @Before
    public void setUp() {
        me = TestSession.signIn("+15550000001");
        repo = ChatRepository.getInstance();
    }

    /**
     * Writes the text as UTF-8 into the app files directory and returns the file, so an upload has
     * a real source whose bytes can be compared afterwards, such as the "jpg" read back at the
     * image's local path.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Takes the task's result at once without waiting, so it is only called after the work that
     * writes the node has been let run.
     */
    private static DataSnapshot server(String path) {
        return FirebaseDatabase.getInstance().getReference(path).get().getResult();
    }

    /**
     * Idles first so the subscription's queued work finishes, then requires completion without
     * error; an observable that completes with no value yields null, which the last test relies on
     * for a status nobody saw.
     */
    private static <T> T result(TestObserver<T> observer) {
        TestSession.idle();
        observer.assertNoErrors().assertComplete();
        return observer.values().isEmpty() ? null : observer.values().get(0);
    }

    /** The parameters the system hands a job when it runs it (their constructor is hidden). */
    @Test
    public void postSeeDeleteAndDownloadStatuses() throws Exception {
        // Bob is a stored contact with a phone number, so the posted status lists "+15550000002"
        // as its first phone number.
        User bob = new User();
        bob.setUid("bob");
        bob.setPhone("+15550000002");
        bob.setUserName("Bob");
        bob.setStoredInContacts(true);
        repo.saveObject(bob);

        // Post an image, a video and a text status: files go to storage, the statuses to where
        // contacts read them, listing the contacts' numbers.
        Status image = result(statuses.uploadStatus(file("photo.jpg", "jpg").getPath(), 1, false, context).test());
        Status video = result(statuses.uploadStatus(file("clip.mp4", "mp4").getPath(), 2, true, context).test());
        result(statuses.uploadTextStatus(new TextStatus("Hi", "#FF0000", "a.ttf"), context).test());
        // uploadTextStatus's result is not used, so the text status is read from the local store
        // as the third of this user's statuses, after the image and the video.
        Status text = repo.findUserStatuses(me).getStatuses().get(2);

        DataSnapshot posted = server("statuses/" + me + "/" + image.getStatusId());
        assertEquals(1L, posted.child("type").getValue());
        assertEquals("+15550000002", posted.child("phoneNumbers/0").getValue());
        // The image's content is a local file URI, and the bytes at its path are still the "jpg"
        // written by file().
        assertEquals("jpg", new String(Files.readAllBytes(new File(Uri.parse(image.getContent()).getPath()).toPath())));
        // The video's content is the storage path built from the uid and the file name, which the
        // download step below passes back in.
        assertEquals("/status/" + me + "/clip.mp4", server("statuses/" + me + "/" + video.getStatusId() + "/content").getValue());
        assertEquals("Hi", server("textStatuses/" + me + "/" + text.getStatusId() + "/text").getValue());
        assertEquals(3, text.getType());

        // Mark bob's status seen.
        Status bobs = new Status();
        bobs.setStatusId("b1");
        bobs.setUserId("bob");
        // Bob's status must exist locally before markStatusSeen, because the test then reads its
        // seen-count-sent flag from that local record.
        repo.saveStatus("bob", bobs, context);
        result(statuses.markStatusSeen("bob", "b1").test());
        assertEquals(me, server("statusSeenUids/bob/b1/" + me + "/uid").getValue());
        assertTrue(repo.findStatus("b1").isSeenCountSent());

        // Bob saw my image: read who saw it.
        FirebaseDatabase.getInstance().getReference("users/bob").setValue(Collections.singletonMap("userName", "Bob"));
        FirebaseDatabase.getInstance().getReference("statusSeenUids/" + me + "/" + image.getStatusId() + "/bob")
                .setValue(Map.of("uid", "bob", "seenAt", 1234L));
        Pair<String, List<UserPresence>> seen = result(statuses.getStatusSeenBy(image.getStatusId()).test());
        assertEquals("bob", seen.getSecond().get(0).getUser().getUid());
        assertEquals(1234L, seen.getSecond().get(0).getLastSeenTime());
        // The viewer list is also stored on the local status, with one entry for Bob.
        assertEquals(1, repo.findStatus(image.getStatusId()).getSeenBy().size());

        // Delete my text status.
        result(statuses.deleteStatuses(Collections.singletonList(text)).test());
        // The text status was this user's only one, so its whole textStatuses node is gone along
        // with the local record.
        assertFalse(server("textStatuses/" + me).exists());
        assertNull(repo.findStatus(text.getStatusId()));

        // Download the video status.
        File target = new File(context.getCacheDir(), "status.mp4");
        // The download emits the target path, writes the stored "mp4" bytes there and records the
        // path on the local status.
        assertEquals(target.getPath(), result(statuses.downloadVideoStatus(video.getStatusId(), video.getContent(), target).test()));
        assertEquals("mp4", new String(Files.readAllBytes(target.toPath())));
        assertEquals(target.getPath(), repo.findStatus(video.getStatusId()).getLocalPath());

        // 24 hours after it was posted, the job removes the image status.
        JobInfo job = JobSchedulerHolder.getJobScheduler().getPendingJob(image.getStatusId().hashCode());
        assertTrue(job.getMinLatencyMillis() > TimeUnit.HOURS.toMillis(24) - 60_000);
        assertTrue(job.getMinLatencyMillis() <= TimeUnit.HOURS.toMillis(24));
        TestSession.runJob(job);
        // Only the image's job was run, so the video status, whose own job has not run, is still
        // stored.
        assertNull(repo.findStatus(image.getStatusId()));
        assertNotNull(repo.findStatus(video.getStatusId()));
    }

    @Test
    public void aSecondDownloadOfTheSameStatusWhileOneRunsIsRefused() throws Exception {
        // Two bytes are put in storage so the download has an object to fetch.
        FirebaseStorage.getInstance().getReference("status/bob/v.mp4").putBytes(new byte[]{1, 2});
        File target = new File(context.getCacheDir(), "v.mp4");

        // The first download is subscribed but not idled, so it is still in progress when the
        // second asks for the same status id "v", and that second request fails at once with
        // "already downloading".
        TestObserver<String> first = statuses.downloadVideoStatus("v", "/status/bob/v.mp4", target).test();
        statuses.downloadVideoStatus("v", "/status/bob/v.mp4", target).test()
                .assertError(e -> e.getMessage().equals("already downloading"));
        assertEquals(target.getPath(), result(first));
        // Once the first has finished the status may be downloaded again.
        assertEquals(target.getPath(), result(statuses.downloadVideoStatus("v", "/status/bob/v.mp4", target).test()));
    }

    @Test
    public void downloadingAMissingStorageObjectFails() {
        File target = new File(context.getCacheDir(), "none.mp4");
        for (int i = 0; i < 2; i++) { // the failed download does not keep the status marked busy
            TestObserver<String> download = statuses.downloadVideoStatus("v", "/status/bob/none.mp4", target).test();
            TestSession.idle();
            download.assertError(StorageException.class);
        }
        // Neither failed download leaves a file at the target.
        assertFalse(target.exists());
    }

    @Test
    public void uploadingAMissingFileFailsAndStoresNothing() {
        // The source path does not exist, so the upload fails with StorageException before
        // anything is written: no server node, no local statuses and no expiry job.
        TestObserver<Status> upload = statuses.uploadStatus("/no/such/photo.jpg", 1, false, context).test();
        TestSession.idle();
        upload.assertError(StorageException.class);
        assertFalse(server("statuses/" + me).exists());
        assertNull(repo.findUserStatuses(me));
        assertTrue(JobSchedulerHolder.getJobScheduler().getAllPendingJobs().isEmpty());
    }

    @Test
    public void aStatusNobodySawGivesNoList() {
        // Nothing is written under statusSeenUids for s1, so the lookup completes without a value
        // and result returns null.
        TestObserver<Pair<String, List<UserPresence>>> seen = statuses.getStatusSeenBy("s1").test();
        assertNull(result(seen));
    }
}
