/*
 * Starts a thumbnail download for a user only when TimeFormatter.shouldRefetch reports the last
 * fetch time as stale and the uid has not already been handled by this instance. Each subscription
 * is added to the base view model's disposables, which onCleared disposes.
 */
package app.chats;

import com.info.mymessenger.model.realms.User;

import app.chat.TimeFormatter;

import app.status.AuthSession;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.base.BaseViewModel;

public final class ThumbPrefetcher extends BaseViewModel {

    /**
     * Uids already handled; entries are only added, so each uid starts at most one download for
     * the lifetime of this instance.
     */
    private final List<String> fetchedUids;

    public ThumbPrefetcher() {

        fetchedUids = new ArrayList();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        getDisposables().dispose();
    }

    public final void downloadThumbIfNeeded(int position, final User user) {
        // Broadcast users are never downloaded.
        if (user.isBroadcastBool()) {
            return;
        }
        if (!(TimeFormatter.shouldRefetch(new Date().getTime(), user.getLastTimeFetchedImage()) && !this.fetchedUids.contains(user.getUid()))) {
            return;
        }

        // Recorded before subscribing, so a second call for the same uid while the download runs
        // returns early.
        this.fetchedUids.add(user.getUid());

        // Both results go to handlers with empty bodies, so nothing here uses the returned value;
        // only what checkAndDownloadUserThumbImg itself does has an effect.
        Disposable disposable=AuthSession.checkAndDownloadUserThumbImg(user).subscribe(s -> onThumbLoaded(s), throwable -> onThumbError(throwable));
        DisposableKt.addTo(disposable, getDisposables());
    }


    private static final void onThumbLoaded(String imageUrl) {
    }

    private static final void onThumbError(Throwable th) {
    }
}
