/*
 * Gives every job service subclass a shared AuthSession for server calls and a CompositeDisposable
 * for its subscriptions.
 */
package com.info.mymessenger.job;

import android.app.job.JobService;

import app.status.AuthSession;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseJobService extends JobService {
    AuthSession messageService = new AuthSession();

    CompositeDisposable disposables = new CompositeDisposable();
}
