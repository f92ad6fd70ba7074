// Stand-in for Play services auth's phone-number hint picker (the Credentials API): the picker
// answers with the device's own number when the phone knows it, else it is cancelled.
package com.google.android.gms.common.api;

/** A Play services API that a {@link GoogleApiClient} is built with. */
public final class Api<O> {
}
