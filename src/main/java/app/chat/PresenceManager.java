/*
 * Keeps this user's presence path and online state in step with the database connection.
 * setupPresence registers a server-side onDisconnect write of the server timestamp to
 * presenceRef/{uid}. It also builds, but does not attach, a listener on .info/connected.
 * resumeConnectionTracking attaches that listener and pauseConnectionTracking detaches it, each
 * also setting the state once, and every AuthSession call is subscribed into one
 * CompositeDisposable.
 */
package app.chat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import app.status.AuthSession;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sets the user online or offline through AuthSession as the connection state changes.
 */
public class PresenceManager {
    private CompositeDisposable disposables;
    DatabaseReference presenceRef;
    ValueEventListener connectionListener;
    DatabaseReference connectedRef;
    private AuthSession repo;

    public PresenceManager() {
        this.disposables = new CompositeDisposable();
        // repo is assigned after setupPresence; the listener that reads it is attached only later,
        // by resumeConnectionTracking.
        this.setupPresence();
        this.repo = new AuthSession();
    }

    private void setupPresence() {
        this.presenceRef = DatabasePaths.presenceRef.child(AuthSession.getUid());
        this.connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        this.connectionListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(Boolean.class).booleanValue()) {
                    disposables.add(repo.setOnline().subscribe());
                } else {
                    disposables.add(repo.setOffline().subscribe());
                }
            }
        };
        this.presenceRef.onDisconnect().setValue(ServerValue.TIMESTAMP);

    }

    public void dispose() {
        // Anything added to a disposed CompositeDisposable is disposed at once, so pause or resume
        // calls after this cancel their updates immediately.
        this.disposables.dispose();
    }

    public void pauseConnectionTracking() {
        this.connectedRef.removeEventListener(this.connectionListener);
        this.disposables.add(this.repo.setOffline().subscribe());
    }

    public void resumeConnectionTracking() {
        this.disposables.add(this.repo.setOnline().subscribe());
        this.connectedRef.addValueEventListener(this.connectionListener);
    }
}
