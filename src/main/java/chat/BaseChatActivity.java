/*
 * Base activity that first runs a device check and, when the check flags the device, skips all
 * setup so that onStart sends the user to the update screen. Otherwise it creates a presence
 * tracker for subclasses that require a session and builds a NewMessageHandler. When sync is
 * enabled in preferences, it also listens to four per-user database inboxes: messages, deleted
 * messages, new groups and calls. Each entry received is passed to the handler and then removed
 * from the database by writing null to it. Every subscription goes into one CompositeDisposable
 * that onDestroy clears. onResume shows the lock screen when the app returns from the background
 * and the lock time has passed.
 */
package chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.info.mymessenger.activities.LockscreenActivity;
import com.info.mymessenger.activities.UpdateActivity;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.utils.MyApp;

import java.util.Map;

import app.chat.AppPrefs;
import app.chat.CallMapper;
import app.chat.DatabasePaths;
import app.chat.MessageMapper;
import app.chat.NewMessageHandler;
import app.chat.PresenceManager;
import app.chat.TimeFormatter;

import app.status.AuthSession;

import app.constants.DBConstants;

import extensions.FirebaseExtensions;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;

import security.SecurityChecker;

public abstract class BaseChatActivity extends AppCompatActivity {

  /**
   * Subclasses return true to get presence tracking and MyApp pause/resume notifications; this is
   * read in onCreate, onPause and onResume.
   */
  public abstract boolean requiresSession();

  public CompositeDisposable getDisposables() {
    return disposables;
  }

  public final AuthSession getAuthSession() {
    return authSession;
  }

  private NewMessageHandler newMessageHandler;

  /**
   * Holds every inbox listener and every delete subscription started from them, so clearing it in
   * onDestroy stops all of them together.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  private final AuthSession authSession = new AuthSession();

  /**
   * Hook that openUpdateScreen calls before it launches the update activity; it does nothing
   * unless a subclass overrides it.
   */
  public void onPrepareUpdate() {}

  /**
   * Set in onCreate and read in onStart, which the framework always calls after onCreate.
   */
  private boolean updateRequired = false;

  public final void openUpdateScreen() {
    onPrepareUpdate();

    Intent intent = new Intent(this, UpdateActivity.class);
    // CLEAR_TOP together with finish() keeps this activity from staying in the back stack behind
    // the update screen.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A flagged device leaves the tracker and handler null and starts no listeners; the only
    // effect is the redirect in onStart.
    updateRequired = new SecurityChecker(this).isCompromised();

    if (!updateRequired) {
      if (requiresSession()) {
        sessionTracker = new PresenceManager();
      }
      // The handler receives the same session and disposables container as the activity.
      newMessageHandler = new NewMessageHandler(this, authSession, getDisposables());

      // With sync off, the handler is still built but no inbox is observed.
      if (AppPrefs.isSyncEnabled()) {
        observeUserMessages();
        observeDeletedMessages();
        observeNewGroups();
        observeNewCalls();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();


    getDisposables().clear();

    // The tracker is null when requiresSession() is false or the device was flagged.
    if (sessionTracker != null) {
      sessionTracker.dispose();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (requiresSession()) {
      // The null check is needed because a flagged device never creates the tracker, even when a
      // session is required.
      if (sessionTracker != null) sessionTracker.pauseConnectionTracking();
      MyApp.activityPaused();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (requiresSession()) {
      if (sessionTracker != null) sessionTracker.resumeConnectionTracking();
      MyApp.activityResumed();
    }

    // The cast happens only when the application really is a MyApp; otherwise app is null and the
    // lock check is skipped.
    MyApp app = (MyApp) ((getApplication() instanceof MyApp) ? getApplication() : null);

    if (app != null && app.wasBackgrounded()) {
      if (AppPrefs.isLockEnabled()) {

        // The stored lock time and duration are passed to TimeFormatter.hasElapsed together with
        // the current time in milliseconds.
        long lockTime = AppPrefs.getLockTime();
        int lockDuration = AppPrefs.getLockDuration();

        // A zero duration locks on every return to the app
        if (lockDuration == 0
                || TimeFormatter.hasElapsed(System.currentTimeMillis(), lockTime, lockDuration)) {
          Intent intent = new Intent(this, LockscreenActivity.class);
          startActivity(intent);
        }
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // openUpdateScreen finishes this activity, so the redirect runs once per flagged launch.
    if (updateRequired) {
      openUpdateScreen();
    }
  }

  /**
   * Listens to userMessages/<uid>. An entry with a non-null value and a String message id is
   * mapped and passed to the handler with its phone number, and then deleted. Entries without a
   * String id are ignored and left in place.
   */
  private void observeUserMessages() {

    DatabaseReference reference =
            DatabasePaths.userMessages.child(AuthSession.getUid());

    Disposable subscription =
            FirebaseExtensions
                    .observeChildEvent(reference)
                    .subscribe( snap -> {

          DataSnapshot dataSnapshot = snap.getValue();
          if (dataSnapshot.getValue() != null) {

            Object messageId = dataSnapshot.child(DBConstants.MESSAGE_ID).getValue();

            if (messageId instanceof String) {

              String id = (String) messageId;

              Object phoneValue = dataSnapshot.child(DBConstants.PHONE).getValue();

              // A missing or non-String phone field becomes an empty string, so the handler always
              // gets a non-null phone.
              String phone = phoneValue instanceof String ? (String) phoneValue : "";

              Message message = MessageMapper.mapToMessage(dataSnapshot);

              newMessageHandler.handleNewMessage(phone, message);

              // Deleting after handling means the same entry is not delivered again when the
              // listener next attaches.
              DisposableKt.addTo(deleteMessage(id)
                      .subscribe(), getDisposables());
            }
          }
        },error ->{});

    DisposableKt.addTo(subscription, getDisposables());
  }

  /**
   * Same pattern as observeUserMessages, but the whole entry is converted to a map for the
   * handler, and the entry is then removed from deletedMessages/<uid>.
   */
  private void observeDeletedMessages() {

    DatabaseReference reference =
            DatabasePaths.deletedMessages
                    .child(AuthSession.getUid());

    Disposable subscription =
            FirebaseExtensions
                    .observeChildEvent(reference)
                    .subscribe( snap -> {

                      DataSnapshot dataSnapshot = snap.getValue();

                      if (dataSnapshot.getValue() != null) {
                        Object messageId =
                                dataSnapshot.child(DBConstants.MESSAGE_ID).getValue();

                        if (messageId instanceof String) {
                          String mId = (String) messageId;

                          Map<String, Object> map = FirebaseExtensions.toMap(dataSnapshot);
                          newMessageHandler.handleDeletedMessage(map);

                          DisposableKt.addTo(deleteDeletedMessage(mId)
                                  .subscribe(), getDisposables());
                        }
                      }

                    },error ->{});

    DisposableKt.addTo(subscription, getDisposables());
  }

  /**
   * Same pattern for newGroups/<uid>, where the entry is keyed on its GROUP_ID field instead of a
   * message id.
   */
  private void observeNewGroups() {

    DatabaseReference reference =
            DatabasePaths.newGroups
                    .child(AuthSession.getUid());

    Disposable subscription =
            FirebaseExtensions
                    .observeChildEvent(reference)
                    .subscribe( snap -> {

          DataSnapshot dataSnapshot = snap.getValue();

          if (dataSnapshot.getValue() != null) {
            Object groupId =
                    dataSnapshot.child(DBConstants.GROUP_ID).getValue();

            if (groupId instanceof String) {
              String gId = (String) groupId;

              Map<String, Object> map = FirebaseExtensions.toMap(dataSnapshot);
              newMessageHandler.handleNewGroup(map);

              DisposableKt.addTo(deleteNewGroupEvent(gId)
                      .subscribe(), getDisposables());
            }
          }

        },error ->{});

    DisposableKt.addTo(subscription, getDisposables());
  }

  /**
   * Unlike the other inboxes, this one does no field check here. An entry is skipped only when
   * CallMapper returns null, and the id used for the delete comes from the mapped call.
   */
  private void observeNewCalls() {

    DatabaseReference reference =
            DatabasePaths.userCalls
                    .child(AuthSession.getUid());

    Disposable subscription =
            FirebaseExtensions
                    .observeChildEvent(reference)
                    .subscribe( snap -> {

                      DataSnapshot dataSnapshot = snap.getValue();

                      FireCall fireCall = CallMapper.INSTANCE.mapToFireCall(dataSnapshot);

                      if (fireCall != null) {
                        newMessageHandler.handleNewCall(fireCall);

                        DisposableKt.addTo(deleteNewCall(fireCall.getCallId())
                                .subscribe(), getDisposables());
                      }

                    },error ->{});

    DisposableKt.addTo(subscription, getDisposables());
  }

  /**
   * Each delete helper writes null at <inbox>/<uid>/<id>, which removes that node. The write
   * starts only when the caller subscribes to the returned Completable.
   */
  private Completable deleteDeletedMessage(String messageId) {
    DatabaseReference reference =
            DatabasePaths.deletedMessages.child(AuthSession.getUid()).child(messageId);
    return FirebaseExtensions.setValueCompletable(reference, null);
  }

  private Completable deleteMessage(String messageId) {
    DatabaseReference reference =
            DatabasePaths.userMessages.child(AuthSession.getUid()).child(messageId);
    return FirebaseExtensions.setValueCompletable(reference, null);
  }

  private Completable deleteNewCall(String callId) {
    DatabaseReference reference =
            DatabasePaths.userCalls.child(AuthSession.getUid()).child(callId);
    return FirebaseExtensions.setValueCompletable(reference, null);
  }

  private Completable deleteNewGroupEvent(String groupId) {
    DatabaseReference reference =
            DatabasePaths.newGroups.child(AuthSession.getUid()).child(groupId);
    return FirebaseExtensions.setValueCompletable(reference, null);
  }

  /**
   * Null unless onCreate created it; onPause, onResume and onDestroy all check for null before
   * using it.
   */
  private PresenceManager sessionTracker;
}
