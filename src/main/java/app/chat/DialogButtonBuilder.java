/*
 * Wraps a dialog button listener and passes clicks straight through. Once attach has hooked the
 * dialog's decor view, the wrapped listener is dropped when the window detaches, so a dismissed
 * dialog no longer holds it.
 */
package app.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

/**
 * A dialog button listener that lets go of the listener it wraps (and so of the screen the
 * listener refers to) once the dialog's window is gone.
 */
public final class DialogButtonBuilder implements DialogInterface.OnClickListener {
    /**
     * Not final, because onWindowDetached sets it to null. After that, clicks do nothing.
     */
    private DialogInterface.OnClickListener delegate;

    private DialogButtonBuilder(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    public static DialogButtonBuilder wrap(DialogInterface.OnClickListener delegate) {
        return new DialogButtonBuilder(delegate);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Guards clicks that arrive after the window detached and the delegate was cleared.
        if (delegate != null) {
            delegate.onClick(dialog, which);
        }
    }

    /** Drops the wrapped listener when the dialog's window detaches. Call after create(). */
    public void attach(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                    }

                    @Override
                    public void onWindowDetached() {
                        // Only the reference is dropped; the attach listener itself stays
                        // registered on the observer.
                        delegate = null;
                    }
                });
    }
}
